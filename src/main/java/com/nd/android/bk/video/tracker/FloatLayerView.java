/*
 * Keeps the video player as the first child filling the layer. Once per layer, it adds a loading
 * view and a control view from a ControllerFactory on top, so both draw over the player.
 * ViewTracker calls setupControllers when it first attaches the layer; until then loadingView and
 * controllerView are null, so setLoading, onShown and onHidden do nothing. A click anywhere on the
 * layer shows the controls again through the same BaseControllerView.onShown call that onShown
 * makes.
 */
package com.nd.android.bk.video.tracker;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.android.bk.video.videomanager.controller.BaseControllerView;
import com.nd.android.bk.video.videomanager.controller.ControllerFactory;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * The layer laid over the page that holds the playing video: the player, its loading view and its
 * controls, both made by the tracker's ControllerFactory.
 */
public class FloatLayerView extends FrameLayout {

    private final VideoPlayerView videoPlayerView;
    private View loadingView;
    private View controllerView;

    public FloatLayerView(Context context) {
        super(context);
        // Opaque black, so the page under the layer does not show through where the video does not
        // fill it.
        setBackgroundColor(0xFF000000);
        videoPlayerView = new VideoPlayerView(context);
        addView(videoPlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public VideoPlayerView getVideoPlayerView() {
        return videoPlayerView;
    }

    /** Makes the loading and control views for the tracker, once. */
    void setupControllers(ViewTracker tracker, ControllerFactory factory) {
        // A non-null controllerView marks setup as done, so attaching the layer again adds no
        // duplicate views; with no factory, nothing is added and the layer holds only the player.
        if (controllerView != null || factory == null) {
            return;
        }
        loadingView = factory.createLoadingView(tracker);
        controllerView = factory.createFullScreenView(tracker);
        // The loading view is added first, so it lies under the controls.
        for (View view : new View[]{loadingView, controllerView}) {
            if (view instanceof BaseControllerView) {
                ((BaseControllerView) view).setViewTracker(tracker);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setOnClickListener(v -> {
            if (controllerView instanceof BaseControllerView) {
                ((BaseControllerView) controllerView).onShown();
            }
        });
    }

    /** Shows the loading view until the video is prepared. */
    public void setLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? VISIBLE : GONE);
        }
    }

    public void onShown() {
        if (controllerView instanceof BaseControllerView) {
            ((BaseControllerView) controllerView).onShown();
        }
    }

    public void onHidden() {
        if (controllerView instanceof BaseControllerView) {
            ((BaseControllerView) controllerView).onHidden();
        }
    }
}
