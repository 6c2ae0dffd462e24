/*
 * Handle every plugin of one host receives: it forwards context, fragment manager and id queries
 * to the host, and registry lookups to the container. Full-screen state lives on the host's active
 * flag; setFullScreen changes it only when it differs and then has the container rebuild views and
 * reapply indicators.
 */
package com.nd.hy.android.plugin.frame.core;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.plugin.frame.PluginContainer;
import com.nd.hy.android.plugin.frame.PluginFrameHost;

/**
 * What every plugin of one application shares: the host, its container and registry.
 */
public class PluginContext {

    private final PluginFrameHost host;
    private final PluginContainer container;

    public PluginContext(PluginFrameHost host, PluginContainer container) {
        this.host = host;
        this.container = container;
    }

    /** The host application (Reader, video player, ...). */
    public Object get() {
        return host;
    }

    public Context getContext() {
        return host.getContext();
    }

    public FragmentManager getFragmentManager() {
        return host.getFragmentManager();
    }

    public String getAppId() {
        return host.getHostId();
    }

    /**
     * Returns the container's PluginRegistry, which is null before loadPlugin and after
     * unloadPlugin.
     */
    public PluginRegistry getPluginManager() {
        return container.getPluginRegistry();
    }

    public PluginContainer getContainer() {
        return container;
    }

    public boolean isFullScreen() {
        return host.isActive();
    }

    public void setFullScreen(boolean fullScreen) {
        // Example: calling setFullScreen(true) twice changes the host and notifies the plugins
        // only once.
        if (host.isActive() == fullScreen) {
            return;
        }
        host.setActive(fullScreen);
        container.notifyModeChanged();
    }

    public void finish() {
        host.finish();
    }
}
