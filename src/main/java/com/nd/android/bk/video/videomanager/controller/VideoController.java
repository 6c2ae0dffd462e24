/*
 * Default factory that makes a new full-screen or loading view from the tracker's context on each
 * call, without giving it the tracker. It reports an overlay that does not use the system layout.
 */
package com.nd.android.bk.video.videomanager.controller;

import android.view.View;

import com.nd.android.bk.video.tracker.ViewTracker;

public class VideoController implements ControllerFactory {
    @Override
    public View createFullScreenView(ViewTracker tracker) {
        return new FullScreenControllerView(tracker.getContext());
    }

    @Override
    public View createLoadingView(ViewTracker tracker) {
        return new LoadingControllerView(tracker.getContext());
    }

    @Override
    public boolean usesSystemLayout() {
        return false;
    }

    @Override
    public boolean isOverlay() {
        return true;
    }
}
