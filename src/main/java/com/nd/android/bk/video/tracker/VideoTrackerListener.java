package com.nd.android.bk.video.tracker;

/**
 * Tells the page how its tracker fares: when it becomes the active one, and how much of the
 * tracked view is visible (0 to 1) as the page scrolls.
 */
public interface VideoTrackerListener {

    void onActivated(VideoTracker tracker);

    void onVisibilityChanged(float percent, VideoTracker tracker);
}
