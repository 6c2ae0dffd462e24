/*
 * Wraps one VideoPlugin so that its onContentLoadingStart callback can be passed around as a
 * Runnable; each run makes that call again on the same plugin.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class ContentLoadingStartRunnable implements Runnable {

    private final VideoPlugin plugin;

    private ContentLoadingStartRunnable(VideoPlugin plugin) {
        this.plugin = plugin;
    }

    public static Runnable create(VideoPlugin plugin) {
        return new ContentLoadingStartRunnable(plugin);
    }

    @Override
    public void run() {
        plugin.onContentLoadingStart();
    }
}
