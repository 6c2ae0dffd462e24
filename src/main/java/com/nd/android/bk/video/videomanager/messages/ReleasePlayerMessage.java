/*
 * Message that releases the player when run, reporting RELEASING as pending and RELEASED as
 * completed through the base class dispatch methods.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description   释放播放器 message
 */

public class ReleasePlayerMessage extends BasePlayerMessage {
    public ReleasePlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // Acts on the player passed to the constructor, inside the base class run logging.
        player.release();
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.RELEASING;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.RELEASED;
    }
}
