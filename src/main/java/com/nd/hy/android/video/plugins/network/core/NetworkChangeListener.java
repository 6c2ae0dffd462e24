package com.nd.hy.android.video.plugins.network.core;

/**
 * Hears that the device's network changed (see NetworkChangeMonitor).
 */
public interface NetworkChangeListener {
    void onChange(NetworkType type);
}
