/*
 * Binds a VideoPlugin and a VideoState into a Runnable; each run passes both to
 * GestureListenerRegistry.applyState.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.engine.model.VideoState;

final class PluginStateRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final VideoState state;

    private PluginStateRunnable(VideoPlugin plugin, VideoState state) {
        this.plugin = plugin;
        // The state is fixed at creation, so a Runnable built for one state keeps applying that
        // state even if playback has moved on by the time it runs.
        this.state = state;
    }

    public static Runnable create(VideoPlugin plugin, VideoState state) {
        return new PluginStateRunnable(plugin, state);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyState(plugin, state);
    }
}
