package com.nd.sdp.networkmonitor.okhttp;

import java.io.IOException;

import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The interceptor that outside code adds to its own OkHttp client (InvadeNetworkSupport): while
 * the OkHttp monitor is on, each call is recorded as PlutoInterceptor records it; otherwise the
 * call passes through untouched.
 */
public class ApmOkHttp3Interceptor implements Interceptor {
    private final PlutoInterceptor recorder = new PlutoInterceptor();

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!ApmHttpNetworkMonitorPlugin.isOkHttpEnable()) {
            return chain.proceed(chain.request());
        }
        return recorder.intercept(chain);
    }
}
