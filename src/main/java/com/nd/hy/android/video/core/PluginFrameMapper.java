/*
 * A shared, stateless Func1 that casts each item to PluginBase and returns the result of
 * GestureListenerRegistry.mapFrames. Every caller gets the same instance.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.plugin.frame.core.PluginBase;

import rx.functions.Func1;

final class PluginFrameMapper implements Func1 {

    private static final PluginFrameMapper instance = new PluginFrameMapper();

    private PluginFrameMapper() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return GestureListenerRegistry.mapFrames((PluginBase) o);
    }
}
