/*
 * Contract for request preparation steps; AuthInterceptor supplies body filling and signing.
 */
package com.nd.hy.android.http.log.interceptor;

import retrofit.client.Request;

public interface Interceptor2 {

    /**
     * 如果Body为空且请求方法支持请求体，则添加一个空的Body
     */
    Request emptyBodyIfAbsent(Request request);

    Request signRequest( Request request);
}
