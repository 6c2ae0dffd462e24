/*
 * Binds a VideoPlugin and an int code into a Runnable that hands both, unchanged, to
 * GestureListenerRegistry.applyStatus each time it runs.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginIntRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final int code;

    private PluginIntRunnable(VideoPlugin plugin, int code) {
        this.plugin = plugin;
        // The value is fixed at creation, so each different code needs its own instance.
        this.code = code;
    }

    public static Runnable create(VideoPlugin plugin, int code) {
        return new PluginIntRunnable(plugin, code);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyStatus(plugin, code);
    }
}
