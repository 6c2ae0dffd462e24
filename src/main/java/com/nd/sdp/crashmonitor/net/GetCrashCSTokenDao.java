/*
 * Token request for uploading crash files. It changes only the interceptor chain, so the token
 * call goes through GetCrashCSTokenInterceptor and picks up the crash-specific path and query
 * parameters.
 */
package com.nd.sdp.crashmonitor.net;

import android.content.Context;

import com.nd.apm.PlutoApmConfig;
import com.nd.apm.cloudstorage.TokenRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * 获取崩溃文件上传到cloud storage的token
 */

public class GetCrashCSTokenDao extends TokenRequest {

    public GetCrashCSTokenDao(Context context, PlutoApmConfig config) {
        super(context, config);
    }

    @Override
    public List<Interceptor> getInterceptor() {
        // A new single-entry list is built on each call.
        List<Interceptor> list = new ArrayList<>();
        list.add(new GetCrashCSTokenInterceptor());
        return list;
    }
}
