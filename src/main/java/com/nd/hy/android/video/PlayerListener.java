/*
 * The video player as a PluginFrameHost. Built with a host, a container view id and a VideoConfig,
 * it registers itself in the GestureListenerRegistry under a per-instance key and owns a
 * PluginContainer for the plugins in the config file. start() waits one main-loop turn. It then
 * creates the engine, whose state events PluginEventForwarder sends under the same key, creates
 * the VideoSelector, loads the plugins and asks the content source for videos; setVideos then
 * plays the first one. Playback calls go through the engine's controller and do nothing until
 * there is an engine. release() unloads everything at most once.
 */
package com.nd.hy.android.video;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.plugin.frame.PluginFrameHost;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.video.core.GestureListenerRegistry;
import com.nd.hy.android.video.core.PluginEventForwarder;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.AbstractVideoEngine;
import com.nd.hy.android.video.engine.BaseVideoEngine;
import com.nd.hy.android.video.engine.EngineFactory;
import com.nd.hy.android.video.engine.model.ScaleType;
import com.nd.hy.android.video.engine.model.VideoState;
import com.nd.hy.android.video.playback.VideoSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * The video player: a plugin application (plugins from the VideoConfig file) over a video engine.
 * start() loads the plugins and asks the content source for the videos; once they are checked the
 * first one plays. Engine states reach the plugins through the GestureListenerRegistry of the
 * player's key.
 */
public class PlayerListener extends PluginFrameHost {

    /**
     * Numbers the players so that each one gets its own key; for example, the second player's key
     * is the class name followed by 2.
     */
    private static int instanceCount;

    /**
     * The key for the GestureListenerRegistry and PluginEventForwarder; it is also returned as
     * host id and cache key.
     */
    private final String instanceId;
    private final BaseVideoHost videoHost;
    private final int containerId;
    private final VideoConfig config;
    private final PluginContainer<PlayerListener> pluginContainer;
    /**
     * The getters return this live list, and setVideos copies new videos into it.
     */
    private final List<Video> videoList = new ArrayList<>();
    private BaseVideoEngine engine;
    private VideoSelector videoChecker;
    private VideoContentSource contentSource;
    private Video currentVideo;
    private Bundle arguments = new Bundle();
    private String coverUrl;
    private ScaleType scaleType = ScaleType.FitOriginal;
    /**
     * started holds back requestContent until the engine and plugins exist. released cancels a
     * pending startNow and makes release run only once.
     */
    private boolean started;
    private boolean released;

    private PlayerListener(Builder builder) {
        instanceCount++;
        this.instanceId = PlayerListener.class.getName() + instanceCount;
        this.videoHost = builder.videoHost;
        this.containerId = builder.containerId;
        // Without a config, the plugins come from video_configuration.xml and videos are checked
        // with flag 1.
        this.config = builder.config != null ? builder.config : new VideoConfig.Builder().build();
        this.pluginContainer = new PluginContainer<>(this, config.getConfigFile());
        // Registered here, before start, so registry lookups work from the first call on.
        GestureListenerRegistry.register(instanceId, this);
    }

