package com.nd.hy.android.video.plugins.network.core;

/**
 * NetworkTypeUtil under the name some callers use.
 */
public final class NetworkUtils extends NetworkTypeUtil {

    private NetworkUtils() {
    }
}
