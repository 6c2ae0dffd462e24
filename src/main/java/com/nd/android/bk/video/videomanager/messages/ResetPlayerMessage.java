/*
 * Message that resets the player when run, reporting RESETTING as pending and RESET as completed
 * through the base class dispatch methods.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description  重置播放器 message
 */

public class ResetPlayerMessage extends BasePlayerMessage {

    public ResetPlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // Reached through BasePlayerMessage.run, on the player passed to the constructor.
        player.reset();
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.RESETTING;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.RESET;
    }
}
