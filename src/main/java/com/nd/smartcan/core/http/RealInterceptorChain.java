/*
 * One link of an interceptor pipeline: proceed gives the interceptor at index a new chain pointing
 * at index + 1. That interceptor calls proceed on the new chain to pass control on, so responses
 * travel back up through the interceptors in reverse order. The client, delegate and retry limit
 * are copied unchanged into every link; only the request handed to proceed may change. The list
 * must end with an interceptor that does not call proceed.
 */
package com.nd.smartcan.core.http;

import android.support.annotation.NonNull;

import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;

import java.util.List;

import org.apache.http.HttpResponse;

public class RealInterceptorChain implements Interceptor.Chain {
    private final List<Interceptor> interceptors;
    private final int index;
    private final NetworkRequest request;
    private final int maxRetryTime;
    private final NetworkClient client;
    private final IExtendedRequestDelegate delegate;

    public RealInterceptorChain(List<Interceptor> interceptors,
                                int index,
                                @NonNull NetworkRequest request,
                                int maxRetryTime,
                                @NonNull NetworkClient client,
                                @NonNull IExtendedRequestDelegate delegate) {
        this.interceptors = interceptors;
        // A negative index or retry limit is clamped to 0 rather than rejected.
        this.index = index < 0 ? 0 : index;
        this.request = request;
        this.maxRetryTime = maxRetryTime < 0 ? 0 : maxRetryTime;
        this.client = client;
        this.delegate = delegate;
    }

    @Override
    public int getMaxRetryTime() {
        return maxRetryTime;
    }

    @Override
    public NetworkClient getNetworkClient() {
        return client;
    }

    @Override
    public NetworkRequest getNetworkRequest() {
        return request;
    }

    @Override
    public IExtendedRequestDelegate getExtendedRequestDelegate() {
        return delegate;
    }

    @Override
    public HttpResponse proceed(NetworkRequest request) throws ResourceException {
        // Reached when the last interceptor calls proceed, or when the list is empty.
        if (index >= interceptors.size()) {
            throw new AssertionError("index 大于list总数量");
        }

        // Call the next interceptor in the chain.
        Interceptor.Chain next = new RealInterceptorChain(interceptors,
                index + 1,
                request,
                maxRetryTime,
                client,
                delegate);
        Interceptor interceptor = interceptors.get(index);
        HttpResponse response = interceptor.intercept(next);

        // A null response is logged and returned as is, so callers must accept null, as
        // MafVirtualLastInterceptor produces.
        if (response == null) {
            Logger.w("RealInterceptorChain", "interceptor " + interceptor.getClass().getName() + " returned null");
            return null;
        }

        // A response without an entity is only logged and is still returned.
        if (response.getEntity() == null) {
            Logger.w("RealInterceptorChain", "interceptor " + interceptor.getClass().getName()
                    + " returned a response with no body");
        }

        return response;
    }
}
