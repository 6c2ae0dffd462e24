/*
 * Transport controls a video engine exposes: play, pause, stop, seek, position, length and rate.
 */
package com.nd.hy.android.video.engine.render;

public interface PlaybackControl {

    void play();

    void pause();

    void stop();

    /**
     * 尝试播放到指定时间点, 并返回seek的时间点
     */
    long seekTo(long time);

    long getTime();

    long getLength();

    float getRate();

    void setRate(float rate);
}
