/*
 * Message that stops the player when run, reporting STOPPING as pending and STOPPED as completed
 * through the base class dispatch methods.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description  停止播放器 message
 */

public class StopPlayerMessage extends BasePlayerMessage {

    public StopPlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // Acts on the player passed to the constructor, inside the base class run logging.
        player.stop();
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.STOPPING;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.STOPPED;
    }
}
