/*
 * Narrows the generic VideoEventListener callbacks to ViewTracker ones. Each override checks the
 * tracker's runtime type and forwards to a ViewTracker overload, so events from any other tracker
 * are dropped. Prepared, started and completed map one to one. A stop is picked out of
 * onStateChanged and buffering out of onInfo, while paused, resumed, released, size and progress
 * end in empty bodies.
 */
package com.nd.android.bk.video.videomanager.interfaces;

import com.nd.android.bk.video.tracker.VideoTracker;
import com.nd.android.bk.video.tracker.ViewTracker;
import com.nd.android.bk.video.videomanager.PlayerMessageState;

/**
 * A VideoEventListener for views that follow one tracker: the events arrive with the ViewTracker,
 * and stops and buffering come as their own events. Override only what is needed.
 */
public abstract class TrackerEventListener implements VideoEventListener {

    public void onStopped(ViewTracker tracker) {
    }

    public void onPrepared(ViewTracker tracker) {
    }

    public void onStarted(ViewTracker tracker) {
    }

    public void onCompleted(ViewTracker tracker) {
    }

    public void onBuffering(ViewTracker tracker, int percent, int remainSeconds) {
    }

    @Override
    public void onPrepared(VideoTracker tracker) {
        if (tracker instanceof ViewTracker) onPrepared((ViewTracker) tracker);
    }

    @Override
    public void onStarted(VideoTracker tracker) {
        if (tracker instanceof ViewTracker) onStarted((ViewTracker) tracker);
    }

    @Override
    public void onPaused(VideoTracker tracker) {
    }

    @Override
    public void onPlaybackResumed(VideoTracker tracker) {
    }

    @Override
    public void onCompleted(VideoTracker tracker) {
        if (tracker instanceof ViewTracker) onCompleted((ViewTracker) tracker);
    }

    @Override
    public void onReleased(VideoTracker tracker) {
    }

    /**
     * Only MEDIA_INFO_BUFFERING_START becomes onBuffering, and it always reports 0 percent and 0
     * seconds left because an info event carries neither value; buffering end and every other info
     * code are dropped.
     */
    @Override
    public void onInfo(VideoTracker tracker, int what, int extra) {
        if (tracker instanceof ViewTracker && what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            onBuffering((ViewTracker) tracker, 0, 0);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoTracker tracker, int width, int height) {
    }

    @Override
    public void onProgress(VideoTracker tracker, int position) {
    }

    /**
     * The state arrives as an int and is compared with STOPPED's ordinal, so reordering the
     * PlayerMessageState constants changes which state counts as a stop.
     */
    @Override
    public void onStateChanged(VideoTracker tracker, int state) {
        if (tracker instanceof ViewTracker && state == PlayerMessageState.STOPPED.ordinal()) {
            onStopped((ViewTracker) tracker);
        }
    }
}
