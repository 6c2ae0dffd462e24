package com.nd.android.smartcan.network;

import com.nd.android.smartcan.network.exception.PerformException;

import org.apache.http.HttpResponse;

/** Sends a NetworkRequest and gives the (2xx) response. */
public interface NetworkClient {
    HttpResponse performRequest(NetworkRequest request) throws PerformException;
}
