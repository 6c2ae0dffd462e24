/*
 * Drives a video player inside a CoursePlayer container for a PlayerHost. initVideoManager builds
 * a PlayerListener with a host adapter that maps the library's full-screen, fragment-manager,
 * context and exit requests onto the host, then starts it. loadResource and initPlayer use that
 * manager, so it must be built first, and here that happens in pause. releaseVideos pauses and
 * stops a manager, then calls FileCryptHelper.encodeFile on each video flagged isLocalFile.
 */
package com.nd.hy.android.platform.course.view.player.video;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.platform.course.view.player.FileCryptHelper;
import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.base.AbstractPlayerController;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.video.BaseVideoHost;
import com.nd.hy.android.video.PlayerListener;
import com.nd.hy.android.video.VideoConfig;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.format.SystemUiHelper;

import java.util.List;

public class VideoController extends AbstractPlayerController {

    /**
     * Default config file; subclasses overwrite this field in their constructors.
     */
    protected VideoConfig videoConfig = new VideoConfig.Builder()
            .setConfigFile("video_doc_and_exercise.xml")
            .build();
    /**
     * Set by initVideoManager and set to null when the player application stops, so methods that
     * use it must run between those two points.
     */
    protected PlayerListener videoManager;

    public VideoController(PlayerHost host, CoursePlayer player) {
        super(host, player);
    }

    @Override
    public void pause() {
        // The manager is built here, so each call creates and starts a new PlayerListener.
        initVideoManager();
    }

    @Override
    public void release() {
        releaseVideos(videoManager);
    }

    @Override
    public void loadResource(ResourceProvider resourceProvider) {
        // The content loader is built from the manager's own cache key and context, so it can only
        // be created once the manager exists.
        videoManager.setContentLoader(new VideoContentLoader(videoManager.getCacheKey(), videoManager.getContext(), resourceProvider));
    }

    @Override
    public void initPlayer(Bundle savedInstanceState) {
        videoManager.init(savedInstanceState);
    }

    protected void initVideoManager() {
        videoManager = new PlayerListener.Builder()
                .setVideoHost(new BaseVideoHost<PlayerHost>(host) {

                    /**
                     * 进入全屏或退出全屏之前
                     *
                     * @param isEnterFullScreen 进入（true）或退出（false）
                     */
                    @Override
                    public void onBeforeFullScreenChanged(boolean isEnterFullScreen) {
                        // 这部分代码都不属于组件的内容，主要是用于处理全屏时候相关的状态
                        // region 处理播放前的状态
                        VideoController.this.host.setPlayerMode(isEnterFullScreen, true);// 全屏/分屏
                        // Full screen follows the sensor in landscape; leaving full screen pins
                        // portrait.
                        VideoController.this.host.getActivity2().setRequestedOrientation(
                                isEnterFullScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 横屏/竖屏
                        if (isEnterFullScreen) {// 隐藏状态栏
                            SystemUiHelper.setLowProfileUi(VideoController.this.host.getActivity2());
                        } else {// 还原状态栏
                            SystemUiHelper.resetSystemUi(VideoController.this.host.getActivity2());
                        }
                        // endregion
                    }

                    @Override
                    public FragmentManager getFragmentManager() {
                        return VideoController.this.host.getSupportFragmentManager();
                    }

                    @Override
                    public Context getContext() {
                        return VideoController.this.host.getActivity2();
                    }

                    /**
                     * 当前是否全屏状态
                     *
                     * @return true(全屏中)，false
                     */
                    @Override
                    public boolean isFullScreen() {
                        return VideoController.this.host.isFullScreen();
                    }

                    @Override
                    public void exit(PlayerListener manager) {
                        // releaseVideos runs before finish, so the stop and encode pass completes
                        // while the host is still alive.
                        releaseVideos(manager);
                        if (VideoController.this.host != null) {
                            VideoController.this.host.finish();
                        }
                    }
                }).setContainerId(player.getId())
                .setConfig(videoConfig)
                .build();
        videoManager.setApplicationListener(new PluginContainer.ApplicationListener() {
            @Override
            public void onApplicationStart(Object o) {
                onPlayerStart((PlayerListener) o);
            }

            @Override
            public void onApplicationStop(Object o) {
                onPlayerStop((PlayerListener) o);
            }

            public void onPlayerStop(PlayerListener o) {
                // With the reference gone, release passes null to releaseVideos and does nothing
                // for a player that has already stopped.
                VideoController.this.videoManager = null;
            }

            public void onPlayerStart(PlayerListener o) {
            }
        });
        videoManager.setCover(getCover());
        videoManager.setScaleType(getScaleType());
        videoManager.start();
    }

    protected void releaseVideos(PlayerListener videoManager) {
        if (videoManager != null) {
            // Playback is stopped before any file is passed to encodeFile.
            videoManager.pause();
            videoManager.stop();

            List<Video> videos = videoManager.getVideos();
            if (null != videos) {
                for (Video video : videos) {
                    // Only videos flagged isLocalFile, as OfflineVideoGetter sets, reach
                    // encodeFile; other URLs are left alone.
                    if (video.getBoolean("isLocalFile")) {
                        FileCryptHelper.encodeFile(video.getVideoUrl());
                    }
                }
            }
        }
    }


}
