package com.nd.android.bk.video.videomanager.controller;

import android.view.View;

import com.nd.android.bk.video.tracker.VideoTracker;

/**
 * A page's own playback controls, laid over the video of a tracker.
 */
public interface CustomController {

    View getView();

    void setTracker(VideoTracker tracker);
}
