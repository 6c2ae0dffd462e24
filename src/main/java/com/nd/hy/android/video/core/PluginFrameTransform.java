/*
 * A shared, stateless Func1 that casts each item to PluginBase and returns what
 * GestureListenerRegistry.transformFrames produces. Items of any other type throw
 * ClassCastException.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.plugin.frame.core.PluginBase;

import rx.functions.Func1;

final class PluginFrameTransform implements Func1 {

    private static final PluginFrameTransform instance = new PluginFrameTransform();

    private PluginFrameTransform() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return GestureListenerRegistry.transformFrames((PluginBase) o);
    }
}
