package com.nd.hy.android.video;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.lang.ref.WeakReference;

/**
 * Adapts whatever shows the player (an activity, a dialog, ...) to the calls the player needs.
 */
public abstract class BaseVideoHost<T> {

    protected WeakReference<T> hostRef;
    private boolean fullScreen;

    public BaseVideoHost(T host) {
        hostRef = new WeakReference<>(host);
    }

    public abstract FragmentManager getFragmentManager();

    public abstract Context getContext();

    public void setLandscape(boolean isLand) {
    }

    public boolean isLandscape() {
        return false;
    }

    /** Called before the player enters (true) or leaves (false) full screen. */
    public void onBeforeFullScreenChanged(boolean isEnterFullScreen) {
        setLandscape(isEnterFullScreen);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** The player exits: by default it is released. */
    public void exit(PlayerListener playerListener) {
        playerListener.release();
    }
}
