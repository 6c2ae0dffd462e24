package com.nd.android.smartcan.networkimp;

/** Makes the connection openers of NetworkClientOkImpl. */
public interface INetworkClientOkImplFactory {
    INetworkClientOkImpl newINetworkClientOkImpl();
}
