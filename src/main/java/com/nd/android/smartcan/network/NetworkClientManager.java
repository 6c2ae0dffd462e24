package com.nd.android.smartcan.network;

/**
 * Hands out the network clients. Each call gives a new client, so a client always takes the
 * connection factory that is set at that time.
 */
public final class NetworkClientManager {

    private static final NetworkClientManager INSTANCE = new NetworkClientManager();

    private NetworkClientManager() {
    }

    public static NetworkClientManager instance() {
        return INSTANCE;
    }

    public NetworkClientOkImpl getNetworkClient(HttpExtendInfo info) {
        return new NetworkClientOkImpl();
    }
}
