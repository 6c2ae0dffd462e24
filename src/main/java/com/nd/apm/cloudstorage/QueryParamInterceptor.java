/*
 * OkHttp interceptor that rebuilds each outgoing request's URL with two extra query parameters,
 * path and params, whose values subclasses supply. addQueryParameter encodes the values and adds
 * them after any parameters already present.
 */
package com.nd.apm.cloudstorage;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public abstract class QueryParamInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        Request.Builder builder = originRequest.newBuilder();
        HttpUrl.Builder urlBuilder = originRequest.url().newBuilder();
        urlBuilder.addQueryParameter("path",path());
        urlBuilder.addQueryParameter("params",params());
        return chain.proceed(builder.url(urlBuilder.build()).build());
    }

    public abstract String path();

    public abstract String params();
}
