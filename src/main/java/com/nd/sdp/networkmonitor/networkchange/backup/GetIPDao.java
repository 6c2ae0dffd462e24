/*
 * Fetches the caller's IP information with a plain GET to a fixed external URL. doNet ignores its
 * request argument.
 */
package com.nd.sdp.networkmonitor.networkchange.backup;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.torsavio.smartbaseutils.net.NetDao;

public class GetIPDao extends NetDao<GetIPResp, GetIPReq> {
    @Override
    protected GetIPResp doNet(GetIPReq data) throws MarsNetException {
        return get();
    }

    @Override
    protected String getResourceUri() {
        return "http://ip.taobao.com/service/getIpInfo.php?ip=myip";
    }
}
