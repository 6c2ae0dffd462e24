// Stand-in for the Gensee SDK's recorded-class player (vendor SDK, not served by any registry): a
// player with no picture or sound. play answers its listener with onInit(0, ...) for a recording of
// LENGTH_MS, then, on the main thread, reports the position once a second (times the play speed) until
// the end, where it stops; pause, resume, seekTo and stop act on that clock. Documents and chat are not
// sent.
package com.gensee.media;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gensee.entity.DocInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.util.Collections;

public class VODPlayer extends GSOLPlayer {

    /** Length of every recording here: 30 minutes. */
    public static final int LENGTH_MS = 30 * 60 * 1000;

    private static final int TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GSVideoView videoView;
    private GSDocViewGx docView;
    private PlaySpeed speed = PlaySpeed.SPEED_NORMAL;
    private OnOLPlayListener listener;
    private boolean playing;
    private int position;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing || listener == null) {
                return;
            }
            position = Math.min(LENGTH_MS, position + Math.round(TICK_MS * rate()));
            listener.onPosition(position);
            if (position >= LENGTH_MS) {
                playing = false;
                listener.onPlayStop();
                return;
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        this.docView = docView;
    }

    public void play(String vodId, final OnOLPlayListener listener, String recordId, boolean isAutoSeek) {
        this.listener = listener;
        playing = false;
        position = 0;
        if (listener == null) {
            return;
        }
        final boolean found = !TextUtils.isEmpty(vodId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!found) {
                    listener.onInit(ERR_NO_SERVICE, false, 0, Collections.<DocInfo>emptyList());
                    return;
                }
                listener.onInit(0, false, LENGTH_MS, Collections.<DocInfo>emptyList());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                });
            }
        }).start();
    }

    private void start() {
        if (listener == null || playing) {
            return;
        }
        playing = true;
        listener.onVideoStart();
        handler.postDelayed(tick, TICK_MS);
    }

    /** @return whether the call was taken */
    public boolean pause() {
        playing = false;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onPlayPause();
        }
        return true;
    }

    public boolean resume() {
        if (listener == null) {
            return false;
        }
        listener.onPlayResume();
        start();
        return true;
    }

    public boolean stop() {
        playing = false;
        position = 0;
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onPlayStop();
        }
        return true;
    }

    public boolean seekTo(int position) {
        this.position = Math.max(0, Math.min(LENGTH_MS, position));
        if (listener != null) {
            listener.onSeek(this.position);
        }
        return true;
    }

    public boolean setSpeed(PlaySpeed speed, Object callback) {
        this.speed = speed;
        return true;
    }

    public PlaySpeed getSpeed() {
        return speed;
    }

    private float rate() {
        switch (speed) {
            case SPEED_125:
                return 1.25f;
            case SPEED_150:
                return 1.5f;
            default:
                return 1f;
        }
    }

    public void release() {
        playing = false;
        handler.removeCallbacks(tick);
        listener = null;
        videoView = null;
        docView = null;
    }
}
