// Stand-in for the Gensee SDK's recorded-class player (vendor SDK, not served by any registry). There
// is no video service here: play answers its listener with onInit(ERR_NO_SERVICE, ...) on another
// thread; the other controls only keep state.
package com.gensee.media;

import com.gensee.entity.DocInfo;
import com.gensee.view.GSDocViewGx;
import com.gensee.view.GSVideoView;

import java.util.Collections;

public class VODPlayer extends GSOLPlayer {

    private GSVideoView videoView;
    private GSDocViewGx docView;
    private PlaySpeed speed = PlaySpeed.SPEED_NORMAL;
    private boolean playing;
    private int position;

    public void setGSVideoView(GSVideoView videoView) {
        this.videoView = videoView;
    }

    public void setGSDocViewGx(GSDocViewGx docView) {
        this.docView = docView;
    }

    public void play(String vodId, final OnOLPlayListener listener, String recordId, boolean isAutoSeek) {
        playing = false;
        if (listener == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onInit(ERR_NO_SERVICE, false, 0, Collections.<DocInfo>emptyList());
            }
        }).start();
    }

    /** @return whether the call was taken */
    public boolean pause() {
        playing = false;
        return true;
    }

    public boolean resume() {
        return true;
    }

    public boolean stop() {
        playing = false;
        position = 0;
        return true;
    }

    public boolean seekTo(int position) {
        this.position = position;
        return true;
    }

    public boolean setSpeed(PlaySpeed speed, Object callback) {
        this.speed = speed;
        return true;
    }

    public PlaySpeed getSpeed() {
        return speed;
    }

    public void release() {
        videoView = null;
        docView = null;
    }
}
