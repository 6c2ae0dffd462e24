/*
 * Receives video state changes and sorts them by state and event code into calls on a listener
 * that GestureListenerRegistry looks up by this object's key. Preparing is passed straight on,
 * while Playing and Pause are narrowed to specific event codes. Finish is split into a release
 * case and an error case. The listener is looked up again on every callback, so a listener
 * registered or replaced under the key after construction is still reached.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.engine.listener.VideoStateListener;
import com.nd.hy.android.video.engine.model.PlayError;
import com.nd.hy.android.video.engine.model.VideoState;

public class PluginEventForwarder implements VideoStateListener {

    /**
     * The key is the only state this class holds, and it serves as the lookup key for every
     * GestureListenerRegistry.getListener call.
     */
    private String key;

    public PluginEventForwarder(String key) {
        this.key = key;
    }

    @Override
    public void onStateChanged(VideoState state, int eventCode, Object model) {
        // Only the Preparing, Playing, Pause and Finish states reach a listener, and any other
        // state is dropped; a null state throws NullPointerException at this switch.
        switch (state) {
            case Preparing:
                notifyStateChanged(state);
                break;
            case Playing:
                notifyPlaybackEvent(eventCode, model);
                break;
            case Pause:
                notifyDisplayEvent(eventCode);
                break;
            case Finish:
                notifyFinish(state, eventCode, model);
                break;
            default:
                break;
        }
    }

    private void notifyStateChanged(VideoState state) {
        GestureListenerRegistry.getListener(key).onPreparing(state);
    }

    private void notifyPlaybackEvent(int eventCode, Object model) {
        // event codes as reported by the playback engine
        switch (eventCode) {
            // Codes 16, 17, 18 and 20 are handled, and any other code, such as 19, is ignored
            // without error.
            case 16:
                GestureListenerRegistry.getListener(key).onPlaybackStart();
                break;
            case 17:
                // For codes 17 and 18, the model is cast to Float, so a model of any other type
                // throws ClassCastException.
                GestureListenerRegistry.getListener(key).onPlaybackLoading((Float) model);
                break;
            case 18:
                GestureListenerRegistry.getListener(key).onBufferChange((Float) model);
                break;
            case 20:
                GestureListenerRegistry.getListener(key).onBufferEnd();
                break;
        }
    }

    private void notifyDisplayEvent(int eventCode) {
        // Under Pause, only code 33 produces a callback, and all other codes are ignored.
        if (eventCode == 33) {
            GestureListenerRegistry.getListener(key).onRenderingStart();
        }
    }

    private void notifyFinish(VideoState state, int eventCode, Object model) {
        // Code 48 is checked first, so a Finish with code 48 always goes to onPlayerRelease, even
        // when its model is a PlayError.
        if (eventCode == 48) {
            GestureListenerRegistry.getListener(key).onPlayerRelease(state);
        } else if (model instanceof PlayError) {
            PlayError typedModel = (PlayError) model;
            GestureListenerRegistry.getListener(key).onPlayError(state, typedModel);
        } else {
            // When the model is not a PlayError (for example null), a new empty PlayError is
            // passed instead, so onPlayError never receives a null error from here.
            PlayError typedModel = new PlayError();
            GestureListenerRegistry.getListener(key).onPlayError(state, typedModel);
        }
    }

}
