package com.nd.sdp.android.lifecycle.manager;

/**
 * Source of lifecycle events for a LifecycleManager.
 */
public interface Lifecycle {
    void addListener(LifecycleListener listener);
}
