/*
 * An Action1 that binds one VideoState when it is created and, for each item it receives, calls
 * GestureListenerRegistry.applyStateChange with that state and the item.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.engine.model.VideoState;

import rx.functions.Action1;

final class StateCallbackAction implements Action1 {

    private final VideoState state;

    private StateCallbackAction(VideoState state) {
        this.state = state;
    }

    public static Action1 create(VideoState state) {
        return new StateCallbackAction(state);
    }

    @Override
    public void call(Object o) {
        // Each item must be a VideoPlugin, because other types fail this cast.
        GestureListenerRegistry.applyStateChange(state, (VideoPlugin) o);
    }
}
