package com.nd.sdp.android.lifecycle.manager;

/**
 * What a caller attaches to a LifecycleManager to follow its host's lifecycle.
 */
public interface LifecycleTracker extends LifecycleListener {
}
