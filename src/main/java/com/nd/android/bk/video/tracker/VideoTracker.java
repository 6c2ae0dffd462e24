/*
 * Contract for a per-activity video controller. Configuration steps return the tracker for
 * chaining: prepare, binding the view, controller and options, show, hide, and entering or leaving
 * full screen. The rest report state such as playing or full screen and expose the bound views,
 * URL provider, float layer and controller.
 */
package com.nd.android.bk.video.tracker;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.nd.android.bk.video.url.UrlProvider;
import com.nd.android.bk.video.videomanager.controller.CustomController;
import com.nd.android.bk.video.view.VideoView2;

public interface VideoTracker {

    VideoTracker prepare();

    VideoTracker bindView(View videoContainerView);

    VideoTracker bindController(VideoView2 videoController);

    VideoTracker bindController(CustomController cusTomController);

    VideoTracker bindOptions(VideoTrackerListener options);

    void onConfigurationChanged(Configuration newConfig);

    void onResume();

    VideoTracker show();

    VideoTracker hide();

    VideoTracker enterFullScreen();

    VideoTracker exitFullScreen();

    void release();

    boolean isPlaying();

    View getVideoView();

    UrlProvider getUrlProvider();

    View getContainerView();

    FloatLayerView getFloatLayer();

    Context getContext();

    boolean isFullScreen();

    CustomController getController();
}
