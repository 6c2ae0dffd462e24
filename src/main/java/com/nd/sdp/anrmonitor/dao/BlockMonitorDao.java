/*
 * Network request that takes a BlockMonitorReq and yields a BlockMonitorResp. doNet hands the
 * request straight to the inherited post call, which may throw MarsNetException.
 */
package com.nd.sdp.anrmonitor.dao;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.CollectNetRequest;

public class BlockMonitorDao extends CollectNetRequest<BlockMonitorResp,BlockMonitorReq> {

    public BlockMonitorDao(Context context, PlutoApmConfig bridge) {
        super(context, bridge);
    }


    @Override
    protected BlockMonitorResp doNet(BlockMonitorReq blockMonitorReq) throws MarsNetException {
        return post(blockMonitorReq);
    }
}
