/*
 * Rewrites a URL so its host name is replaced by a resolved IP address, keeping the scheme, port
 * and path. Resolution goes through getBetterHostByName, which checks the shared DnsCacheManager,
 * then queries two fixed DNS server addresses in turn through Lookup, and finally falls back to
 * the platform resolver. A successful Lookup stores its answer in the cache, so later calls for
 * the same host can be served from it. A single lazily created instance serves as the
 * UrlConverter.
 */
package com.nd.android.smartcan.network.dns;

import android.util.Log;

import com.nd.android.smartcan.network.base.UrlConverter;
import com.nd.android.smartcan.network.exception.WireParseException;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 优化DNS查询，进行域名转ip
 */
public final class DnsOptimizer implements UrlConverter {
    private static final String TAG = DnsOptimizer.class.getName();

    /**
     * It is volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile DnsOptimizer instance = null;

    private DnsOptimizer() {
    }

    /**
     * 获取DnsOptimizer单例
     * @return DnsOptimizer实例
     */
    public static DnsOptimizer getInstance() {
        if (instance == null) {
            synchronized (DnsOptimizer.class) {
                if (instance == null) {
                    instance = new DnsOptimizer();
                }
            }
        }
        return instance;
    }

    @Override
    public String convertUrl(String url) {
        String host = "";
        String protocal = "";
        String port = "";
        String other = "";
        String url0 = url.toLowerCase();
        if (url0.startsWith("http://")) {
            protocal = url.substring(0, 7);
            int pos = url.indexOf("/", 8);
            if (pos > 7) {
                host = url.substring(7, pos);
                other = url.substring(pos, url.length());
            } else {
                host = url.substring(7);
            }
        } else if (url0.startsWith("https://")) {
            protocal = url.substring(0, 8);
            int pos = url.indexOf("/", 9);
            if (pos > 8) {
                host = url.substring(8, pos);
                other = url.substring(pos, url.length());
            } else {
                host = url.substring(8);
            }
        } else {
            // Without a recognised scheme, the host runs from the start to the first slash after
            // index 0. With no such slash, the whole string is the host and other stays empty.
            int pos = url.indexOf("/", 1);
            if (pos > 1) {
                host = url.substring(0, url.indexOf("/", 1));
                other = url.substring(pos, url.length());
            } else {
                host = url;
            }
        }

        // 端口从主机名中分离，转换ip后再附加回去
        if (host.contains(":")) {
            // Everything from the first colon on, colon included, becomes port, so
            // "example.com:8080" splits into "example.com" and ":8080".
            int posBegin = host.indexOf(":");
            port = host.substring(posBegin, host.length());
            host = host.substring(0, posBegin);
        }
        InetAddress[] hostByName = getBetterHostByName(host);
        return hostByName != null ? (protocal + (hostByName[0] instanceof Inet6Address ? "[" + ((Inet6Address) hostByName[0]).getHostAddress() + "]" : hostByName[0].getHostAddress())) + port + other : url;
    }

    /**
     * 在更好的DNS服务器上查询主机信息
     * @param hostname 主机的信息
     * @return 主机的地址信息
     */
    public static InetAddress[] getBetterHostByName(String hostname) {
        // Null, empty or blank names return null before any cache or network access.
        if (hostname == null || hostname.trim().length() <= 0) {
            return null;
        }

        hostname = hostname.trim();
        InetAddress[] inetAddresses = DnsCacheManager.getInstance().getCacheItemByHost(hostname);
        if (inetAddresses != null) {
            return inetAddresses;
        }

        Lookup lookUpInstance = null;
        try {
            // Any exception from this server is only logged and swallowed, so control moves on to
            // the next server.
            lookUpInstance = new Lookup("114.114.114.114");
            inetAddresses = lookUpInstance.run(hostname);
            if (inetAddresses != null && inetAddresses.length > 0) {
                return inetAddresses;
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "UnknownHostException cause[" + hostname + "][114.114.114.114]." + e.getMessage());
        } catch (WireParseException e) {
            Log.e(TAG, "WireParseException cause[" + hostname + "][114.114.114.114]." + e.getMessage());
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "SocketTimeoutException cause[" + hostname + "][114.114.114.114]." + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException cause[" + hostname + "][114.114.114.114]." + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception cause[" + hostname + "][114.114.114.114]." + e.getMessage());
        }

        try {
            // The Lookup created for the first server is reused by switching its address; it is
            // null here only if its constructor threw.
            if (lookUpInstance == null) {
                lookUpInstance = new Lookup("8.8.8.8");
            } else {
                lookUpInstance.setDnsAddress("8.8.8.8");
            }

            inetAddresses = lookUpInstance.run(hostname);
            if (inetAddresses != null && inetAddresses.length > 0) {
                return inetAddresses;
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "UnknownHostException cause[" + hostname + "][8.8.8.8]." + e.getMessage());
        } catch (WireParseException e) {
            Log.e(TAG, "WireParseException cause[" + hostname + "][8.8.8.8]." + e.getMessage());
        } catch (SocketTimeoutException e) {
            Log.e(TAG, "SocketTimeoutException cause[" + hostname + "][8.8.8.8]." + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException cause[" + hostname + "][8.8.8.8]." + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception cause[" + hostname + "][8.8.8.8]." + e.getMessage());
        }

        try {
            // The last resort is the platform resolver, and its result is not added to the DNS
            // cache here.
            InetAddress[] hostByName = InetAddress.getAllByName(hostname);
            if (hostByName != null && hostByName.length > 0) {
                return hostByName;
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "UnknownHostException cause[" + hostname + "][LDNS]." + e.getMessage());
        }

        // Reached only when the cache and all three resolution steps produced nothing.
        return null;
    }
}
