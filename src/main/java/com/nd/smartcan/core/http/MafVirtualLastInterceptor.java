/*
 * Last interceptor for calls made without network interceptors: it returns null without calling
 * proceed, so no request is sent and RealInterceptorChain passes null back to the caller.
 */
package com.nd.smartcan.core.http;

import android.support.annotation.NonNull;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;

import org.apache.http.HttpResponse;

/**
 * MafRealCall 的最后一个拦截器。
 */
public class MafVirtualLastInterceptor implements IApfInterceptor {
    private static final String TAG = "MafVirtualLastIntercept";

    @Override
    public HttpResponse intercept(@NonNull Chain chain) throws ResourceException {

        Logger.i(TAG, "intercept: virtual interceptor works!");
        return null;
    }

    @Override
    public int getFlag() {
        return 1;
    }
}
