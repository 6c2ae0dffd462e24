/*
 * Binds a VideoPlugin and a long value into a Runnable that hands both to
 * GestureListenerRegistry.applyDuration when it runs.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginDurationRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final long position;

    private PluginDurationRunnable(VideoPlugin plugin, long position) {
        this.plugin = plugin;
        // The long is stored unchanged and is not checked for sign or range before it is
        // forwarded.
        this.position = position;
    }

    public static Runnable create(VideoPlugin plugin, long position) {
        return new PluginDurationRunnable(plugin, position);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyDuration(plugin, position);
    }
}
