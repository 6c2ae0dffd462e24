/*
 * Binds a VideoPlugin and a long value into a Runnable that forwards both to
 * GestureListenerRegistry.applyPosition when it runs.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginLongRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final long position;

    private PluginLongRunnable(VideoPlugin plugin, long position) {
        this.plugin = plugin;
        // The position is stored unchanged, with no check for negative values or values past the
        // end.
        this.position = position;
    }

    public static Runnable create(VideoPlugin plugin, long position) {
        return new PluginLongRunnable(plugin, position);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyPosition(plugin, position);
    }
}
