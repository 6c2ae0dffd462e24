/*
 * Query-parameter interceptor whose fixed values are the parameter string "rename=true" and the
 * path "block".
 */
package com.nd.sdp.anrmonitor.dao;

import com.nd.apm.cloudstorage.QueryParamInterceptor;

public class GetBlockCSTokenInterceptor extends QueryParamInterceptor {
    @Override
    public String params() {
        return "rename=true";
    }

    @Override
    public String path() {
        return "block";
    }
}
