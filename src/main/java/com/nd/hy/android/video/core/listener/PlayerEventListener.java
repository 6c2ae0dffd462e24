package com.nd.hy.android.video.core.listener;

import com.nd.hy.android.video.engine.model.PlayError;

/**
 * Hears player-wide events: a full-screen change is about to happen, playback ended on an error.
 */
public interface PlayerEventListener {

    void onBeforeFullScreen(boolean isFullScreen);

    void onPlayErrorFinish(PlayError playError);
}
