/*
 * Message that, when run, asks the state callback to make the given player current for the
 * tracker. It reports SETTING_NEW_PLAYER as pending and IDLE as completed.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.tracker.ViewTracker;
import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description    设置当前播放器 message
 */

public class SetPlayerMessage extends BasePlayerMessage {
    /**
     * The player and listener kept here are the same objects given to the base constructor;
     * execute and toString use these copies.
     */
    private final ViewTracker tracker;
    private final VideoPlayerView player;
    private final PlayerStateCallback stateListener;

    public SetPlayerMessage(ViewTracker viewTracker, VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
        tracker = viewTracker;
        this.player = player;
        stateListener = listener;
    }

    @Override
    public String toString() {
        return SetPlayerMessage.class.getSimpleName() + ", mCurrentPlayer " + player;
    }

    @Override
    protected void execute(VideoPlayerView player) {
        // The player argument is not used; the stored player, which is the same object, is passed
        // instead.
        stateListener.setCurrentPlayer(tracker, this.player);
    }

    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.SETTING_NEW_PLAYER;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.IDLE;
    }
}
