package com.nd.android.bk.video.videomanager.interfaces;

import com.nd.android.bk.video.tracker.ViewTracker;

/**
 * Told when the player moves to another tracked view.
 */
public interface TrackerUpdateListener {

    void onTrackerUpdated(ViewTracker tracker);
}
