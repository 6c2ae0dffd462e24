/*
 * Wraps one VideoPlugin so that its onBrightnessChangeEnd callback can be passed around as a
 * Runnable; each run makes that call again on the same stored plugin.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class BrightnessChangeEndRunnable implements Runnable {

    private final VideoPlugin plugin;

    private BrightnessChangeEndRunnable(VideoPlugin plugin) {
        this.plugin = plugin;
    }

    public static Runnable create(VideoPlugin plugin) {
        return new BrightnessChangeEndRunnable(plugin);
    }

    @Override
    public void run() {
        plugin.onBrightnessChangeEnd();
    }
}
