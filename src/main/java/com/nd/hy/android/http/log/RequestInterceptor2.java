/*
 * Hook that receives a retrofit Request and returns the one to use.
 */
package com.nd.hy.android.http.log;

import retrofit.client.Request;

public interface RequestInterceptor2 {


    /**
     * 拦截 Request
     */
    Request interceptRequest(Request request);

}
