/*
 * Wraps one VideoPlugin so that its onVideoPause callback can be passed around as a Runnable; each
 * run makes that call on the same plugin.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class VideoPauseRunnable implements Runnable {

    private final VideoPlugin plugin;

    private VideoPauseRunnable(VideoPlugin plugin) {
        this.plugin = plugin;
    }

    public static Runnable create(VideoPlugin plugin) {
        return new VideoPauseRunnable(plugin);
    }

    @Override
    public void run() {
        plugin.onVideoPause();
    }
}
