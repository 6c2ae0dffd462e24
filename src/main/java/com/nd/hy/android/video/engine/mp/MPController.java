/*
 * Adapts MPEngine's StatefulMediaPlayer to the engine's playback controls. Each call first checks
 * that the player exists and is in a fitting state, and IllegalStateException is logged rather
 * than thrown. Position and duration are cached in fields, so reads keep returning the last known
 * values when the player is gone or refuses the call. MPEngine also pushes a saved position in
 * through setPosition.
 */
package com.nd.hy.android.video.engine.mp;

import com.hy.android.frame.lib.util.log.Logger;
import com.nd.hy.android.video.engine.AbstractVideoEngine;
import com.nd.hy.android.video.engine.model.VideoState;

public class MPController extends AbstractVideoEngine {

    private MPEngine engine;

    /**
     * Cached length; it stays 0 until it is first read while the state is Playing or Pause, and is
     * then kept for later calls.
     */
    private long duration;
    private long position;

    public MPController(MPEngine engine) {
        this.engine = engine;
    }

    @Override
    public void play() {
        try {
            if (isEngineReady() && engine.getMediaPlayer().getState().isPlayable()) {
                // The event goes to the engine's handler before start is called, so it is sent
                // even when start then throws.
                engine.getMpEventHandler().sendEvent(2);
                engine.getMediaPlayer().start();
            }
        } catch (IllegalStateException e) {
            Logger.error(e);
        }
    }

    @Override
    public void pause() {
        try {
            if (isEngineReady() && engine.getMediaPlayer().getState().isStarted()) {
                engine.getMpEventHandler().sendEvent(4);
                engine.getMediaPlayer().pause();
            }
        } catch (IllegalStateException e) {
            Logger.error(e);
        }
    }

    @Override
    public void stop() {
        try {
            if (isEngineReady()) {
                engine.getMediaPlayer().stop();

            }
        } catch (IllegalStateException e) {
            Logger.error(e);
        }
    }

    @Override
    public long seekTo(long time) {
        try {
            if (isEngineReady()) {
                // Narrowed to int because MediaPlayer.seekTo takes int milliseconds; the requested
                // time is returned whether or not the seek ran.
                engine.getMediaPlayer().seekTo((int) time);
            }

        } catch (IllegalStateException e) {
            Logger.error(e);
        }
        return time;
    }

    @Override
    public long getTime() {
        try {
            if (isEngineReady()) {
                position = engine.getMediaPlayer().getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            Logger.error(e);
        }
        return position;
    }

    @Override
    public float getRate() {
        return 1;
    }

    @Override
    public void setRate(float rate) {
    }

    @Override
    public long getLength() {
        VideoState videoState = engine.getVideoState();
        if (duration <= 0L && (videoState == VideoState.Playing || videoState == VideoState.Pause)) {

            // 调用duration前必须prepare完成, 因此在播放或者暂停后再读取

            if (isEngineReady()) {
                try {
                    duration = engine.getMediaPlayer().getDuration();
                    Logger.debug(this, "=== 视频获取长度..." + duration);
                } catch (IllegalStateException e) {
                    Logger.error(e);
                }
            }
        }

        return duration;
    }

    /**
     * Both the engine and its current player must exist; the player is null between
     * releaseMediaPlayer and the next createMediaPlayer.
     */
    private boolean isEngineReady() {
        return engine != null && engine.getMediaPlayer() != null;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
