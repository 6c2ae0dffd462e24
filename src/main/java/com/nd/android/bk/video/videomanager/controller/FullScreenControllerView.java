/*
 * Full-screen controller overlay that builds a VideoMediaController on the first setViewTracker
 * call and drives it through a callback object. Play and pause go to TrackerManager, while
 * position, buffering and speed queries go to the cached player. Full-screen state goes to the
 * tracker. onShown shows the controls only while playing, and onHidden hides them.
 */
package com.nd.android.bk.video.videomanager.controller;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.nd.android.bk.video.R;
import com.nd.android.bk.video.tracker.TrackerManager;
import com.nd.android.bk.video.tracker.ViewTracker;

public class FullScreenControllerView extends BaseControllerView {

    private VideoMediaController controller;
    /**
     * The player-facing methods dereference the base class player, so they need setViewTracker to
     * have found a player container first.
     */
    private VideoMediaController.Callback callbacks = new VideoMediaController.Callback() {
        @Override
        public void start() {
            TrackerManager.start();
        }

        @Override
        public void pause() {
            TrackerManager.pause();
        }

        @Override
        public int getDuration() {
            return player.getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return player.getCurrentPosition();
        }

        @Override
        public void seekTo(int position) {
            player.seekTo(position);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public boolean isPrepared() {
            return player.isPrepared();
        }

        @Override
        public int getCurrentBuffer() {
            return player.getCurrentBuffer();
        }

        @Override
        public boolean isFullScreen() {
            return tracker.isFullScreen();
        }

        @Override
        public void toggleFullScreen() {
            // Example: when already full screen this exits, otherwise it enters; exitFullScreen
            // below only ever exits.
            if (isFullScreen()) {
                tracker.exitFullScreen();
            } else
                tracker.enterFullScreen();
        }

        @Override
        public void exitFullScreen() {
            if (isFullScreen()) {
                tracker.exitFullScreen();
            }
        }

        @Override
        public void setSpeed(float speed) {
            player.setSpeed(speed);
        }

        @Override
        public boolean isSpeedSupported() {
            return player.isSpeedSupported();
        }
    };

    public FullScreenControllerView(Context context) {
        super(context);
    }

    public FullScreenControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Nothing is built here because the controller needs a tracker, so it is made in
     * setViewTracker.
     */
    @Override
    protected void setup() {
    }

    @Override
    protected void onWindowAttachedChanged(boolean visible) {

    }

    @Override
    public void setViewTracker(ViewTracker tracker) {
        super.setViewTracker(tracker);
        // Built once: later calls update the tracker and player in the base class, but the
        // controller keeps the first tracker's title. The tracker's context must be an Activity
        // for the cast to succeed.
        if (controller == null) {
            controller = new VideoMediaController.Builder((Activity) tracker.getContext(), callbacks)
                    .setTitle(tracker.getTitle())
                    .setSeekEnabled(true)
                    .setFullScreenEnabled(true)
                    .setBackEnabled(true)
                    .setBackIcon(R.drawable.bk_video_top_back)
                    .setPauseIcon(R.drawable.bk_ic_media_pause_small)
                    .setPlayIcon(R.drawable.bk_ic_media_play_small)
                    .setShrinkIcon(R.drawable.bk_ic_media_fullscreen_shrink)
                    .setStretchIcon(R.drawable.bk_ic_media_fullscreen_stretch)
                    .build(this);
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        // Before setViewTracker the controller is null and nothing happens; a paused video does
        // not bring up the controls.
        if (controller != null && callbacks.isPlaying()) {
            controller.show();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        if (controller != null) {
            controller.hide();
        }
    }
}
