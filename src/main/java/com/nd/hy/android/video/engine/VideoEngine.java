/*
 * The contract a player uses to drive an engine: bind it to a VideoView inside a container, play a
 * path from a start position, replay, follow the host's pause and resume, and destroy it, with
 * state changes reported to the registered listener.
 */
package com.nd.hy.android.video.engine;

import android.view.ViewGroup;

import com.nd.hy.android.video.engine.listener.VideoStateListener;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.engine.render.EngineStatus;
import com.nd.hy.android.video.engine.widget.VideoView;

/**
 * What the player asks of a video engine.
 */
public interface VideoEngine extends EngineStatus {

    void onBindView(VideoView videoView, ViewGroup container);

    void playVideo(String url, long position);

    void playVideo(String playPath, long startPositionMs, int mediaFlag);

    void replayVideo();

    VideoState getVideoState();

    AbstractVideoEngine getVideoController();

    void setVideoStateListener(VideoStateListener listener);

    void onPause();

    void onResume();

    void destroy();
}
