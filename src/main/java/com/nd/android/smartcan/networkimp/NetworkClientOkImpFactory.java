/*
 * Each call creates a new client, and with it a new OkHttpClient.
 */
package com.nd.android.smartcan.networkimp;

public class NetworkClientOkImpFactory implements INetworkClientOkImplFactory {
    @Override
    public INetworkClientOkImpl newINetworkClientOkImpl() {
        return new NetworkClientOkImp();
    }
}
