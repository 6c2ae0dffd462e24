/*
 * Base class of the player's plugins. Playback calls are forwarded to the PlayerListener reached
 * through the plugin context. The player's event hooks are no-ops here, and the "before" hooks
 * return false, so by default a plugin vetoes nothing. The GestureListenerRegistry of the player
 * calls these hooks; subclasses override the ones they need.
 */
package com.nd.hy.android.video;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.VideoState;

import java.util.List;

/**
 * Base of the player's plugins: access to the player and its playback, and the player's events
 * (all no-ops here; the GestureListenerRegistry of the player calls them).
 */
public abstract class VideoPlugin extends PluginBase {

    public VideoPlugin(PluginContext pluginContext, PluginEntry pluginEntry) {
        super(pluginContext, pluginEntry);
    }

    public PlayerListener getVideoPlayer() {
        // The cast holds because PlayerListener creates its PluginContainer with itself as the
        // object the plugin context returns.
        return (PlayerListener) getPluginContext().get();
    }

    /** The video being played, or null before the first one starts. */
    public Video getVideo() {
        return getVideoPlayer().getCurrentVideo();
    }

    public FragmentActivity getActivity() {
        return getVideoPlayer().getActivity();
    }

    public View getView() {
        return getContentView();
    }

    public View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    public boolean isFullScreen() {
        return getPluginContext().isFullScreen();
    }

    public void setFullScreen(boolean fullScreen) {
        getPluginContext().setFullScreen(fullScreen);
    }

    public void play() {
        // Continues the current video through the controller; it does not pick a video from the
        // list.
        getVideoPlayer().resume();
    }

    public void pause() {
        getVideoPlayer().pause();
    }

    public void stop() {
        // Stops and releases the whole player, unloading every plugin including this one.
        getVideoPlayer().stop();
    }

    public long seekTo(long position) {
        return getVideoPlayer().seekTo(position);
    }

    /** Plays the current video again from the position (ms). */
    public void replay(long position) {
        getVideoPlayer().replay(position);
    }

    public void retryPlay(long position) {
        // Same as replay: the current video restarts from the position, and nothing happens if
        // none has played.
        getVideoPlayer().replay(position);
    }

    public long getTime() {
        return getVideoPlayer().getTime();
    }

    public long getLength() {
        // 0 while the player has no controller.
        return getVideoPlayer().getDuration();
    }

    // region player events

    public void onContentLoadingStart() {
    }

    public void onContentLoadingComplete(List<Video> videos) {
    }

    public void onContentLoadingFailed(Exception e) {
    }

    /** True stops the video from playing. */
    public boolean onBeforeVideoPlay(Video video, long position) {
        // Returning true makes PlayerListener.playVideo return without playing or changing the
        // current video.
        return false;
    }

    /** True keeps the engine from starting. */
    public boolean onBeforeVideoPlayStart() {
        return false;
    }

    /** True stops the seek. */
    public boolean onBeforeVideoSeek(long position) {
        // Returning true makes the player's seekTo return -1 without seeking.
        return false;
    }

    public void onVideoPlayStart() {
    }

    public void onVideoPositionChanged() {
    }

    public void onVideoLoading(float bufferedRate) {
    }

    public void onVideoLoadingRate(float rate) {
    }

    public void onVideoFinish(VideoState state) {
    }

    public void onPlayError(VideoState state, PlayError playError) {
    }

    public void onPlayErrorFinish(PlayError playError) {
    }

    public void onTryPlay(Video video, long position, boolean isAutoTry) {
    }

    public void onVideoQualityChanged(Quality source, Quality target) {
    }

    /**
     * Called once, from the player's release, just before the plugins are unloaded.
     */
    public void onVideoPlayerStop() {
    }

    public void onGestureStart(MotionEvent e) {
    }

    public void onGestureEnd(MotionEvent e) {
    }

    public boolean onGestureSingleTab(MotionEvent e) {
        return false;
    }

    public boolean onGestureProgress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    // endregion
}
