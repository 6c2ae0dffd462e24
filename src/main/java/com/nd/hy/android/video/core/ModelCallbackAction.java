/*
 * An Action1 that binds one PlayError when it is created; for each item it receives, it calls
 * GestureListenerRegistry.applyModel with that error and the item.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.engine.model.PlayError;

import rx.functions.Action1;

final class ModelCallbackAction implements Action1 {

    private final PlayError model;

    private ModelCallbackAction(PlayError model) {
        this.model = model;
    }

    public static Action1 create(PlayError model) {
        return new ModelCallbackAction(model);
    }

    @Override
    public void call(Object o) {
        // Each incoming item must be a VideoPlugin, because any other type fails this cast.
        GestureListenerRegistry.applyModel(model, (VideoPlugin) o);
    }
}
