/*
 * Template for player commands. run executes one player operation between debug log lines, while
 * dispatchPending and dispatchCompleted report the subclass's pending and completed states to the
 * callback along with the player. run does not dispatch either state itself, so the caller chooses
 * when each is reported.
 */
package com.nd.android.bk.video.videomanager.messages;

import com.nd.android.bk.video.utils.LogUtil;
import com.nd.android.bk.video.videomanager.PlayerMessageState;
import com.nd.android.bk.video.videomanager.interfaces.PlayerStateCallback;
import com.nd.android.bk.video.videomanager.player.VideoPlayerView;

/**
 *
 * @description 播放器 messageHandler 基类实现
 */

public abstract class BasePlayerMessage implements PlayerMessageHandler {

    private static final String TAG = "e";

    /**
     * Fixed at construction and passed to execute and to both state reports.
     */
    private final VideoPlayerView player;
    private final PlayerStateCallback stateListener;

    public BasePlayerMessage(VideoPlayerView player, PlayerStateCallback listener) {
        this.player = player;
        stateListener = listener;
    }

    @Override
    public final void dispatchPending() {
        stateListener.onPlayerStateChanged(player, pendingState());
    }

    @Override
    public final void dispatchCompleted() {
        stateListener.onPlayerStateChanged(player, completedState());
    }

    protected abstract PlayerMessageState pendingState();

    protected abstract void execute(VideoPlayerView player);

    protected abstract PlayerMessageState completedState();

    @Override
    public final void run() {
        LogUtil.debug(TAG, ">> runMessage, " + getClass().getSimpleName());

        execute(player);

        LogUtil.debug(TAG, "<< runMessage, " + getClass().getSimpleName());
    }

    @Override
    public String toString() {
        // The simple class name identifies the message in logs.
        return getClass().getSimpleName();
    }
}
