/*
 * Captures a VideoPlugin and a MotionEvent when it is created, and on each run passes both to
 * GestureListenerRegistry.applyTouch.
 */
package com.nd.hy.android.video.core;

import android.view.MotionEvent;

import com.nd.hy.android.video.VideoPlugin;

final class TouchEventRunnable implements Runnable {

    private final VideoPlugin plugin;
    private final MotionEvent event;

    private TouchEventRunnable(VideoPlugin plugin, MotionEvent event) {
        this.plugin = plugin;
        // The MotionEvent reference is kept as given, so its state when run is called is what
        // reaches the registry.
        this.event = event;
    }

    public static Runnable create(VideoPlugin plugin, MotionEvent event) {
        return new TouchEventRunnable(plugin, event);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyTouch(plugin, event);
    }
}
