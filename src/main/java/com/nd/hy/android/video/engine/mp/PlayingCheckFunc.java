/*
 * Adapts PlayerEventHandler.checkPlaying to RxJava's Func1, so that each interval tick, passed in
 * as a Long, becomes the Boolean check result. The player and the lastTimes array are fixed at
 * creation, so every tick of one polling run shares the same last-time holder.
 */
package com.nd.hy.android.video.engine.mp;

import rx.functions.Func1;

/**
 * 每次定时触发时检查播放状态
 */
final class PlayingCheckFunc implements Func1 {

    private final PlayerEventHandler player;
    private final StatefulMediaPlayer playbackStatus;
    private final long[] lastTimes;

    private PlayingCheckFunc(PlayerEventHandler player, StatefulMediaPlayer playbackStatus,
            long[] lastTimes) {
        this.player = player;
        this.playbackStatus = playbackStatus;
        this.lastTimes = lastTimes;
    }

    public static Func1 create(PlayerEventHandler player,
            StatefulMediaPlayer playbackStatus,
            long[] lastTimes) {

        return new PlayingCheckFunc(player, playbackStatus, lastTimes);
    }

    @Override
    public Object call(Object arg) {
        return this.player.checkPlaying(this.playbackStatus, this.lastTimes, (Long) arg);
    }
}
