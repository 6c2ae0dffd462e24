/*
 * Response type for the block-monitor request. Jackson skips unknown fields while reading it, and
 * @Keep keeps the class through code shrinking so it can still be deserialized.
 */
package com.nd.sdp.anrmonitor.dao;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nd.apm.collect.resp.CollectionResp;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class BlockMonitorResp extends CollectionResp {

    @JsonIgnoreProperties
    private BlockMonitorReq req;

    public BlockMonitorReq getReq() {
        return req;
    }

    public void setReq(BlockMonitorReq req) {
        this.req = req;
    }
}
