/*
 * A shared, stateless Func1 that casts each item to PluginBase and returns the result of
 * GestureListenerRegistry.loadFrames. The one instance is reused by every caller.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.plugin.frame.core.PluginBase;

import rx.functions.Func1;

final class PluginFrameLoader implements Func1 {

    private static final PluginFrameLoader instance = new PluginFrameLoader();

    private PluginFrameLoader() {}

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return GestureListenerRegistry.loadFrames((PluginBase) o);
    }
}
