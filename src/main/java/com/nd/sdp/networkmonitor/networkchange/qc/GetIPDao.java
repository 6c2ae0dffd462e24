/*
 * Requests the device's IP from the configured APM server with a GET on the server host plus
 * "/api/ip". NetworkChangePresenter subscribes to its observable, and doNet ignores the request
 * argument.
 */
package com.nd.sdp.networkmonitor.networkchange.qc;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.BaseCollectRequest;

public class GetIPDao extends BaseCollectRequest<GetIPResp, GetIPReq> {


    public GetIPDao(Context context, PlutoApmConfig config) {
        super(context, config);
    }

    @Override
    protected String getResourceUri() {
        return config.getServerHost() + "/api/ip";
    }

    @Override
    protected GetIPResp doNet(GetIPReq data) throws MarsNetException {
        return get();
    }
}
