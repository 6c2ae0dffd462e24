/*
 * Error callback of the polling subscription: it casts the error to Throwable and asks
 * PlayerEventHandler to log it and start a fresh poll. The new poll uses the player and startTime
 * captured when the failed run was created, so each failure leads to a new subscription.
 */
package com.nd.hy.android.video.engine.mp;

import rx.functions.Action1;

final class RetryErrorAction implements Action1 {

    private final PlayerEventHandler player;
    private final StatefulMediaPlayer playbackStatus;
    private final long startTime;

    private RetryErrorAction(PlayerEventHandler player, StatefulMediaPlayer playbackStatus,
            long startTime) {
        this.player = player;
        this.playbackStatus = playbackStatus;
        this.startTime = startTime;
    }

    public static Action1 create(PlayerEventHandler player,
            StatefulMediaPlayer playbackStatus,
            long startTime) {
        return new RetryErrorAction(player, playbackStatus, startTime);
    }

    @Override
    public void call(Object param) {
        this.player.restartMonitoring(this.playbackStatus, this.startTime, (Throwable) param);
    }
}
