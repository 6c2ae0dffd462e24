package com.nd.hy.android.plugin.frame;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.plugin.frame.core.PluginRegistry;

/**
 * What a plugin application (reader, video player, ...) offers its plugins: context, fragment
 * manager, full-screen state and its unique host id, which keys its container in the PluginManager.
 */
public abstract class PluginFrameHost {

    public void release() {
    }

    public void setActive(boolean isActive) {
    }

    public boolean isActive() {
        return false;
    }

    public abstract Context getContext();

    public abstract PluginRegistry getPluginRegistry();

    public abstract FragmentManager getFragmentManager();

    /**
     * The id that keys this host's container; by default its name.
     */
    public String getHostId() {
        return getHostName();
    }

    public String getHostName() {
        return getClass().getName();
    }

    public boolean isDebug() {
        return false;
    }

    /**
     * Told when the user cancels (true) or confirms an action the plugins asked about.
     */
    public void onCancel(boolean isCancel) {
    }

    public void onBackPressed() {
    }

    /**
     * Ends the application; by default the same as release().
     */
    public void finish() {
        release();
    }
}
