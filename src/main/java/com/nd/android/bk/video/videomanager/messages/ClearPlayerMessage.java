/*
 * Message that clears the player's instance when run, reporting CLEARING_PLAYER_INSTANCE as
 * pending and PLAYER_INSTANCE_CLEARED as completed.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description  清除播放器实例 message
 */

public class ClearPlayerMessage extends BasePlayerMessage {
    public ClearPlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // Called from BasePlayerMessage.run with the player given to the constructor, between its
        // entry and exit logs.
        player.clearPlayerInstance();
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.CLEARING_PLAYER_INSTANCE;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.PLAYER_INSTANCE_CLEARED;
    }
}
