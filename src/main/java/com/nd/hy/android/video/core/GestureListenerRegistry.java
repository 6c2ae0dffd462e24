/*
 * Keeps one hub per key in a static map, each wrapping one player, and forwards content, check,
 * playback, engine-state, gesture and tool-bar events to that player's plugins. Each event method
 * asks the player's plugin registry afresh for its VideoPlugins and calls them in the registry's
 * order. Some events also act on the player itself: loaded videos replace its list, check-end and
 * reload hand it the list to play, and several engine states make it update its position before
 * the plugins hear of it. The boolean methods OR the plugins' answers without short-circuiting, so
 * every plugin is called even after one has handled the event. A key with no registered player
 * gets a fresh hub whose events reach nobody, so callers never check for null.
 */
package com.nd.hy.android.video.core;

import android.view.MotionEvent;

import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.plugin.frame.core.PluginBase;
import com.nd.hy.android.plugin.frame.core.PluginRegistry;
import com.nd.hy.android.video.PlayerListener;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.listener.ContentCheckListener;
import com.nd.hy.android.video.core.listener.ContentLoadingListener;
import com.nd.hy.android.video.core.listener.OnTryPlayListener;
import com.nd.hy.android.video.core.listener.OnVideoErrorListener;
import com.nd.hy.android.video.core.listener.PlayerEventListener;
import com.nd.hy.android.video.core.listener.QualityListener;
import com.nd.hy.android.video.core.listener.ReloadListener;
import com.nd.hy.android.video.core.listener.ToolBarActionListener;
import com.nd.hy.android.video.core.model.Quality;
import com.nd.hy.android.video.core.model.Video;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.VideoState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event hub of one player (by its key): content loading, checking, engine states, gestures,
 * tool bar and errors go from here to the player's plugins. A key with no player gets a hub that
 * reaches nobody.
 */
