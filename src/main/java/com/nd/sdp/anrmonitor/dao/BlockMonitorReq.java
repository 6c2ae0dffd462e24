/*
 * Request body for a block-monitor upload. The shared collect fields come from CollectBodyReq, and
 * the given BlockMonitorBean goes under the JSON key "content".
 */
package com.nd.sdp.anrmonitor.dao;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.req.CollectBodyReq;
import com.nd.sdp.anrmonitor.bean.BlockMonitorBean;

import java.util.ArrayList;
import java.util.List;

public class BlockMonitorReq extends CollectBodyReq {

    @JsonProperty("content")
    private List<BlockMonitorBean> content;

    public BlockMonitorReq(Context context, PlutoApmConfig bridge, BlockMonitorBean content) {
        super(context, bridge);
        // A list is built even for one bean, so "content" is always serialized as a one-element
        // array.
        this.content = new ArrayList<>();
        this.content.add(content);
    }
}
