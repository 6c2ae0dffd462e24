/*
 * Static shortcuts to the single VideoPlayerManager instance, so callers need no reference to it.
 * The manager queues start only in state PAUSED or PREPARED and pause only in STARTED; in any
 * other state the call is dropped. The add methods skip a listener that is already registered, so
 * adding one twice still delivers each event once.
 */
package com.nd.android.bk.video.tracker;

import com.nd.android.bk.video.videomanager.VideoPlayerManager;
import com.nd.android.bk.video.videomanager.interfaces.TrackerUpdateListener;
import com.nd.android.bk.video.videomanager.interfaces.VideoEventListener;

/**
 * Play and pause of the current video, and the listeners of views that follow the trackers.
 */
public class TrackerManager {

    public static void start() {
        VideoPlayerManager.getInstance().start();
    }

    public static void pause() {
        VideoPlayerManager.getInstance().pause();
    }

    public static void addVideoEventListener(VideoEventListener listener) {
        VideoPlayerManager.getInstance().addListener(listener);
    }

    public static void removeVideoEventListener(VideoEventListener listener) {
        VideoPlayerManager.getInstance().removeListener(listener);
    }

    public static void addTrackerUpdateListener(TrackerUpdateListener listener) {
        VideoPlayerManager.getInstance().addTrackerUpdateListener(listener);
    }

    public static void removeTrackerUpdateListener(TrackerUpdateListener listener) {
        VideoPlayerManager.getInstance().removeTrackerUpdateListener(listener);
    }
}
