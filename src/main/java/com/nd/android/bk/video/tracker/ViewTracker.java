/*
 * The float layer joins the activity's android.R.id.content frame only on the first show() or
 * enterFullScreen(), with zero size until followTrackView or coverScreen lays it out. The scroll
 * listener sits on the tracked view's ViewTreeObserver and is registered only while the layer is
 * attached, in attachFloatLayer or when bindView switches views. fullScreen picks which layout
 * applies and is flipped by the full-screen methods, which onConfigurationChanged calls when the
 * rotation disagrees with it. Playback is left to VideoPlayerManager; this class only compares
 * itself with the manager's current tracker.
 */
package com.nd.android.bk.video.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.nd.android.bk.video.R;
import com.nd.android.bk.video.url.UrlProvider;
import com.nd.android.bk.video.videomanager.VideoPlayerManager;
import com.nd.android.bk.video.videomanager.controller.ControllerFactory;
import com.nd.android.bk.video.videomanager.controller.CustomController;
import com.nd.android.bk.video.view.VideoView2;

/**
 * Plays a video over a view of the page (the tracked view, whose tag R.id.tag_tracker_view holds
 * the UrlProvider): the float layer is laid over the view in the activity's content frame and
 * follows it as the page scrolls, or covers the whole screen in full-screen mode. show() starts
 * the video if this tracker is not the one playing.
 */
public class ViewTracker implements VideoTracker {

