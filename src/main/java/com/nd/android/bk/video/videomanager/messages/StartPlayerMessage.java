/*
 * Message that starts the player when run, reporting STARTING as pending and STARTED as completed
 * through the base class dispatch methods.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description  开始播放器 message
 */

public class StartPlayerMessage extends BasePlayerMessage {

    public StartPlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // Runs from BasePlayerMessage.run on the constructor's player; completion is reported
        // separately by dispatchCompleted.
        player.start();
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.STARTING;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.STARTED;
    }
}
