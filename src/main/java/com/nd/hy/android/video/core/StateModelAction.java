/*
 * An Action1 that binds a VideoState and a PlayError when it is created. For each item it
 * receives, it calls GestureListenerRegistry.applyStateModel with the state, the error and the
 * item cast to VideoPlugin.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.VideoState;

import rx.functions.Action1;

final class StateModelAction implements Action1 {

    private final VideoState state;
    private final PlayError model;

    private StateModelAction(VideoState state, PlayError model) {
        this.state = state;
        // Both values are fixed at creation, so every plugin the action receives gets the same
        // state and error pair.
        this.model = model;
    }

    public static Action1 create(VideoState state, PlayError model) {
        return new StateModelAction(state, model);
    }

    @Override
    public void call(Object o) {
        GestureListenerRegistry.applyStateModel(state, model, (VideoPlugin) o);
    }
}
