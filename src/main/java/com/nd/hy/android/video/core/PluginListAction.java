/*
 * An Action1 that binds a raw List when it is created and, for each item it receives, calls
 * GestureListenerRegistry.applyListAction with the list and the item cast to VideoPlugin.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

import java.util.List;

import rx.functions.Action1;

final class PluginListAction implements Action1 {

    private final List items;

    private PluginListAction(List items) {
        this.items = items;
    }

    public static Action1 create(List items) {
        return new PluginListAction(items);
    }

    @Override
    public void call(Object o) {
        // A non-VideoPlugin item throws ClassCastException here.
        GestureListenerRegistry.applyListAction(items, (VideoPlugin) o);
    }
}
