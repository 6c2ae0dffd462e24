/*
 * Describes one recorded HTTP request: its target, method, outcome, size and duration, the device
 * and app context, and a timing breakdown, with Jackson annotations fixing the JSON key of each
 * field. Instances are built with either constructor and filled through setters, registered with
 * NetworkMonitorCellDao under the Long id, and turned into a NetworkMonitorReqBean by convert,
 * which also parses the headers text into a map.
 */
package com.nd.sdp.networkmonitor.greendao;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.sdp.networkmonitor.net.NetworkMonitorReqBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class NetworkMonitorCell {

    /**
     * Primary key used by deleteByKey in NetMonitorCache; JsonIgnore leaves it out of the Jackson
     * JSON, and convert copies it to the bean separately.
     */
    @JsonIgnore
    private Long id;

    /**
     * Can be null: CostDetailConvert, which converts lists of this type, writes null for an empty
     * list and reads null back as null.
     */
    @JsonProperty("cost_detail")
    private List<CostDetail> cost_detail;

    /**
     * A single object, unlike the two lists; CostTotalConvert converts this type and passes null
     * straight to Gson.
     */
    @JsonProperty("cost_total")
    private CostTotal cost_total;

    /**
     * NetworkInfoConvert converts this list type with the same null-for-empty rule as the cost
     * details.
     */
    @JsonProperty("network_info")
    private List<OperatorInfo> network_info;

    @JsonProperty("app_version")
    private String app_version;

    @JsonProperty("build_version")
    private String build_version;

    @JsonProperty("system_version")
    private String system_version;

    // 公有IP
    @JsonProperty("open_ip")
    private String open_ip;
    // 用户ID
    @JsonProperty("uid")
    private String uid;

    /**
     * Defaults to net for the no-argument constructor only; the full constructor overwrites it
     * with whatever is passed, including null.
     */
    @JsonProperty("type")
    private String type = "net";

    @JsonProperty("network_type")
    private String network_type;

    @JsonProperty("hostname")
    private String hostname;

    @JsonProperty("url")
    private String url;

    @JsonProperty("params")
    private String params;

    @JsonProperty("method")
    private String method;

    /**
     * NetMonitorCache filters on this equalling 200 when not querying all rows.
     */
    @JsonProperty("status_code")
    private int status_code;

    @JsonProperty("size")
    private long size;

    /**
     * Epoch milliseconds: clearOutOfDate compares it with System.currentTimeMillis minus eight
     * days, so another unit would break expiry.
     */
    @JsonProperty("timestamp")
    private long timestamp;

    @JsonProperty("elapsed")
    private long elapsed;

    /**
     * Starts as an empty list, but the full constructor and setStack can replace it with null.
     */
    @JsonProperty("stack")
    private List<String> stack = new ArrayList<>();

    /**
     * Header names and values as JSON object text, which convert parses into a map.
     */
    @JsonProperty("headers")
    private String headers;


    /**
     * Parameters follow a different order from the fields, with id last, so arguments must be
     * matched by name and not by field position.
     */
    public NetworkMonitorCell(String system_version, String app_version, String build_version,
            String open_ip, String uid, String type, String network_type, String hostname, String url,
            String params, String method, int status_code, long size, long timestamp, long elapsed,
            List<String> stack, String headers, List<OperatorInfo> network_info,
            CostTotal cost_total, List<CostDetail> cost_detail, Long id) {
        this.system_version = system_version;
        this.app_version = app_version;
        this.build_version = build_version;
        this.open_ip = open_ip;
        this.uid = uid;
        this.type = type;
        this.network_type = network_type;
        this.hostname = hostname;
        this.url = url;
        this.params = params;
        this.method = method;
        this.status_code = status_code;
        this.size = size;
        this.timestamp = timestamp;
        this.elapsed = elapsed;
        this.stack = stack;
        this.headers = headers;
        this.network_info = network_info;
        this.cost_total = cost_total;
        this.cost_detail = cost_detail;
        this.id = id;
    }

    /**
     * Leaves every field at its default: type is net, stack is empty, numbers are zero and the
     * rest null.
     */
    public NetworkMonitorCell() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public List<CostDetail> getCost_detail() {
        return cost_detail;
    }

    public void setCost_detail(List<CostDetail> cost_detail) {
        this.cost_detail = cost_detail;
    }

    public CostTotal getCost_total() {
        return cost_total;
    }

    public void setCost_total(CostTotal cost_total) {
        this.cost_total = cost_total;
    }

    public List<OperatorInfo> getNetwork_info() {
        return network_info;
    }

    public void setNetwork_info(List<OperatorInfo> network_info) {
        this.network_info = network_info;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public List<String> getStack() {
        return stack;
    }

    public void setStack(List<String> stack) {
        this.stack = stack;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBuild_version() {
        return build_version;
    }

    public void setBuild_version(String build_version) {
        this.build_version = build_version;
    }

    public String getOpen_ip() {
        return open_ip;
    }

    public void setOpen_ip(String open_ip) {
        this.open_ip = open_ip;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    /**
     * Copies each field to a new request bean, renaming open_ip to ip and turning the headers JSON
     * text into a map of strings.
     */
    public NetworkMonitorReqBean convert() {
        NetworkMonitorReqBean bean = new NetworkMonitorReqBean();
        bean.setApp_version(this.app_version);
        bean.setBuild_version(this.build_version);
        bean.setIp(this.open_ip);
        bean.setElapsed(this.elapsed);
        bean.setHostname(this.hostname);
        bean.setMethod(this.method);
        bean.setNetwork_type(this.network_type);
        bean.setParams(this.params);
        bean.setSize(this.size);
        bean.setStack(this.stack);
        bean.setStatus_code(this.status_code);
        bean.setSystem_version(this.system_version);
        bean.setTimestamp(this.timestamp);
        bean.setType(this.type);
        bean.setUid(this.uid);
        bean.setUrl(this.url);
        bean.setId(this.id);
        // Filled only from a parsed headers object, so it stays empty when parsing fails and the
        // bean never receives null headers.
        Map<String, String> headerMap = new HashMap<>();
        try {
            // A null headers string is parsed as an empty object; a malformed one throws
            // JSONException, which is caught, and the bean then gets an empty header map.
            JSONObject headerJson = new JSONObject(this.headers != null ? this.headers : "{}");
            Iterator<String> it = headerJson.keys();
            while(it.hasNext()){
                String key = it.next();
                headerMap.put(key, headerJson.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        bean.setHeaders(headerMap);
        bean.setNetwork_info(this.network_info);
        bean.setCost_total(this.cost_total);
        bean.setCost_detail(this.cost_detail);
        return bean;
    }
}