public class GestureListenerRegistry implements ContentLoadingListener, ContentCheckListener, ReloadListener,
        QualityListener, OnVideoErrorListener, ToolBarActionListener {

    /**
     * Shared by every player in the process; it is only reached through the synchronized static
     * methods below.
     */
    private static final Map<String, GestureListenerRegistry> registries = new HashMap<>();

    public static synchronized void register(String key, PlayerListener player) {
        // Registering a key again replaces the hub stored for it. Hubs already handed out keep the
        // player they were made with.
        registries.put(key, new GestureListenerRegistry(player));
    }

    public static synchronized void unregister(String key) {
        // Hubs obtained earlier for this key are not affected: they still forward to the player
        // they wrap.
        registries.remove(key);
    }

    public static synchronized GestureListenerRegistry get(String key) {
        GestureListenerRegistry registry = registries.get(key);
        // A missing key gives a new hub with a null player that is not stored. Its forwards find
        // no plugins, getVideoList returns a new empty list, and every player step is skipped.
        // Each such call makes a separate instance.
        return registry != null ? registry : new GestureListenerRegistry(null);
    }

    public static GestureListenerRegistry getListener(String key) {
        return get(key);
    }

    /**
     * Null only for hubs that get makes for an unknown key. Every method checks it before touching
     * the player.
     */
    private final PlayerListener player;

    private GestureListenerRegistry(PlayerListener player) {
        this.player = player;
    }

    private List<VideoPlugin> plugins() {
        List<VideoPlugin> result = new ArrayList<>();
        PluginRegistry registry = player == null ? null : player.getPluginRegistry();
        if (registry != null) {
            // The plugin collection is copied before it is walked, and the caller iterates a
            // separate result list. A plugin added to or removed from the registry while an event
            // is being handled therefore does not disturb the dispatch. Plugins that are not
            // VideoPlugins are dropped.
            for (PluginBase plugin : new ArrayList<>(registry.getPlugins())) {
                if (plugin instanceof VideoPlugin) {
                    result.add((VideoPlugin) plugin);
                }
            }
        }
        return result;
    }

    public List<Video> getVideoList() {
        // With no player the caller gets a new empty list, so anything added to it is lost.
        return player == null ? new ArrayList<Video>() : player.getVideoList();
    }

    // region content

    @Override
    public void onContentLoadingStart() {
        for (VideoPlugin plugin : plugins()) {
            plugin.onContentLoadingStart();
        }
    }

    /** The loaded videos become the player's list; the plugins check them (VideoCheckerPlugin). */
    @Override
    public void onContentLoadingComplete(List<Video> videos) {
        // The identity check skips the copy when the caller passed the player's own list. Clearing
        // that list first would empty the source before addAll ran. A null list leaves the
        // player's list unchanged, but the plugins still hear null.
        if (player != null && videos != null && videos != player.getVideoList()) {
            player.getVideoList().clear();
            player.getVideoList().addAll(videos);
        }
        // The plugins are called after the player's list has been replaced, so a plugin that reads
        // getVideoList here sees the new videos.
        for (VideoPlugin plugin : plugins()) {
            plugin.onContentLoadingComplete(videos);
        }
    }

    @Override
    public void onContentLoadingFailed(Exception e) {
        for (VideoPlugin plugin : plugins()) {
            plugin.onContentLoadingFailed(e);
        }
    }

    @Override
    public void onCheckStart(List<Video> videoList) {
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof ContentCheckListener) {
                ((ContentCheckListener) plugin).onCheckStart(videoList);
            }
        }
    }

    @Override
    public void onChecking(Video video) {
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof ContentCheckListener) {
                ((ContentCheckListener) plugin).onChecking(video);
            }
        }
    }

    /** The playable videos are known: the plugins hear it, then the first one plays. */
    @Override
    public void onCheckEnd(List<Video> availableList) {
        // The listening plugins hear the end of the check first. Only then does the player get the
        // available list, and a null list is not passed on.
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof ContentCheckListener) {
                ((ContentCheckListener) plugin).onCheckEnd(availableList);
            }
        }
        if (player != null && availableList != null) {
            player.setVideos(availableList);
        }
    }

    /** Plays again over the reduced list. */
    @Override
    public void onReload(List<Video> videos) {
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof ReloadListener) {
                ((ReloadListener) plugin).onReload(videos);
            }
        }
        // Unlike onCheckEnd, this passes the list to setVideos even when it is null.
        if (player != null) {
            player.setVideos(videos);
        }
    }

    // endregion

    // region playback

    public boolean onBeforeVideoPlay(Video video, long position) {
        // Answers are ORed. For example, plugins answering false, true, false give true, and the
        // third plugin is still asked.
        boolean intercepted = false;
        for (VideoPlugin plugin : plugins()) {
            intercepted |= plugin.onBeforeVideoPlay(video, position);
        }
        return intercepted;
    }

    public boolean onBeforeVideoSeek(long position) {
        boolean intercepted = false;
        for (VideoPlugin plugin : plugins()) {
            intercepted |= plugin.onBeforeVideoSeek(position);
        }
        return intercepted;
    }

    /**
     * A finished or failed video may play again: it replays by itself when asked to or when an
     * OnTryPlayListener wants it.
     */
    public void onTryPlay(Video video, long position, boolean isAutoTry) {
        boolean auto = isAutoTry;
        List<VideoPlugin> plugins = plugins();
        // First pass: any OnTryPlayListener that answers true turns auto on, and a false answer
        // never turns it off. Example: isAutoTry is false and two listeners answer false, then
        // true, so auto becomes true. The same list is reused for the second pass.
        for (VideoPlugin plugin : plugins) {
            if (plugin instanceof OnTryPlayListener && ((OnTryPlayListener) plugin).onBeforeTryPlay(video, position)) {
                auto = true;
            }
        }
        // Second pass: every plugin, including the ones that decided, gets the final flag rather
        // than the caller's isAutoTry.
        for (VideoPlugin plugin : plugins) {
            plugin.onTryPlay(video, position, auto);
        }
    }

    public void onPlayErrorFinish(PlayError playError) {
        for (VideoPlugin plugin : plugins()) {
            plugin.onPlayErrorFinish(playError);
        }
    }

    @Override
    public void onVideoQualityChanged(Quality source, Quality target) {
        for (VideoPlugin plugin : plugins()) {
            plugin.onVideoQualityChanged(source, target);
        }
    }

    @Override
    public void onVideoError(UploadErrorMessage errorMessage) {
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof OnVideoErrorListener) {
                ((OnVideoErrorListener) plugin).onVideoError(errorMessage);
            }
        }
    }

    /**
     * Only plugins that also implement PlayerEventListener hear this.
     */
    public void onBeforeFullScreen(boolean isFullScreen) {
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof PlayerEventListener) {
                ((PlayerEventListener) plugin).onBeforeFullScreen(isFullScreen);
            }
        }
    }

    public void onVideoPlayerStop() {
        for (VideoPlugin plugin : plugins()) {
            plugin.onVideoPlayerStop();
        }
    }

    // endregion

    // region engine states (from PluginEventForwarder)

    public void onPreparing(VideoState state) {
    }

    /**
     * The engine's playback start reaches the plugins as onVideoPlayStart.
     */
    public void onPlaybackStart() {
        for (VideoPlugin plugin : plugins()) {
            plugin.onVideoPlayStart();
        }
    }

    public void onPlaybackLoading(Float bufferedRate) {
        for (VideoPlugin plugin : plugins()) {
            plugin.onVideoLoading(bufferedRate);
        }
    }

    /**
     * Buffer changes reach the plugins as onVideoLoadingRate, which is separate from
     * onVideoLoading above.
     */
    public void onBufferChange(Float rate) {
        for (VideoPlugin plugin : plugins()) {
            plugin.onVideoLoadingRate(rate);
        }
    }

    /** Playing on: the position moved. */
    public void onBufferEnd() {
        // The player updates its position before the plugins hear onVideoPositionChanged, so they
        // read the new position.
        if (player != null) {
            player.updatePosition();
        }
        for (VideoPlugin plugin : plugins()) {
            plugin.onVideoPositionChanged();
        }
    }

    /** Paused: the position is kept. */
    public void onRenderingStart() {
        // Only the player's position is updated here; the plugins are not told.
        if (player != null) {
            player.updatePosition();
        }
    }

    /** Played to the end. */
    public void onPlayerRelease(VideoState state) {
        // The position is stored before onVideoFinish, so plugins that react to the end read the
        // final position.
        if (player != null) {
            player.updatePosition();
        }
        for (VideoPlugin plugin : plugins()) {
            plugin.onVideoFinish(state);
        }
    }

    public void onPlayError(VideoState state, PlayError playError) {
        for (VideoPlugin plugin : plugins()) {
            plugin.onPlayError(state, playError);
        }
    }

    // endregion

    // region gestures and tool bar

    public void onGestureStart(MotionEvent e) {
        for (VideoPlugin plugin : plugins()) {
            plugin.onGestureStart(e);
        }
    }

    public void onGestureEnd(MotionEvent e) {
        for (VideoPlugin plugin : plugins()) {
            plugin.onGestureEnd(e);
        }
    }

    /**
     * Same OR rule as the playback checks: the result is true if any plugin handled the tap, and
     * all plugins are still called.
     */
    public boolean onGestureSingleTab(MotionEvent e) {
        boolean handled = false;
        for (VideoPlugin plugin : plugins()) {
            handled |= plugin.onGestureSingleTab(e);
        }
        return handled;
    }

    public boolean onGestureProgress(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = false;
        for (VideoPlugin plugin : plugins()) {
            handled |= plugin.onGestureProgress(e1, e2, distanceX, distanceY);
        }
        return handled;
    }

    @Override
    public void onToolBarActionStart() {
        // Only plugins that implement ToolBarActionListener hear tool-bar events. This holds for
        // the two methods below as well.
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof ToolBarActionListener) {
                ((ToolBarActionListener) plugin).onToolBarActionStart();
            }
        }
    }

    @Override
    public void onToolBarActionEnd() {
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof ToolBarActionListener) {
                ((ToolBarActionListener) plugin).onToolBarActionEnd();
            }
        }
    }

    @Override
    public void onToolBarStateChanged(boolean isShow) {
        for (VideoPlugin plugin : plugins()) {
            if (plugin instanceof ToolBarActionListener) {
                ((ToolBarActionListener) plugin).onToolBarStateChanged(isShow);
            }
        }
    }

    // endregion
}
