/*
 * Decorates a caller's ResponseHandler so each HttpResponse is passed to
 * HttpClientDelegate._dispatch with a NetworkRecord before the wrapped handler processes it.
 */
package com.nd.sdp.networkmonitor.httpclient;

import com.nd.sdp.networkmonitor.collect.NetworkRecord;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

/**
 * Holds the wrapped handler and the record for the lifetime of one request's handling.
 */
public final class ResponseHandlerImpl<T> implements ResponseHandler<T> {
    private final NetworkRecord transferData;
    private final ResponseHandler<T> impl;

    private ResponseHandlerImpl(ResponseHandler<T> responseHandler, NetworkRecord transferData) {
        this.impl = responseHandler;
        this.transferData = transferData;
    }

    @Override
    public T handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
        // Dispatch runs first, so the record sees the response before the caller's handler can
        // read its entity. The handler's result or exception then passes through unchanged.
        HttpClientDelegate._dispatch(httpResponse, this.transferData);
        return this.impl.handleResponse(httpResponse);
    }

    /**
     * The only way to build one, since the constructor is private; the caller's handler and record
     * are stored as given.
     */
    public static <T> ResponseHandler<? extends T> wrap(final ResponseHandler<? extends T> responseHandler, NetworkRecord transferData) {
        return new ResponseHandlerImpl(responseHandler, transferData);
    }
}
