/*
 * Container that shows or hides its play view depending on whether a tracker targets its tracker
 * view. It registers two listeners with TrackerManager while attached and removes them on detach.
 * Both listeners are static nested classes holding the layout only through a weak reference, so
 * they do not keep it reachable on their own. Both compare the tracker's track view with this
 * layout's tracker view before acting.
 */
package com.nd.android.bk.video.videomanager.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.android.bk.video.R;
import com.nd.android.bk.video.tracker.TrackerManager;
import com.nd.android.bk.video.tracker.ViewTracker;
import com.nd.android.bk.video.utils.LogUtil;
import com.nd.android.bk.video.videomanager.interfaces.TrackerUpdateListener;
import com.nd.android.bk.video.videomanager.interfaces.TrackerEventListener;
import com.nd.android.bk.video.videomanager.interfaces.VideoEventListener;

import java.lang.ref.WeakReference;

public class VideoRelativeLayout extends RelativeLayout {
    private final String                TAG = "VideoRelativeLayout";
    /**
     * Created once per layout and reused, so the same instances are removed on detach as were
     * added on attach.
     */
    private TrackerUpdateListener       trackerUpdateListener = new TrackerVisibilityListener(this);
    private VideoEventListener          videoEventListener = new TrackerEventAdapter(this);
    private View                        playView;
    private View                        trackerView;

    public VideoRelativeLayout(Context context) {
        super(context);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If view_play_video is missing, both listeners skip their work; if view_tracker is
        // missing, no tracker ever matches.
        playView = findViewById(R.id.view_play_video);
        trackerView = findViewById(R.id.view_tracker);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtil.info(TAG, "onAttachedToWindow");
        // Pairs with the removal in onDetachedFromWindow; attaching again registers again.
        TrackerManager.addVideoEventListener(videoEventListener);
        TrackerManager.addTrackerUpdateListener(trackerUpdateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.info(TAG, "onDetachedFromWindow");
        TrackerManager.removeVideoEventListener(videoEventListener);
        TrackerManager.removeTrackerUpdateListener(trackerUpdateListener);
    }

    /**
     * Reacts to every tracker update, not just the ones for this layout.
     */
    private static class TrackerVisibilityListener implements TrackerUpdateListener {
        private WeakReference<VideoRelativeLayout> layoutRef;

        public TrackerVisibilityListener(VideoRelativeLayout layout) {
            if (layoutRef == null)
                layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onTrackerUpdated(ViewTracker tracker) {
            VideoRelativeLayout     layout = layoutRef.get();
            if (layout == null)
                return;

            // Example: the tracker now points at this layout's tracker view, so the play view goes
            // GONE; when it points anywhere else, the play view comes back as VISIBLE.
            if (layout.playView != null && tracker.getTrackView() != null) {
                if (tracker.getTrackView().equals(layout.trackerView)) {
                    layout.playView.setVisibility(View.GONE);
                } else {
                    layout.playView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Handles playback events only for trackers aimed at this layout. Stopped hides the play view,
     * while prepared, started, completed and buffering show it.
     */
    private static class TrackerEventAdapter extends TrackerEventListener {
        private WeakReference<VideoRelativeLayout> layoutRef;

        public TrackerEventAdapter(VideoRelativeLayout layout) {
            if (layoutRef == null)
                layoutRef = new WeakReference<>(layout);
        }
        @Override
        public void onStopped(ViewTracker tracker) {
            setPlayViewVisible(tracker, false);
        }

        @Override
        public void onPrepared(ViewTracker tracker) {
            setPlayViewVisible(tracker, true);
        }

        @Override
        public void onStarted(ViewTracker tracker) {
            setPlayViewVisible(tracker, true);
        }

        @Override
        public void onCompleted(ViewTracker tracker) {
            setPlayViewVisible(tracker, true);
        }

        @Override
        public void onBuffering(ViewTracker tracker, int percent, int remainSeconds) {
            // Percent and remaining seconds are ignored; any buffering report shows the play view.
            setPlayViewVisible(tracker, true);
        }

        /**
         * Unlike the update listener, a tracker aimed at another view leaves the play view
         * unchanged here.
         */
        private void setPlayViewVisible(ViewTracker tracker, boolean visible) {
            VideoRelativeLayout     layout = layoutRef.get();
            if (layout == null)
                return;

            if (layout.playView != null && tracker.getTrackView() != null) {
                if (tracker.getTrackView().equals(layout.trackerView)) {
                    layout.playView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
}
