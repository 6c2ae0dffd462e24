/*
 * Success callback of the polling subscription, run on the main thread, that hands each Boolean
 * check result to PlayerEventHandler.applyVideoColor.
 */
package com.nd.hy.android.video.engine.mp;

import rx.functions.Action1;

/**
 * 把检查结果交给 PlayerEventHandler 设置视频背景色
 */
final class VideoColorAction implements Action1 {

    private final PlayerEventHandler player;

    private VideoColorAction(PlayerEventHandler player) {
        this.player = player;
    }

    public static Action1 create(PlayerEventHandler player) {
        return new VideoColorAction(player);
    }

    @Override
    public void call(Object param) {
        this.player.applyVideoColor((Boolean) param);
    }
}
