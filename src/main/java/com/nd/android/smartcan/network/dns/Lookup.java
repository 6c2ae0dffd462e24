/*
 * Resolves one domain by sending a query built by RequestPacket over UDP to the configured DNS
 * server, then parsing the reply with ResponsePacket. A reply is accepted only when its request id
 * matches the query's. Accepted non-empty answers are stored in DnsCacheManager with the
 * response's expire time.
 */
package com.nd.android.smartcan.network.dns;

import com.nd.android.smartcan.network.exception.WireParseException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 域名到IP地址的查询端
 */
public class Lookup {
    /**
     * Can be changed with setDnsAddress, so one Lookup can query several servers in sequence.
     */
    private String dnsServerAddress = "";

    /**
     * 构造方法
     * @param addr DNS服务器的地址
     */
    public Lookup(String addr) throws UnknownHostException {
        this.dnsServerAddress = addr;
    }

    /**
     * 设置DNS服务器地址
     * @param addr DNS地址
     */
    public void setDnsAddress(String addr) {
        this.dnsServerAddress = addr;
    }

    /**
     * 同步查询某域名对应的IP地址
     * @param domain 需要查询的域名
     * @return 对应域名的IP地址
     */
    public InetAddress[] run(String domain) throws IOException, SocketTimeoutException
            , WireParseException, UnknownHostException, Exception {
        RequestPacket req = new RequestPacket(domain);
        byte[] data = req.getQueryData();
        // A null or blank domain produces no query data and resolves to null without any network
        // traffic.
        if (data == null) {
            return null;

        }

        byte[] respData = null;
        InetAddress[] inetAddress = null;

        try {
            respData = new UdpClient().sendrecv(this.dnsServerAddress, data);

            if (respData != null) {
                ResponsePacket resp = new ResponsePacket(new DnsInput(respData), domain);
                // A mismatched id leaves the result null, so a stale or foreign reply is neither
                // returned nor cached.
                if (resp.getReqId() == req.getReqId()) {
                    inetAddress = resp.getByAddress();
                    if (inetAddress != null && inetAddress.length > 0) {
                        // 将域名查询结果，放到Cache中
                        DnsCacheManager.getInstance().addCache(domain, inetAddress, resp.getExpireTime());
                    }
                }
            }
        } catch (WireParseException ex) {
            // These handlers rethrow unchanged, leaving the caller to log the failure and try
            // another server.
            throw ex;
        } catch (SocketTimeoutException ste) {
            throw ste;
        } catch (IOException ioe) {
            throw ioe;
        }

        return inetAddress;
    }
}
