/*
 * Binds a VideoPlugin and a pair of long bounds into a Runnable; each run passes all three, in
 * order, to GestureListenerRegistry.applyRange.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

final class PluginRangeRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final long start;
    private final long end;

    private PluginRangeRunnable(VideoPlugin plugin, long start, long end) {
        this.plugin = plugin;
        this.start = start;
        // Neither bound is checked here, so start greater than end, for example 500 and 100, is
        // forwarded as is.
        this.end = end;
    }

    public static Runnable create(VideoPlugin plugin, long start, long end) {
        return new PluginRangeRunnable(plugin, start, end);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyRange(plugin, start, end);
    }
}
