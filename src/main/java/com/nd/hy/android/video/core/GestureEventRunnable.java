/*
 * Captures a VideoPlugin and a MotionEvent when it is created, and on each run passes both to
 * GestureListenerRegistry.applyGesture.
 */
package com.nd.hy.android.video.core;

import android.view.MotionEvent;

import com.nd.hy.android.video.VideoPlugin;

final class GestureEventRunnable implements Runnable {

    private final VideoPlugin plugin;
    /**
     * The field keeps the same MotionEvent reference that was given to create, so what gets
     * applied is that object as it stands when run is called.
     */
    private final MotionEvent event;

    private GestureEventRunnable(VideoPlugin plugin, MotionEvent event) {
        this.plugin = plugin;
        this.event = event;
    }

    public static Runnable create(VideoPlugin plugin, MotionEvent event) {
        return new GestureEventRunnable(plugin, event);
    }

    @Override
    public void run() {
        GestureListenerRegistry.applyGesture(plugin, event);
    }
}
