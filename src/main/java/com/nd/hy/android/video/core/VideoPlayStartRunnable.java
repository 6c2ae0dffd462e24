/*
 * Wraps one VideoPlugin so that its onVideoPlayStart callback can be passed around as a Runnable;
 * each run makes that call on the same stored plugin.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class VideoPlayStartRunnable implements Runnable {

    private final VideoPlugin plugin;

    private VideoPlayStartRunnable(VideoPlugin plugin) {
        this.plugin = plugin;
    }

    public static Runnable create(VideoPlugin plugin) {
        return new VideoPlayStartRunnable(plugin);
    }

    @Override
    public void run() {
        plugin.onVideoPlayStart();
    }
}
