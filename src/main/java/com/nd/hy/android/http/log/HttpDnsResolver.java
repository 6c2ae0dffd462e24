/*
 * Resolves host names for OkHttp through an HttpDns service and falls back to the system resolver
 * when the service has no address. getInstance creates one process-wide instance and keeps the
 * first context passed in. configure must run before lookup, because it builds the service from
 * that context and the account id and sets the pre-resolved hosts and IP caching.
 */
package com.nd.hy.android.http.log;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class HttpDnsResolver implements Dns {


    private static HttpDnsResolver instance;

    private static Context appContext;


    HttpDnsService httpDnsService;

    /**
     * 系统默认DNS解析
     */
    private final static Dns systemDns = Dns.SYSTEM;

    private HttpDnsResolver(Context context) {
    }

    public static HttpDnsResolver getInstance(Context context) {

        if (instance == null) {
            instance = new HttpDnsResolver(context);
            Context applicationContext = context;
            appContext = applicationContext;
        }

        return instance;
    }


    public void configure(String accountId, ArrayList<String> hostNames, boolean isCachedIP) {
        httpDnsService = HttpDns.getService(appContext, accountId);
        httpDnsService.setPreResolveAfterNetworkChanged(true);
        httpDnsService.setPreResolveHosts(hostNames);
        httpDnsService.setCachedIPEnabled(isCachedIP);

    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // The asynchronous getter does not wait for resolution; null means no address is known
        // yet, so the system DNS answers instead. A returned IP literal is parsed by getAllByName
        // without a DNS query.
        String ip = httpDnsService.getIpByHostAsync(hostname);
        if (ip != null) {
            List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));

            Log.e("OkHttpDns", "inetAddresses:" + inetAddresses);

            return inetAddresses;
        } else {
            return systemDns.lookup(hostname);
        }
    }
}
