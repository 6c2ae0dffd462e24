/*
 * Resolves a domain's IP addresses through NetUtil.getDomainIp and keeps the addresses, their text
 * forms and the reported lookup time. The lookup runs in the constructor only when isConnection is
 * true; otherwise every result field stays null.
 */
package com.nd.sdp.plutodiagnose.bean;

import com.nd.sdp.plutodiagnose.utils.NetUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RemoteInfo {

    private boolean isConnection;
    private String remoteUsedTime;
    private InetAddress[] remoteInet;
    private List<String> remoteIpList;
    private String domain;

    public RemoteInfo(String domain, boolean isConnection) {
        this.domain = domain;
        this.isConnection = isConnection;

        if (this.isConnection) {
            parseDomain(domain);
        }
    }

    /**
     * remoteIpList is built in the same order as remoteInet, so index i of both names one address;
     * PlutoNetworkSocket pairs them by that index.
     */
    private void parseDomain(String domain){
        List<String> remoteIpList = new ArrayList<>();
        Map<String, Object> domainIp = NetUtil.getDomainIp(domain);
        String remoteUsedTime = (String) domainIp.get("useTime");
        InetAddress[] remoteInet = (InetAddress[]) domainIp.get("remoteInet");
        // A slow failure gets one retry: no addresses after "12000" ms triggers a second lookup,
        // while no addresses after "3000" ms leaves the list empty. useTime must parse as an
        // integer whenever remoteInet is null, or parseInt throws.
        if (remoteInet != null) {
            for (InetAddress ip : remoteInet) {
                remoteIpList.add(ip.getHostAddress());
            }
        } else if (Integer.parseInt(remoteUsedTime) > 10000) {
            // The lookup took too long without a result: try once more
            domainIp = NetUtil.getDomainIp(domain);
            remoteUsedTime = (String) domainIp.get("useTime");
            remoteInet = (InetAddress[]) domainIp.get("remoteInet");
            if (remoteInet != null) {
                for (InetAddress ip : remoteInet) {
                    remoteIpList.add(ip.getHostAddress());
                }
            }
        }

        // After a retry these hold the second lookup's results.
        this.remoteInet = remoteInet;
        this.remoteIpList = remoteIpList;
        this.remoteUsedTime = remoteUsedTime;
    }

    public String getDomain() {
        return domain;
    }

    public String getRemoteUsedTime() {
        return remoteUsedTime;
    }

    public InetAddress[] getRemoteInet() {
        return remoteInet;
    }

    public List<String> getRemoteIpList() {
        return remoteIpList;
    }

    public boolean isConnection() {
        return isConnection;
    }
}
