/*
 * Shared base for the video engines. create() sets up the SDK and then the playback controller, so
 * getVideoController returns null until it has run. onBindView builds the FitSizer and applies the
 * stored scale type, which setScaleType may change before or after binding. playVideo passes only
 * the start position on to the subclass's onVideoPrepare. Each state change is recorded and then
 * passed to the state listener, if one is set. onPause and onResume do nothing unless a subclass
 * overrides them.
 */
package com.nd.hy.android.video.engine;

import android.content.Context;
import android.view.ViewGroup;

import com.nd.hy.android.video.engine.listener.VideoStateListener;
import com.nd.hy.android.video.engine.model.ScaleType;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.engine.render.FitSizer;
import com.nd.hy.android.video.engine.widget.VideoView;

/**
 * Common part of the video engines: the engine's SDK is created by create(), its view bound by
 * onBindView, and its state changes are kept and passed to the state listener.
 */
public abstract class BaseVideoEngine implements VideoEngine {

    private final Context context;
    /**
     * Null until create runs.
     */
    private AbstractVideoEngine videoController;
    private FitSizer fitSizer;
    /**
     * Stored so that a sizer created later in onBindView starts with the scale chosen before
     * binding.
     */
    private ScaleType scaleType = ScaleType.FitOriginal;
    /**
     * Null until the first onStateChanged.
     */
    private VideoState videoState;
    private VideoStateListener videoStateListener;

    public BaseVideoEngine(Context context) {
        this.context = context;
    }

    /** Creates the engine's SDK objects and its playback controller. */
    public void create() {
        // The SDK is set up before createVideoController runs, so a subclass may use its SDK
        // objects there.
        onCreateVideoSdk();
        videoController = createVideoController();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onBindView(VideoView videoView, ViewGroup container) {
        fitSizer = createFitSizer(videoView, container);
        fitSizer.setScaleType(scaleType);
    }

    public FitSizer getFitSizer() {
        return fitSizer;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        // Before binding there is no sizer yet, so the value is only stored and applied later by
        // onBindView.
        if (fitSizer != null) {
            fitSizer.setScaleType(scaleType);
        }
    }

    @Override
    public AbstractVideoEngine getVideoController() {
        return videoController;
    }

    @Override
    public void playVideo(String url, long position) {
        // The url is not passed on here; only the start position reaches onVideoPrepare.
        onVideoPrepare(position);
    }

    @Override
    public VideoState getVideoState() {
        return videoState;
    }

    @Override
    public void setVideoStateListener(VideoStateListener listener) {
        this.videoStateListener = listener;
    }

    /** The engine's state changed; kept and told to the listener. */
    public void onStateChanged(VideoState state, int trackState, Object message) {
        // The state is stored before the listener runs, so a listener that calls getVideoState
        // sees the new state.
        this.videoState = state;
        if (videoStateListener != null) {
            videoStateListener.onStateChanged(state, trackState, message);
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void destroy() {
        // Only the SDK teardown runs. The controller, sizer and last state stay in their fields.
        onDestroyVideoSdk();
    }

    protected abstract FitSizer createFitSizer(VideoView videoView, ViewGroup container);

    protected abstract AbstractVideoEngine createVideoController();

    protected abstract void onCreateVideoSdk();

    protected abstract void onVideoPrepare(long startPositionMs);

    protected abstract void onDestroyVideoSdk();
}
