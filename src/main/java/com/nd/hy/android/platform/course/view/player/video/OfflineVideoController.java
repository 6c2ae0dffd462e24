/*
 * Video controller for downloaded playback. It swaps in an offline config file, and its host ends
 * the screen on any full-screen toggle instead of rotating. initVideoManager destroys any earlier
 * manager, builds and starts a new one, and installs a listener that nulls the field when the
 * player application stops. Cover and scale type come from the base controller and are set before
 * start.
 */
package com.nd.hy.android.platform.course.view.player.video;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.platform.course.view.player.PlayerHost;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.video.BaseVideoHost;
import com.nd.hy.android.video.PlayerListener;
import com.nd.hy.android.video.VideoConfig;

public class OfflineVideoController extends VideoController {

    public OfflineVideoController(PlayerHost host, CoursePlayer player) {
        super(host, player);
        // Overwrites the config set by the VideoController field initializer, which has already
        // run by this point.
        this.videoConfig = new VideoConfig.Builder()
                .setConfigFile("offline_video_doc_and_exercise.xml")
                .build();
    }

    @Override
    public void release() {
        // Unlike the base release, this does not call releaseVideos, so the encodeFile pass over
        // local videos happens only through exit.
        if (videoManager != null) {
            videoManager.destroy();
        }
    }

    @Override
    protected void initVideoManager() {
        // Any manager from an earlier call is destroyed before its replacement is built.
        release();
        videoManager = new PlayerListener.Builder()
                .setVideoHost(new BaseVideoHost<PlayerHost>(host) {
                    /**
                     * 进入全屏或退出全屏之前
                     *
                     * @param isEnterFullScreen 进入（true）或退出（false）
                     */
                    @Override
                    public void onBeforeFullScreenChanged(boolean isEnterFullScreen) {
                        // Full screen is not offered offline: entering or leaving it stops
                        // playback and closes the screen.
                        OfflineVideoController.this.videoManager.pause();
                        OfflineVideoController.this.videoManager.stop();
                        if (OfflineVideoController.this.host != null) {
                            OfflineVideoController.this.host.finish();
                        }
                    }

                    @Override
                    public FragmentManager getFragmentManager() {
                        return OfflineVideoController.this.host.getSupportFragmentManager();
                    }

                    @Override
                    public Context getContext() {
                        return OfflineVideoController.this.host.getActivity2();
                    }

                    /**
                     * 当前是否全屏状态
                     *
                     * @return true(全屏中)，false
                     */
                    @Override
                    public boolean isFullScreen() {
                        return OfflineVideoController.this.host.isFullScreen();
                    }

                    @Override
                    public void exit(PlayerListener manager) {
                        releaseVideos(manager);
                        if (OfflineVideoController.this.host != null) {
                            OfflineVideoController.this.host.finish();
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
                // After this, release finds null and skips destroy on a player that has already
                // stopped.
                OfflineVideoController.this.videoManager = null;
            }

            public void onPlayerStart(PlayerListener o) {
            }
        });
        videoManager.setCover(getCover());
        videoManager.setScaleType(getScaleType());
        videoManager.start();
    }
}