    private final Activity activity;
    private final FloatLayerView floatLayer;
    private final ControllerFactory controllerFactory;
    private View trackView;
    private VideoView2 videoView;
    private CustomController controller;
    private VideoTrackerListener listener;
    private boolean fullScreen;
    /**
     * Kept in one field because removeOnScrollChangedListener must get the same object that was
     * added; a new method reference each time would not match.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::followTrackView;

    public ViewTracker(Activity activity, FloatLayerView floatLayer, ControllerFactory controllerFactory) {
        this.activity = activity;
        this.floatLayer = floatLayer;
        this.controllerFactory = controllerFactory;
    }

    @Override
    public VideoTracker prepare() {
        return this;
    }

    @Override
    public VideoTracker bindView(View videoContainerView) {
        // Binding the same view again changes no listeners, so the scroll listener is not added a
        // second time.
        boolean changed = trackView != videoContainerView;
        if (trackView != null && changed) {
            trackView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        trackView = videoContainerView;
        // The listener goes on the new view only if the layer is already attached; otherwise
        // attachFloatLayer registers it on the first show.
        if (changed && trackView != null && floatLayer.getParent() != null) {
            trackView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        return this;
    }

    @Override
    public VideoTracker bindController(VideoView2 videoController) {
        videoView = videoController;
        videoController.setTracker(this);
        return this;
    }

    @Override
    public VideoTracker bindController(CustomController cusTomController) {
        controller = cusTomController;
        cusTomController.setTracker(this);
        return this;
    }

    @Override
    public VideoTracker bindOptions(VideoTrackerListener options) {
        listener = options;
        return this;
    }

    public VideoTrackerListener getListener() {
        return listener;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Acts only when the orientation and fullScreen disagree, so a configuration change that
        // follows the orientation these methods request finds the flag already matching and does
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !fullScreen) {
            enterFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fullScreen) {
            exitFullScreen();
        }
    }

    @Override
    public void onResume() {
        floatLayer.onShown();
    }

    @Override
    public VideoTracker show() {
        attachFloatLayer();
        floatLayer.setVisibility(View.VISIBLE);
        if (fullScreen) {
            coverScreen();
        } else {
            followTrackView();
        }
        // No rebinding when this tracker already plays, so show() after hide() only makes the
        // layer visible again; with no UrlProvider tag nothing is loaded.
        if (VideoPlayerManager.getInstance().getCurrentTracker() != this && getUrlProvider() != null) {
            floatLayer.setLoading(true);
            VideoTrackerManager.bindPlayer(this, floatLayer.getVideoPlayerView());
        }
        return this;
    }

    @Override
    public VideoTracker hide() {
        floatLayer.setVisibility(View.GONE);
        floatLayer.onHidden();
        return this;
    }

    @Override
    public VideoTracker enterFullScreen() {
        // Set first so that followTrackView, which a scroll can trigger, returns early and does
        // not shrink the layer back over the tracked view.
        fullScreen = true;
        floatLayer.getVideoPlayerView().setFullScreen(true);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        attachFloatLayer();
        floatLayer.setVisibility(View.VISIBLE);
        coverScreen();
        floatLayer.onShown();
        return this;
    }

    @Override
    public VideoTracker exitFullScreen() {
        fullScreen = false;
        floatLayer.getVideoPlayerView().setFullScreen(false);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layer stays attached; followTrackView sizes it back to the tracked view, or does
        // nothing if the layer was never attached or no view is bound.
        followTrackView();
        return this;
    }

    @Override
    public void release() {
        // Only the tracker that owns the player releases it, so releasing a tracker of another
        // view leaves the current playback running.
        if (VideoPlayerManager.getInstance().getCurrentTracker() == this) {
            VideoPlayerManager.getInstance().releasePlayer();
        }
        if (trackView != null) {
            trackView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        ViewGroup parent = (ViewGroup) floatLayer.getParent();
        if (parent != null) {
            parent.removeView(floatLayer);
        }
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public boolean isPlaying() {
        return VideoPlayerManager.getInstance().getCurrentTracker() == this
                && floatLayer.getVideoPlayerView().isPlaying();
    }

    @Override
    public View getVideoView() {
        return trackView;
    }

    public View getTrackView() {
        return trackView;
    }

    @Override
    public UrlProvider getUrlProvider() {
        // No tag, or a tag that is not a UrlProvider, gives null, and show() then skips playback.
        Object tag = trackView == null ? null : trackView.getTag(R.id.tag_tracker_view);
        return tag instanceof UrlProvider ? (UrlProvider) tag : null;
    }

    @Override
    public View getContainerView() {
        return videoView == null ? null : videoView.getView();
    }

    @Override
    public FloatLayerView getFloatLayer() {
        return floatLayer;
    }

    public FloatLayerView getPlayerContainer() {
        return floatLayer;
    }

    public String getTitle() {
        CharSequence description = trackView == null ? null : trackView.getContentDescription();
        return description == null ? "" : description.toString();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public CustomController getController() {
        return controller;
    }

    private void attachFloatLayer() {
        if (floatLayer.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // Zero size keeps the layer from covering anything until followTrackView or
            // coverScreen, which callers run right after, lays it out.
            content.addView(floatLayer, new FrameLayout.LayoutParams(0, 0));
            floatLayer.setupControllers(this, controllerFactory);
            if (trackView != null) {
                trackView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            }
        }
    }

    private void coverScreen() {
        floatLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Lays the float layer over the tracked view and tells the listener how much of it shows. */
    private void followTrackView() {
        if (fullScreen || trackView == null || floatLayer.getParent() == null) {
            return;
        }
        View content = (View) floatLayer.getParent();
        int[] contentAt = new int[2];
        int[] viewAt = new int[2];
        content.getLocationInWindow(contentAt);
        trackView.getLocationInWindow(viewAt);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(trackView.getWidth(), trackView.getHeight());
        // The margins are the tracked view's window position minus the content frame's; for
        // example, a view at (0, 460) in a frame at (0, 80) gives topMargin 380.
        params.leftMargin = viewAt[0] - contentAt[0];
        params.topMargin = viewAt[1] - contentAt[1];
        floatLayer.setLayoutParams(params);
        if (listener != null && trackView.getHeight() > 0) {
            Rect visible = new Rect();
            // getLocalVisibleRect is false when nothing shows, giving 0; a 400 px view with 100 px
            // scrolled off reports 300/400 = 0.75. The height check above keeps the divisor above
            // zero.
            float percent = trackView.getLocalVisibleRect(visible) ? visible.height() / (float) trackView.getHeight() : 0f;
            listener.onVisibilityChanged(percent, this);
        }
    }
}
