/*
 * Stand-in for the Aliyun HttpDns SDK (com.alibaba.sdk.android.httpdns), which no registry serves.
 * Only the members the project calls; host names are resolved through the system resolver.
 */
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.ArrayList;

public class HttpDnsService {

    HttpDnsService() {
    }

    public void setPreResolveAfterNetworkChanged(boolean enable) {
    }

    public void setPreResolveHosts(ArrayList<String> hosts) {
    }

    public void setCachedIPEnabled(boolean enable) {
    }

    /**
     * The host's address as the system resolves it, or null when it can't be resolved.
     */
    public String getIpByHostAsync(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return null;
        }
    }
}
