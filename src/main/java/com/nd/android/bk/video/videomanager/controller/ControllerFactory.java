/*
 * Supplies the full-screen and loading views for a tracker, plus two layout flags for callers.
 */
package com.nd.android.bk.video.videomanager.controller;

import android.view.View;

import com.nd.android.bk.video.tracker.ViewTracker;

public interface ControllerFactory {
    View createFullScreenView(ViewTracker tracker);

    View createLoadingView(ViewTracker tracker);

    boolean usesSystemLayout();

    boolean isOverlay();
}
