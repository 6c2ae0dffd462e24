/*
 * Binds a VideoPlugin and a raw List into a Runnable; each run passes both to
 * GestureListenerRegistry.applyItems.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

import java.util.List;

final class PluginListRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final List items;

    private PluginListRunnable(VideoPlugin plugin, List items) {
        this.plugin = plugin;
        // The list reference is stored as given, so the list contents at run time, not at
        // creation, are what the registry receives.
        this.items = items;
    }

    public static Runnable create(VideoPlugin plugin, List items) {
        return new PluginListRunnable(plugin, items);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyItems(plugin, items);
    }
}
