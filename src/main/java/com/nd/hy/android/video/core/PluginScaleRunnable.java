/*
 * Binds a VideoPlugin and a float into a Runnable; each run passes both, unchanged, to
 * GestureListenerRegistry.applyScale.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginScaleRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final float value;

    private PluginScaleRunnable(VideoPlugin plugin, float value) {
        this.plugin = plugin;
        // The value is stored without a range check, so zero and negative values reach the
        // registry as given.
        this.value = value;
    }

    public static Runnable create(VideoPlugin plugin, float value) {
        return new PluginScaleRunnable(plugin, value);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyScale(plugin, value);
    }
}