    /**
     * Creates the engine, loads the plugins into the container view and starts loading the videos.
     */
    public void start() {
        // As a player fragment added by a transaction, the plugins come on the next main-loop turn:
        // after init(arguments) that the caller passes right after start().
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            // A player released before this turn creates nothing.
            if (!released) {
                startNow();
            }
        });
    }

    private void startNow() {
        // Until this line every engine call above returns early through the null checks.
        engine = EngineFactory.createEngine(getContext());
        engine.setScaleType(scaleType);
        engine.setVideoStateListener(new PluginEventForwarder(instanceId));
        videoChecker = new VideoSelector(getContext(), instanceId, config.getCheckFlags());
        // The plugins load after the engine and checker exist, so they can reach both while
        // loading.
        pluginContainer.loadPlugin(containerId);
        started = true;
        // A content source set before start was held back by the started flag and is asked here.
        requestContent();
    }

    public void init(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A null state keeps the current (initially empty) Bundle.
            arguments = savedInstanceState;
        }
    }

    public void setContentLoader(VideoContentSource contentSource) {
        this.contentSource = contentSource;
        // Whichever comes second, this call or startNow, sends the request; each call after start
        // sends another.
        requestContent();
    }

    private void requestContent() {
        if (started && contentSource != null) {
            // The registry's entry for this player's key is the callback, so the loading events
            // reach the plugins.
            contentSource.requestContent(GestureListenerRegistry.get(instanceId));
        }
    }

    /** The checked videos are ready: the list is replaced and the first one plays. */
    public void setVideos(List<Video> videos) {
        // If the caller passes getVideoList() itself, clearing first would empty the list before
        // copying, so the copy is skipped.
        if (videos != videoList) {
            videoList.clear();
            videoList.addAll(videos);
        }
        // An empty list leaves the current video playing.
        if (!videoList.isEmpty()) {
            Video first = videoList.get(0);
            // Playback resumes from the video's stored last position.
            playVideo(first, first.getLastPosition());
        }
    }

    public void playVideo(int index) {
        if (index >= 0 && index < videoList.size()) {
            Video video = videoList.get(index);
            playVideo(video, video.getLastPosition());
        }
    }

    /**
     * Plays the video from the position (ms), unless a plugin stops it in onBeforeVideoPlay.
     */
    public void playVideo(Video video, long position) {
        // A plugin returning true from onBeforeVideoPlay vetoes playback; the current video stays
        // unchanged.
        if (engine == null || video == null || GestureListenerRegistry.get(instanceId).onBeforeVideoPlay(video, position)) {
            return;
        }
        currentVideo = video;
        engine.playVideo(video.getVideoUrl(), position);
    }

    /** Plays the current video again from the position. */
    public void replay(long position) {
        if (currentVideo != null) {
            playVideo(currentVideo, position);
        }
    }

    /** The engine reached a new position: it is kept on the current video. */
    public void updatePosition() {
        // Stores the controller's time and length on the current video, so playVideo(index) later
        // resumes from that time.
        if (currentVideo != null && getVideoController() != null) {
            currentVideo.setLastPosition(getVideoController().getTime());
            currentVideo.setLength(getVideoController().getLength());
        }
    }

    public void pause() {
        if (getVideoController() != null) {
            getVideoController().pause();
        }
    }

    public void resume() {
        if (getVideoController() != null) {
            getVideoController().play();
        }
    }

    /**
     * Stops the video and with it the player's application, as start() began it: the plugins are
     * unloaded (onAppDestroy) and the application listener hears of the stop.
     */
    public void stop() {
        if (getVideoController() != null) {
            getVideoController().stop();
        }
        // stop also releases the player. Because released stays true, a later start does nothing.
        release();
    }

    public long seekTo(long position) {
        // Returns -1 when there is no controller or a plugin vetoes the seek; otherwise returns
        // the controller's result.
        if (getVideoController() == null || GestureListenerRegistry.get(instanceId).onBeforeVideoSeek(position)) {
            return -1;
        }
        return getVideoController().seekTo(position);
    }

    public long getTime() {
        // 0 before the engine exists or after it has none.
        return getVideoController() == null ? 0 : getVideoController().getTime();
    }

    public long getDuration() {
        return getVideoController() == null ? 0 : getVideoController().getLength();
    }

    public VideoState getVideoState() {
        return engine == null ? null : engine.getVideoState();
    }

    public AbstractVideoEngine getVideoController() {
        return engine == null ? null : engine.getVideoController();
    }

    public BaseVideoEngine getVideoEngine() {
        return engine;
    }

    public BaseVideoEngine getEngine() {
        return engine;
    }

    public VideoSelector getVideoChecker() {
        return videoChecker;
    }

    public List<Video> getVideoList() {
        return videoList;
    }

    public List<Video> getVideos() {
        return videoList;
    }

    public Video getCurrentVideo() {
        return currentVideo;
    }

    public Video getPlayingVideo() {
        return currentVideo;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getCacheKey() {
        return instanceId;
    }

    public void setCover(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        if (engine != null) {
            engine.setScaleType(scaleType);
        }
    }

    public void setApplicationListener(PluginContainer.ApplicationListener listener) {
        pluginContainer.setApplicationListener(listener);
    }

    public ViewGroup getVideoContainer() {
        return pluginContainer.getContainerView();
    }

    public FragmentActivity getActivity() {
        Context context = getContext();
        // null when the host's context is not a FragmentActivity.
        return context instanceof FragmentActivity ? (FragmentActivity) context : null;
    }

    public void onPause() {
        if (engine != null) {
            engine.onPause();
        }
    }

    public void onResume() {
        if (engine != null) {
            engine.onResume();
        }
    }

    public void onBackPressed() {
        pluginContainer.onBackPressed();
    }

    /** Leaves the player through its host (which by default releases it). */
    public void exit() {
        // The host decides what exit means; by default BaseVideoHost releases the player.
        videoHost.exit(this);
    }

    @Override
    public void finish() {
        // A finish from the plugin frame leaves through the host, like exit().
        exit();
    }

    public void destroy() {
        release();
    }

    /** Unloads the plugins and frees the engine; once only. */
    @Override
    public void release() {
        if (released) {
            return;
        }
        // The flag is set first, so a plugin calling stop from onVideoPlayerStop returns here at
        // once.
        released = true;
        // Plugins hear the stop while they are still loaded and registered; unregister comes last
        // for this reason.
        GestureListenerRegistry.get(instanceId).onVideoPlayerStop();
        pluginContainer.unloadPlugin();
        if (engine != null) {
            engine.destroy();
        }
        GestureListenerRegistry.unregister(instanceId);
    }

    @Override
    public void setActive(boolean isActive) {
        // Plugins are told first, then the host (landscape by default), and the flag is stored
        // last. During both callbacks isActive still returns the old state.
        GestureListenerRegistry.get(instanceId).onBeforeFullScreen(isActive);
        videoHost.onBeforeFullScreenChanged(isActive);
        videoHost.setFullScreen(isActive);
    }

    @Override
    public boolean isActive() {
        return videoHost.isFullScreen();
    }

    @Override
    public Context getContext() {
        return videoHost.getContext();
    }

    @Override
    public PluginRegistry getPluginRegistry() {
        return pluginContainer.getPluginRegistry();
    }

    @Override
    public FragmentManager getFragmentManager() {
        return videoHost.getFragmentManager();
    }

    @Override
    public String getHostId() {
        return instanceId;
    }

    public static class Builder {

        private BaseVideoHost videoHost;
        private int containerId;
        private VideoConfig config;

        public Builder setVideoHost(BaseVideoHost videoHost) {
            this.videoHost = videoHost;
            return this;
        }

        public Builder setContainerId(int containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder setConfig(VideoConfig config) {
            this.config = config;
            return this;
        }

        public PlayerListener build() {
            return new PlayerListener(this);
        }
    }
}
