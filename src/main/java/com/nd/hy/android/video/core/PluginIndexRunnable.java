/*
 * Binds a VideoPlugin and an int index into a Runnable; each run passes both to
 * GestureListenerRegistry.selectIndex.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginIndexRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final int index;

    private PluginIndexRunnable(VideoPlugin plugin, int index) {
        this.plugin = plugin;
        // The index is kept without a bounds check, so any range check must happen in the registry
        // or in the caller.
        this.index = index;
    }

    public static Runnable create(VideoPlugin plugin, int index) {
        return new PluginIndexRunnable(plugin, index);
    }

    @Override
    public void run() {
        GestureListenerRegistry.selectIndex(plugin, index);
    }
}
