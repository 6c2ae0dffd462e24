package com.nd.hy.android.plugin.frame;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.plugin.frame.core.PluginRegistry;

/**
 * What a plugin application (reader, video player, ...) offers its plugins: context, fragment
 * manager, full-screen state and its unique host id, which keys its container in the PluginManager.
 */
public abstract class PluginFrameHost {

    public abstract void release();

    public abstract void setActive(boolean isActive);

    public abstract boolean isActive();

    public abstract Context getContext();

    public abstract PluginRegistry getPluginRegistry();

    public abstract FragmentManager getFragmentManager();

    public abstract String getHostId();

    /**
     * Ends the application; by default the same as release().
     */
    public void finish() {
        release();
    }
}
