/*
 * Binds a VideoPlugin and a long value into a Runnable that forwards both to
 * GestureListenerRegistry.applyTime each time it runs.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginTimeRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final long position;

    private PluginTimeRunnable(VideoPlugin plugin, long position) {
        this.plugin = plugin;
        // The value is stored unchanged, with no check on its sign or range.
        this.position = position;
    }

    public static Runnable create(VideoPlugin plugin, long position) {
        return new PluginTimeRunnable(plugin, position);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyTime(plugin, position);
    }
}
