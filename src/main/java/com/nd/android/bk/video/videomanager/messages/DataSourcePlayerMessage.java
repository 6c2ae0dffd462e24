/*
 * Shared base for messages that set a data source. It fixes SETTING_DATA_SOURCE as the pending
 * state and DATA_SOURCE_SET as the completed one, and leaves execute to subclasses.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 * @description   播放器路径设置基类
 */

public abstract class DataSourcePlayerMessage extends BasePlayerMessage {
    public DataSourcePlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        super(player, listener);
    }

    /**
     * This state pair applies to every subclass that does not override these methods.
     */
    @Override
    protected PlayerMessageState pendingState() {
        return PlayerMessageState.SETTING_DATA_SOURCE;
    }

    @Override
    protected PlayerMessageState completedState() {
        return PlayerMessageState.DATA_SOURCE_SET;
    }
}
