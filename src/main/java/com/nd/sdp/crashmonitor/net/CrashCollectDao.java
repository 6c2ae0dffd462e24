/*
 * Sends a crash report to the collection service. The base request is given a CrashReportReq, and
 * doNet posts it to the crash endpoint under the configured server host, returning the parsed
 * CollectionResp.
 */
package com.nd.sdp.crashmonitor.net;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.BaseCollectRequest;
import com.nd.apm.collect.resp.CollectionResp;

public class CrashCollectDao extends BaseCollectRequest<CollectionResp, CrashReportReq> {

    public CrashCollectDao(Context context, PlutoApmConfig config) {
        super(context, config);
    }

    @Override
    protected String getResourceUri() {
        return config.getServerHost() + "/api/collect/crash";
    }

    @Override
    protected CollectionResp doNet(CrashReportReq req) throws MarsNetException {
        return post(req);
    }
}
