/*
 * Binds a VideoPlugin, a Video and a long position into a Runnable. Each run calls
 * GestureListenerRegistry.seekVideo with them in the order plugin, video, position.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.core.model.Video;

final class PluginVideoSeekRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final long position;
    private final Video video;

    /**
     * The factory and the constructor both take the video before the position, which differs from
     * the order in which the fields are declared.
     */
    private PluginVideoSeekRunnable(VideoPlugin plugin, Video video, long position) {
        this.plugin = plugin;
        this.video = video;
        // The position is stored without a range check against the video, so out-of-range values
        // are passed through to the registry.
        this.position = position;
    }

    public static Runnable create(VideoPlugin plugin, Video video, long position) {
        return new PluginVideoSeekRunnable(plugin, video, position);
    }

    @Override
    public void run() {
        GestureListenerRegistry.seekVideo(plugin, video, position);
    }
}
