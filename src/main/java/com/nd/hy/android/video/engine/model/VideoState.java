package com.nd.hy.android.video.engine.model;

/**
 * Player state; each state also carries the detail code of its last change (see
 * PlayerEventHandler: 0 prepare, 1 prepared, 16 play start, 17 loading, 20 playing, 33 pause,
 * 48 finish, 50 error finish).
 */
public enum VideoState {
    Preparing, Playing, Pause, Finish;

    private int videoState;

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }
}
