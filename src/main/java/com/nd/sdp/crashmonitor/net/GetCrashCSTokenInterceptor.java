/*
 * Supplies the path "crash" and the query string "rename=true" for the base query-parameter
 * interceptor to apply.
 */
package com.nd.sdp.crashmonitor.net;

import com.nd.apm.cloudstorage.QueryParamInterceptor;

public class GetCrashCSTokenInterceptor extends QueryParamInterceptor {

    @Override
    public String path() {
        return "crash";
    }

    @Override
    public String params() {
        return "rename=true";
    }
}
