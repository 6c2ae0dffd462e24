package com.nd.android.bk.video.videomanager.interfaces;

import com.nd.android.bk.video.tracker.VideoTracker;

/**
 * Playback events of the tracker whose video plays.
 */
public interface VideoEventListener {

    void onPrepared(VideoTracker tracker);

    void onStarted(VideoTracker tracker);

    void onPaused(VideoTracker tracker);

    void onPlaybackResumed(VideoTracker tracker);

    void onCompleted(VideoTracker tracker);

    void onReleased(VideoTracker tracker);

    void onInfo(VideoTracker tracker, int what, int extra);

    void onVideoSizeChanged(VideoTracker tracker, int width, int height);

    void onProgress(VideoTracker tracker, int position);

    void onStateChanged(VideoTracker tracker, int state);
}
