/*
 * Message that prepares the player when run, reporting PREPARING as pending and PREPARED as
 * completed through the base class dispatch methods.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description    准备播放器 message
 */

public class PreparePlayerMessage extends BasePlayerMessage {

    public PreparePlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // Runs from BasePlayerMessage.run on the constructor's player; completion is reported
        // separately by dispatchCompleted.
        player.prepare();
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.PREPARING;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.PREPARED;
    }
}
