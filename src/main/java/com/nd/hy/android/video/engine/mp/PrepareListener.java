/*
 * Hands MediaPlayer's prepared callback back to MPEngine.resumeAfterPrepare, passing the start
 * position fixed when prepareAndPlay created the listener; the private constructor leaves create
 * as the only way to make one.
 */
package com.nd.hy.android.video.engine.mp;

import android.media.MediaPlayer;

final class PrepareListener implements MediaPlayer.OnPreparedListener {

    private final MPEngine engine;
    private final long startPosition;

    private PrepareListener(MPEngine engine, long startPosition) {
        this.engine = engine;
        this.startPosition = startPosition;
    }

    public static MediaPlayer.OnPreparedListener create(MPEngine engine, long startPosition) {
        return new PrepareListener(engine, startPosition);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        engine.resumeAfterPrepare(startPosition, player);
    }
}
