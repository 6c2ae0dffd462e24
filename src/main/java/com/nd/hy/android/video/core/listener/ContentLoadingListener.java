package com.nd.hy.android.video.core.listener;

import com.nd.hy.android.video.core.model.Video;

import java.util.List;

/**
 * Hears the loading of a player's video list by its VideoContentSource.
 */
public interface ContentLoadingListener {

    void onContentLoadingStart();

    void onContentLoadingComplete(List<Video> videos);

    void onContentLoadingFailed(Exception e);
}
