/*
 * Builder collects the callback, title, flags and icon ids, and build(parent) creates the two bars
 * in code and adds them to the parent hidden. Nothing polls the player: the bars show its state
 * only when update() runs, which show() and the play and full-screen clicks call, so a caller that
 * wants a moving position must call update() itself. Clicks and seek-bar drags go straight to the
 * Callback, which holds all playback and full-screen state. The bars exist only after
 * Builder.build, so show, hide, update and isShowing need a controller it returned.
 */
package com.nd.android.bk.video.videomanager.controller;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Playback controls laid over a video: a top bar (back, title) and a bottom bar (play/pause,
 * position, seek bar, duration, full screen). It asks the Callback for the player's state and
 * tells it what the user does.
 */
public class VideoMediaController {

    public interface Callback {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean isPrepared();

        int getCurrentBuffer();

        boolean isFullScreen();

        void toggleFullScreen();

        void exitFullScreen();

        void setSpeed(float speed);

        boolean isSpeedSupported();
    }

    private final Builder builder;
    private View topBar;
    private View bottomBar;
    private ImageView playButton;
    private ImageView fullScreenButton;
    private SeekBar seekBar;
    private TextView positionText;
    private TextView durationText;

    private VideoMediaController(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        update();
        // The top bar shows only with a back button or a title; with back disabled and a null
        // title it stays hidden.
        topBar.setVisibility(builder.backEnabled || builder.title != null ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // The bottom bar stands for both, since show and hide always set its visibility while the
        // top bar may stay hidden.
        return bottomBar.getVisibility() == View.VISIBLE;
    }

    /** Shows the player's state: play or pause icon, position, buffer and full-screen icon. */
    public void update() {
        Callback cb = builder.callback;
        playButton.setImageResource(cb.isPlaying() ? builder.pauseIcon : builder.playIcon);
        fullScreenButton.setImageResource(cb.isFullScreen() ? builder.shrinkIcon : builder.stretchIcon);
        int duration = cb.getDuration();
        int position = cb.getCurrentPosition();
        // A negative duration is clamped to 0 for the seek bar maximum.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(position);
        // The buffer percent is scaled to the duration: 60000 ms at 25 percent gives secondary
        // progress 15000. Multiplying first keeps integer division from rounding the percent to
        // zero.
        seekBar.setSecondaryProgress(duration * cb.getCurrentBuffer() / 100);
        positionText.setText(format(position));
        durationText.setText(format(duration));
    }

    static String format(int millis) {
        // Negative times show as 00:00; minutes are not wrapped into hours, so 3725000 ms gives
        // 62:05.
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private void build(ViewGroup parent) {
        Activity activity = builder.activity;
        LinearLayout top = new LinearLayout(activity);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x80000000);
        if (builder.backEnabled) {
            ImageView back = new ImageView(activity);
            // Icon id 0 means none was set, so the button is added without an image.
            if (builder.backIcon != 0) back.setImageResource(builder.backIcon);
            // In full screen, back leaves full screen instead of leaving the page.
            back.setOnClickListener(v -> {
                if (builder.callback.isFullScreen()) builder.callback.exitFullScreen();
                else activity.onBackPressed();
            });
            top.addView(back);
        }
        TextView title = new TextView(activity);
        title.setTextColor(Color.WHITE);
        title.setText(builder.title);
        top.addView(title);
        topBar = top;

        LinearLayout bottom = new LinearLayout(activity);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x80000000);
        playButton = new ImageView(activity);
        // The icon is refreshed at once from isPlaying, so it shows what the Callback reports
        // right after start or pause returns.
        playButton.setOnClickListener(v -> {
            if (builder.callback.isPlaying()) builder.callback.pause();
            else builder.callback.start();
            update();
        });
        bottom.addView(playButton);
        positionText = new TextView(activity);
        positionText.setTextColor(Color.WHITE);
        bottom.addView(positionText);
        seekBar = new SeekBar(activity);
        seekBar.setEnabled(builder.seekEnabled);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress from update() also fires this listener, with
                // fromUser false, and must not seek.
                if (fromUser) {
                    builder.callback.seekTo(progress);
                    positionText.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Zero width with weight 1 gives the seek bar whatever width the buttons and texts leave.
        bottom.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        durationText = new TextView(activity);
        durationText.setTextColor(Color.WHITE);
        bottom.addView(durationText);
        fullScreenButton = new ImageView(activity);
        // The hidden button still exists, so update can set its icon without a null check.
        fullScreenButton.setVisibility(builder.fullScreenEnabled ? View.VISIBLE : View.GONE);
        fullScreenButton.setOnClickListener(v -> {
            builder.callback.toggleFullScreen();
            update();
        });
        bottom.addView(fullScreenButton);
        bottomBar = bottom;

        parent.addView(topBar, edge(parent, true));
        parent.addView(bottomBar, edge(parent, false));
        hide();
    }

    private static ViewGroup.LayoutParams edge(ViewGroup parent, boolean top) {
        int w = ViewGroup.LayoutParams.MATCH_PARENT, h = ViewGroup.LayoutParams.WRAP_CONTENT;
        // RelativeLayout parents need align rules; any other parent gets FrameLayout params with
        // top or bottom gravity.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            return params;
        }
        return new FrameLayout.LayoutParams(w, h, top ? Gravity.TOP : Gravity.BOTTOM);
    }

    public static class Builder {
        private final Activity activity;
        private final Callback callback;
        private String title;
        private boolean seekEnabled;
        private boolean fullScreenEnabled;
        private boolean backEnabled;
        private int backIcon;
        private int pauseIcon;
        private int playIcon;
        private int shrinkIcon;
        private int stretchIcon;

        public Builder(Activity activity, Callback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSeekEnabled(boolean seekEnabled) {
            this.seekEnabled = seekEnabled;
            return this;
        }

        public Builder setFullScreenEnabled(boolean fullScreenEnabled) {
            this.fullScreenEnabled = fullScreenEnabled;
            return this;
        }

        public Builder setBackEnabled(boolean backEnabled) {
            this.backEnabled = backEnabled;
            return this;
        }

        public Builder setBackIcon(int backIcon) {
            this.backIcon = backIcon;
            return this;
        }

        public Builder setPauseIcon(int pauseIcon) {
            this.pauseIcon = pauseIcon;
            return this;
        }

        public Builder setPlayIcon(int playIcon) {
            this.playIcon = playIcon;
            return this;
        }

        public Builder setShrinkIcon(int shrinkIcon) {
            this.shrinkIcon = shrinkIcon;
            return this;
        }

        public Builder setStretchIcon(int stretchIcon) {
            this.stretchIcon = stretchIcon;
            return this;
        }

        /** Lays the controls into the parent (a frame over the video) and returns them hidden. */
        public VideoMediaController build(ViewGroup parent) {
            VideoMediaController controller = new VideoMediaController(this);
            controller.build(parent);
            return controller;
        }
    }
}
