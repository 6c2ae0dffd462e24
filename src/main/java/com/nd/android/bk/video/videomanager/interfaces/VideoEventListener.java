package com.nd.android.bk.video.videomanager.interfaces;

import com.nd.android.bk.video.tracker.VideoTracker;

/**
 * Playback events of the tracker whose video plays. Every event is optional: a listener overrides
 * only those it needs.
 */
public interface VideoEventListener {

    default void onPrepared(VideoTracker tracker) {
    }

    default void onStarted(VideoTracker tracker) {
    }

    default void onPaused(VideoTracker tracker) {
    }

    default void onPlaybackResumed(VideoTracker tracker) {
    }

    default void onCompleted(VideoTracker tracker) {
    }

    default void onReleased(VideoTracker tracker) {
    }

    default void onInfo(VideoTracker tracker, int what, int extra) {
    }

    default void onVideoSizeChanged(VideoTracker tracker, int width, int height) {
    }

    default void onProgress(VideoTracker tracker, int position) {
    }

    default void onStateChanged(VideoTracker tracker, int state) {
    }
}
