/*
 * Binds a VideoPlugin and an int count into a Runnable; each run passes both to
 * GestureListenerRegistry.applyCount.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginCountRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final int count;

    private PluginCountRunnable(VideoPlugin plugin, int count) {
        this.plugin = plugin;
        // The count is taken as is, so zero or negative values go straight through to the
        // registry.
        this.count = count;
    }

    public static Runnable create(VideoPlugin plugin, int count) {
        return new PluginCountRunnable(plugin, count);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyCount(plugin, count);
    }
}
