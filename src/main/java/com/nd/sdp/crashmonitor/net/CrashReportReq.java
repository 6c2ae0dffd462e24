/*
 * Wraps a single crash bean into a request body. The constructor creates the content list and adds
 * the given bean, so each request carries one crash entry under the "content" key.
 */
package com.nd.sdp.crashmonitor.net;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.req.CollectBodyReq;

import java.util.ArrayList;
import java.util.List;

public class CrashReportReq extends CollectBodyReq {

    @JsonProperty(value = "content")
    private List<CrashReportBean> content;  // 数组

    public CrashReportReq(Context context, PlutoApmConfig config, CrashReportBean bean) {
        super(context, config);
        if (content == null){
            content = new ArrayList<>();
        }
        content.add(bean);
    }
}
