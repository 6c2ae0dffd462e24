/*
 * Base for controllers that connect a PlayerHost to a CoursePlayer and hold shared playback
 * settings: mini-play permission, cover URL and scale mode. Subclasses put these to use in
 * initPlayer, loadResource, pause and release.
 */
package com.nd.hy.android.platform.course.view.player.base;

import android.os.Bundle;

import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.video.engine.model.ScaleType;

public abstract class AbstractPlayerController {

    /**
     * 宿主
     */
    protected PlayerHost host;

    /**
     * 播放器
     */
    protected CoursePlayer player;

    /**
     * 是否支持缩小播放
     */
    protected boolean canMiniPlay = true;

    /**
     * 封面
     */
    protected String cover;

    /**
     * 缩放模式
     */
    protected ScaleType scaleType;

    /**
     * 初始化 AbstractPlayerController
     * @param host
     * @param player
     */
    public AbstractPlayerController(PlayerHost host, CoursePlayer player) {
        // Both references are stored as given with no null check, and subclasses use them
        // directly.
        this.host = host;
        this.player = player;
    }

    /**
     * 初始化播放器
     * @param savedInstanceState
     */
    public abstract void initPlayer(Bundle savedInstanceState);

    /**
     * 设置封面
     * @param cover
     * @return
     */
    public AbstractPlayerController setCover(String cover) {
        this.cover = cover;
        // Returning this lets setCover be chained with other calls.
        return this;
    }

    /**
     * 获取封面
     */
    public String getCover() {
        return cover;
    }

    /**
     * 获取缩放模式值
     */
    public ScaleType getScaleType() {
        // When no scale type has been set, or null was passed to setScaleType, callers get
        // FitOriginal, so this never returns null.
        if (scaleType != null) {
            return scaleType;
        }
        return ScaleType.FitOriginal;
    }

    /**
     * 设置缩放模式值
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * 装载资源进行播放
     *
     * @param resourceProvider
     */
    public abstract void loadResource(ResourceProvider resourceProvider);


    /**
     * 传入是否支持缩放
     *
     * @param canMiniPlay
     */
    public void setCanMiniPlay(boolean canMiniPlay) {
        // Defaults to true until changed here.
        this.canMiniPlay = canMiniPlay;
    }


    /**
     * pause current player
     */
    public abstract void pause();


    /**
     * release
     */
    public abstract void release();



}
