/*
 * Builds the request body for uploading cached network-monitor cells. The constructor converts
 * each cell into its bean form and stores the list under the JSON key "content", next to the
 * fields the base body adds. Unknown JSON properties are ignored when the body is read back.
 */
package com.nd.sdp.networkmonitor.net;

import android.content.Context;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.apm.PlutoApmConfig;
import com.nd.apm.collect.req.CollectBodyReq;
import com.nd.sdp.networkmonitor.greendao.NetworkMonitorCell;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class CollectNetworkReq extends CollectBodyReq {

    @JsonProperty("content")
    private List<NetworkMonitorReqBean> content;

    /**
     * The cell list must be non-null, because the for-each loop throws on null. Beans keep the
     * order of the cells, so an empty cell list gives an empty content list.
     */
    protected CollectNetworkReq(Context context, PlutoApmConfig config, List<NetworkMonitorCell> content) {
        super(context, config);
        List<NetworkMonitorReqBean> list = new ArrayList<>();
        for (NetworkMonitorCell networkMonitorCell : content) {
            NetworkMonitorReqBean bean = networkMonitorCell.convert();
            list.add(bean);
        }
        this.content = list;
    }

    /**
     * A public factory, since the constructor is protected. DataBundle builds one request per page
     * of cells.
     */
    public static CollectNetworkReq newInstance(Context context, PlutoApmConfig config, List<NetworkMonitorCell> content) {
        return new CollectNetworkReq(context, config, content);
    }

    public List<NetworkMonitorReqBean> getContent() {
        return content;
    }

    public void setContent(List<NetworkMonitorReqBean> content) {
        this.content = content;
    }
}
