package com.nd.hy.android.video.core.listener;

import com.nd.hy.android.video.core.model.Video;

import java.util.List;

/**
 * Hears the check of which loaded videos can be played.
 */
public interface ContentCheckListener {

    void onCheckStart(List<Video> videoList);

    void onChecking(Video video);

    void onCheckEnd(List<Video> availableList);
}
