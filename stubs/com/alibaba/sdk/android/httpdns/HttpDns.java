/*
 * Stand-in for the Aliyun HttpDns SDK (com.alibaba.sdk.android.httpdns), which no registry serves.
 * Only the members the project calls; the service resolves host names through the system resolver.
 */
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public final class HttpDns {

    private static HttpDnsService service;

    private HttpDns() {
    }

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        if (service == null) {
            service = new HttpDnsService();
        }
        return service;
    }
}
