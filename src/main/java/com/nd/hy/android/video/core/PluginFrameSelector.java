/*
 * A shared, stateless Func1 that casts each item to PluginBase and returns what
 * GestureListenerRegistry.selectFrame gives for it. Items of other types fail the cast.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.plugin.frame.core.PluginBase;

import rx.functions.Func1;

final class PluginFrameSelector implements Func1 {

    private static final PluginFrameSelector instance = new PluginFrameSelector();

    private PluginFrameSelector() {
    }

    public static Func1 getInstance() {
        return instance;
    }

    @Override
    public Object call(Object o) {
        return GestureListenerRegistry.selectFrame((PluginBase) o);
    }
}
