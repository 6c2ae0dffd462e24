/*
 * Binds a VideoPlugin and a boolean flag into a Runnable; each run calls
 * GestureListenerRegistry.applyEnabled with both values, unchanged.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginBoolRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final boolean enabled;

    private PluginBoolRunnable(VideoPlugin plugin, boolean enabled) {
        this.plugin = plugin;
        // The flag is fixed at creation, so a change of state needs a new instance.
        this.enabled = enabled;
    }

    public static Runnable create(VideoPlugin plugin, boolean enabled) {
        return new PluginBoolRunnable(plugin, enabled);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyEnabled(plugin, enabled);
    }
}
