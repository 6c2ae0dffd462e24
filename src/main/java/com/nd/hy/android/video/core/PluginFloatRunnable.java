/*
 * Binds a VideoPlugin and a float into a Runnable; each run passes both, unchanged, to
 * GestureListenerRegistry.applyFloat.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginFloatRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final float value;

    private PluginFloatRunnable(VideoPlugin plugin, float value) {
        this.plugin = plugin;
        // The float is stored as given, so NaN or infinite values pass through unchecked.
        this.value = value;
    }

    public static Runnable create(VideoPlugin plugin, float value) {
        return new PluginFloatRunnable(plugin, value);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyFloat(plugin, value);
    }
}
