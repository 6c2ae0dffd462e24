/*
 * Uploads a batch of network-monitor records through the inherited post call and attaches the
 * request's own record list to the response, so a caller can see which records that response
 * covers. doNet and doRequest run the same steps. doRequest is public, and DataBundle calls it
 * directly rather than going through doNet.
 */
package com.nd.sdp.networkmonitor.net;

import android.content.Context;

import com.torsavio.smartbaseutils.net.MarsNetException;
import com.nd.apm.ApmLogger;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.CollectNetRequest;

import java.util.List;

public class CollectNetworkDao extends CollectNetRequest<CollectNetworkResp, CollectNetworkReq> {

    public CollectNetworkDao(Context context, PlutoApmConfig config) {
        super(context, config);
    }

    @Override
    protected CollectNetworkResp doNet(CollectNetworkReq data) throws MarsNetException {
        List<NetworkMonitorReqBean> dealData = data.getContent();
        // A null or empty batch is only logged. The post still goes out, and dealData is set to
        // that same null or empty list.
        if (dealData == null || dealData.size() == 0) {
            ApmLogger.logVerbose("上传数据为空");
        }
        CollectNetworkResp resp = super.post(data);
        resp.setDealData(dealData);
        return resp;
    }

    /**
     * This mirrors doNet step for step. Any MarsNetException from post propagates to the caller
     * before dealData is set.
     */
    public CollectNetworkResp doRequest(CollectNetworkReq data) throws MarsNetException {
        List<NetworkMonitorReqBean> dealData = data.getContent();
        if (dealData == null || dealData.size() == 0) {
            ApmLogger.logVerbose("上传数据为空");
        }
        CollectNetworkResp resp = super.post(data);
        resp.setDealData(dealData);
        return resp;
    }
}
