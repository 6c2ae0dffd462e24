/*
 * Message that pauses the player when run, reporting PAUSING as pending and PAUSED as completed
 * through the base class dispatch methods.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description    暂停播放器 message
 */

public class PausePlayerMessage extends BasePlayerMessage {
    public PausePlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // Uses the player given to the constructor; run wraps this call in debug logs.
        player.pause();
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.PAUSING;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.PAUSED;
    }
}
