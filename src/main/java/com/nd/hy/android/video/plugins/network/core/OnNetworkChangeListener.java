package com.nd.hy.android.video.plugins.network.core;

/**
 * The network change listener under the name some callers use.
 */
public interface OnNetworkChangeListener extends NetworkChangeListener {
}
