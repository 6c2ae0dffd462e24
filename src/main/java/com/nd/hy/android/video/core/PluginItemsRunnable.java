/*
 * Binds a VideoPlugin and a raw List into a Runnable; each run passes both to
 * GestureListenerRegistry.applyItemList.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

import java.util.List;

final class PluginItemsRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final List items;

    private PluginItemsRunnable(VideoPlugin plugin, List items) {
        this.plugin = plugin;
        // The list reference is kept as given, so changes made to that list before run are seen
        // when it runs.
        this.items = items;
    }

    public static Runnable create(VideoPlugin plugin, List items) {
        return new PluginItemsRunnable(plugin, items);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyItemList(plugin, items);
    }
}
