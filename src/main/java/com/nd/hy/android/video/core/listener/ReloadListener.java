package com.nd.hy.android.video.core.listener;

import com.nd.hy.android.video.core.model.Video;

import java.util.List;

/**
 * Hears that playback starts again over a reduced video list.
 */
public interface ReloadListener {

    void onReload(List<Video> videos);
}
