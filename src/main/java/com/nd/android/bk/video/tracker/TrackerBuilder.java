package com.nd.android.bk.video.tracker;

import android.app.Activity;

import com.nd.android.bk.video.videomanager.controller.VideoController;

/**
 * Builds the tracker of a page: its float layer and the default controls.
 */
public class TrackerBuilder {

    private final Activity activity;

    public TrackerBuilder(Activity activity) {
        this.activity = activity;
    }

    public VideoTracker build() {
        return new ViewTracker(activity, new FloatLayerView(activity), new VideoController());
    }
}
