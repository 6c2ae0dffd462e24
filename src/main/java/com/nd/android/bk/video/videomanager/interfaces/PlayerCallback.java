package com.nd.android.bk.video.videomanager.interfaces;

import com.nd.android.bk.video.videomanager.PlayerMessageState;

/**
 * Told of every state the current player reaches.
 */
public interface PlayerCallback {

    void onStateChanged(PlayerMessageState state);
}
