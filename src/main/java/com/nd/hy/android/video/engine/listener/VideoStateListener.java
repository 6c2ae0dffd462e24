/*
 * Receives each VideoState change with the track-state mask and an optional payload.
 */
package com.nd.hy.android.video.engine.listener;

import com.nd.hy.android.video.engine.model.VideoState;

public interface VideoStateListener {

    void onStateChanged(VideoState state, int trackState, Object message);
}
