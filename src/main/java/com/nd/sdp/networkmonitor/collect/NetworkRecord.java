/*
 * Gathers what is known about one monitored HTTP call: start, end and fail times, request details,
 * byte counts, stack lines and a list of per-attempt phase timings. The constructor puts one
 * NetworkRecordIndex in the list and nothing removes one, so getFirstIndex and getLastIndex always
 * have an entry. newIndex appends only once the last entry has a request start. getElapsed adds up
 * the timings of the entries, while toString reports callEnd minus callStart with each entry's
 * JSON.
 */
package com.nd.sdp.networkmonitor.collect;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsavio.smartbaseutils.utils.CollectionUtils2;
import com.nd.sdp.networkmonitor.ApmHttpNetworkMonitorPlugin;

import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkRecord {

    /**
     * -1 means not yet set; isFinish counts only a positive end or fail time as finished.
     */
    private long callStart = -1;
    private long callEnd = -1;
    private long callFail = -1;

    private long timestamp;
    private String network_type;
    /**
     * 请求域名
     */
    private String hostname;
    /**
     * 请求网址
     */
    private String url;

    private String params;
    /**
     * 请求方式：[GET,POST]
     */
    private String method;
    /**
     * 请求头
     */
    private JSONObject headers;
    /**
     * 接口返回状态码
     */
    private int status_code = 1000;
    /**
     * 上传数据流量大小，单位：B
     */
    private long sendSize;
    /**
     * 下载数据流量大小，单位：B
     */
    private long rcvSize;
    /**
     * 执行栈堆信息
     */
    private List<String> stack = new ArrayList<>();

    /**
     * Both are taken when the record is built; openIP can be replaced later through setOpenIP.
     */
    private long createTime = System.currentTimeMillis();
    private String openIP = ApmHttpNetworkMonitorPlugin.getOpenIP();

    private List<NetworkRecordIndex> indexList = new ArrayList<>();

    public NetworkRecord() {
        indexList.add(new NetworkRecordIndex());
    }

    public boolean isFinish() {
        return callEnd > 0 || callFail > 0;
    }

    public void setCallStart(long callStart) {
        this.callStart = callStart;
    }

    public void setCallEnd(long callEnd) {
        this.callEnd = callEnd;
    }

    public void setCallFail(long callFail) {
        this.callFail = callFail;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setUrl(String url) {
        // Only the first non-empty URL is kept. For example, setUrl("a") followed by setUrl("b")
        // leaves "a".
        if (TextUtils.isEmpty(this.url)) {
            this.url = url;
        }
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setMethod(String method) {
        this.method = method;
    }


    public void setHeaders(JSONObject headers) {
        this.headers = headers;
    }

    public void addHeader(String name, String value) {
        // The header object is created on first use. If put throws, the trace is printed and that
        // header is dropped.
        if (this.headers == null) {
            this.headers = new JSONObject();
        }
        try {
            this.headers.put(name, value);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public List<NetworkRecordIndex> getIndexList() {
        // Callers get a read-only list, so they cannot change the timing list through it.
        return Util.immutableList(indexList);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public String getHostname() {
        return hostname;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getHeaders() {
        // Gives an empty string, not null, when no header was ever set.
        return headers != null ? headers.toString() : "";
    }

    public int getStatus_code() {
        return status_code;
    }

    public long getSendSize() {
        return sendSize;
    }

    public void setSendSize(long sendSize) {
        // Zero is stored as 1 so that isSent reports true once a send has been recorded. For
        // example, setSendSize(0) makes isSent() true. Negative values are stored unchanged.
        if (sendSize == 0) {
            this.sendSize = 1;
        } else {
            this.sendSize = sendSize;
        }
    }

    public long getRcvSize() {
        return rcvSize;
    }

    /**
     * 请求已经结束后不再更新下载数据流量大小
     */
    public void setRcvSize(long size) {
        // Once callEnd or callFail is positive, later size updates are ignored.
        if (!isFinish()) {
            this.rcvSize = size;
        }
    }

    public List<String> getStack() {
        return stack;
    }

    public long getElapsed() {
        if (CollectionUtils2.isEmpty(indexList)) {
            long endTime = callEnd > 0 ? callEnd : callFail;
            return endTime - callStart;
        } else {
            long parent = 0;
            for (NetworkRecordIndex index : Util.immutableList(indexList)) {
                if (index == null) continue;
                parent += index.getAllElapsed();
            }
            return parent;
        }
    }

    public void addStack(List<String> list) {
        if (this.stack == null) {
            this.stack = new ArrayList<>();
        }
        if (list != null) {
            this.stack.addAll(list);
        }
    }

    public void addStack(String text) {
        if (this.stack == null) {
            this.stack = new ArrayList<>();
        }
        if (!TextUtils.isEmpty(text)) {
            this.stack.add(text);
        }
    }

    /**
     * 第一次请求计时
     */
    public NetworkRecordIndex getFirstIndex() {
        return indexList.get(0);
    }

    public void newIndex() {
        // An entry whose request never started is reused rather than followed by another, so at
        // most one unstarted entry sits at the end.
        if (!getLastIndex().isEmpty()) {
            this.indexList.add(new NetworkRecordIndex());
        }
    }

    /**
     * 上一次请求计时
     */
    public NetworkRecordIndex getLastIndex() {
        int size = indexList.size();
        return indexList.get(size - 1);
    }

    public boolean isSent() {
        return sendSize > 0;
    }

    /**
     * @return 返回请求是否出错（status_code大于等于400或者请求被中断）
     */
    public boolean isError() {
        // 1000 is the initial status, so a record that never got a status counts as an error.
        return status_code >= 400 || status_code == 1000;
    }

    public String getOpenIP() {
        return openIP;
    }

    public void setOpenIP(String openIP) {
        this.openIP = openIP;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses only callEnd. For example, a call that started at 1000 and only failed leaves
            // callEnd at -1, giving -1001.
            jsonObject.put("cost", callEnd - callStart);
            JSONArray jsonArray = new JSONArray();
            for (NetworkRecordIndex index : indexList) {
                jsonArray.put(index.toJson());
                jsonObject.put("child", jsonArray);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject.toString();
    }
}
