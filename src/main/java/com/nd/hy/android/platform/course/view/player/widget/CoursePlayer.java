/*
 * Hosts one resource player controller inside a FrameLayout and manages its lifecycle. A caller
 * sets the host, resource type and flags, then calls open() to have ResourcePlayerFactory build a
 * controller. Any previous controller is released first. openResource() passes resource and course
 * data in a Bundle and loads the provider, and prepare() pushes the stored cover and scale type
 * and pauses playback. open() must run before openResource() and prepare(), because both use the
 * controller it creates, and setSize() resizes the view for inline or full-screen display.
 */
package com.nd.hy.android.platform.course.view.player.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.base.AbstractPlayerController;
import com.nd.hy.android.platform.course.view.player.provider.ResourcePlayerFactory;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.video.engine.model.ScaleType;

public class CoursePlayer extends FrameLayout {

    /**
     * Created by open() and set back to null by release(), so it is null before the first open and
     * after any release.
     */
    private AbstractPlayerController player;
    private PlayerHost activity;

    private ResourceType resourceType;
    private String cover;
    /**
     * Read at open() for the factory and at openResource(), where true also requires the provider
     * to have a download task.
     */
    private boolean offline;
    private boolean canMiniPlay;
    private boolean readerFitWidth;

    private ScaleType scaleType;

    public CoursePlayer(Context context) {
        super(context);
    }

    public CoursePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoursePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CoursePlayer setActivity(PlayerHost activity) {
        this.activity = activity;
        return this;
    }

    public CoursePlayer setResourceType(ResourceType resourceType) {
        this.resourceType = resourceType;
        return this;
    }

    public AbstractPlayerController getPlayer() {
        return player;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setCanMiniPlay(boolean canMiniPlay) {
        this.canMiniPlay = canMiniPlay;
    }

    public void setReaderFitWidth(boolean readerFitWidth) {
        this.readerFitWidth = readerFitWidth;
    }
    /**
     * If no host is set, this logs and returns without touching an existing controller. Otherwise
     * the old controller is released before the factory builds a new one, so at most one is alive.
     * This view is passed to the factory along with the current type and flags.
     */
    public void open() {
        if (activity == null) {
            Log.e(CoursePlayer.class.getSimpleName(), "please set activity before open resource");
            return;
        }
        release();
        player = ResourcePlayerFactory.createPlayer(activity, this, resourceType, offline, canMiniPlay,readerFitWidth);
    }

    /**
     * Dereferences the controller without a check, so open() must have succeeded first; the cover
     * and scale type used are whatever the setters last stored.
     */
    public void prepare() {
        player.setCover(cover);
        player.setScaleType(scaleType);
        player.pause();
    }

    /**
     * Needs existing layout params. Inline height is 8/15 of screen width, but when that lands
     * within 200 px of the screen height it falls back to half the screen height. Example:
     * 1080x1920 gives 576; 1920x1080 gives 1024, which is 56 from 1080, so 540.
     */
    public void setSize(boolean isFullScreen) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager winManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        winManager.getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;
        // Multiplies before dividing so the integer result keeps precision.
        int height = (screenWidth * 8 / 15);
        if (isFullScreen) {
            height = metrics.heightPixels;
        } else if (Math.abs(height - metrics.heightPixels) <= 200) {
            height = metrics.heightPixels / 2;
        }

        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = screenWidth;
        lp.height = height;
        this.setLayoutParams(lp);
    }

    public void release() {
        if (player != null) {
            player.release();
        }
        player = null;
    }

    /**
     * Logs and returns when open() has not created a controller. The Bundle keys are the simple
     * class names of the model types.
     */
    public void openResource(ResourceProvider resourceProvider) {
        if (player == null) {
            Log.e(CoursePlayer.class.getSimpleName(), "please start player before open resource");
            return;
        }
        Bundle bundle = new Bundle();
        PlatformResource platformResource = resourceProvider.getPlatformResource();
        bundle.putSerializable(PlatformResource.class.getSimpleName(), platformResource);
        bundle.putSerializable(PlatformCourseInfo.class.getSimpleName(), resourceProvider.getPlatformCourseInfo());
        if (offline) {
            bundle.putLong("repoExtraDataDownloadTaskId", resourceProvider.getDownloadTask().getTaskId());
        }
        // The controller gets the Bundle through initPlayer() before loadResource() hands it the
        // provider.
        player.initPlayer(bundle);
        player.loadResource(resourceProvider);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }
}
