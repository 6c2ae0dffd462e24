/*
 * Upload response that also holds dealData, the beans that were sent, which CollectNetworkDao sets
 * after the post.
 */
package com.nd.sdp.networkmonitor.net;

import com.nd.apm.collect.resp.CollectionResp;

import java.util.List;

public class CollectNetworkResp extends CollectionResp<NetworkMonitorReqBean> {
    private List<NetworkMonitorReqBean> dealData;

    public void setDealData(List<NetworkMonitorReqBean> dealData) {
        this.dealData = dealData;
    }

    public List<NetworkMonitorReqBean> getDealData() {
        return dealData;
    }

}
