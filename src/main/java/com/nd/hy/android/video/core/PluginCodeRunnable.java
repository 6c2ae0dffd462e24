/*
 * Binds a VideoPlugin and an int code into a Runnable that forwards both, unchanged, to
 * GestureListenerRegistry.applyCode each time it runs.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginCodeRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final int code;

    private PluginCodeRunnable(VideoPlugin plugin, int code) {
        this.plugin = plugin;
        // The code is stored as given, with no range check.
        this.code = code;
    }

    public static Runnable create(VideoPlugin plugin, int code) {
        return new PluginCodeRunnable(plugin, code);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyCode(plugin, code);
    }
}
