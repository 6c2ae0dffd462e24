/*
 * Message that makes a new player instance when run, reporting CREATING_PLAYER_INSTANCE as pending
 * and PLAYER_INSTANCE_CREATED as completed.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description    创建播放器实例 message
 */

public class CreatePlayerMessage extends BasePlayerMessage {

    public CreatePlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // Acts on the player passed to the constructor; reporting either state is left to the
        // dispatch methods.
        player.createNewPlayerInstance();
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.CREATING_PLAYER_INSTANCE;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.PLAYER_INSTANCE_CREATED;
    }
}
