/*
 * Carries one request record as plain fields with getters and setters, and holds no logic. Jackson
 * maps each field to the JSON key named in its @JsonProperty. id is marked @JsonIgnore, so it
 * stays on the Java side and never appears in the JSON. @Keep keeps the class from being removed
 * or renamed by code shrinking, so reflective serialization still finds its members.
 */
package com.nd.sdp.networkmonitor.net;

import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.sdp.networkmonitor.greendao.CostDetail;
import com.nd.sdp.networkmonitor.greendao.CostTotal;
import com.nd.sdp.networkmonitor.greendao.OperatorInfo;

import java.util.List;
import java.util.Map;

/**
 * One recorded request as the collect upload sends it (built by NetworkMonitorCell.convert); the
 * local row id goes along only to delete the row after the upload.
 */
@Keep
public class NetworkMonitorReqBean {

    /**
     * Boxed Long, so it can be null for a record that has no row yet.
     */
    @JsonIgnore
    private Long id;
    @JsonProperty("app_version")
    private String app_version;
    @JsonProperty("build_version")
    private String build_version;
    @JsonProperty("system_version")
    private String system_version;
    @JsonProperty("ip")
    private String ip;
    @JsonProperty("uid")
    private String uid;
    @JsonProperty("type")
    private String type;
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
     * Primitive int, so it holds 0 until set and can never be null, unlike the String and object
     * fields.
     */
    @JsonProperty("status_code")
    private int status_code;
    /**
     * size, timestamp and elapsed are primitive longs that default to 0 when the builder of this
     * bean leaves them unset.
     */
    @JsonProperty("size")
    private long size;
    @JsonProperty("timestamp")
    private long timestamp;
    @JsonProperty("elapsed")
    private long elapsed;
    /**
     * Serialized as a JSON array of strings, in list order.
     */
    @JsonProperty("stack")
    private List<String> stack;
    /**
     * Serialized as a JSON object whose keys and values are the header names and values as
     * strings.
     */
    @JsonProperty("headers")
    private Map<String, String> headers;
    /**
     * A list of OperatorInfo objects, each serialized with its own Jackson mapping.
     */
    @JsonProperty("network_info")
    private List<OperatorInfo> network_info;
    /**
     * A single nested object, unlike cost_detail, which is a list.
     */
    @JsonProperty("cost_total")
    private CostTotal cost_total;
    @JsonProperty("cost_detail")
    private List<CostDetail> cost_detail;

    /**
     * The getter and setter of id are plain accessors, so the row id stays reachable after the
     * bean is serialized.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getBuild_version() {
        return build_version;
    }

    public void setBuild_version(String build_version) {
        this.build_version = build_version;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public void setNetwork_type(String network_type) {
        this.network_type = network_type;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public List<String> getStack() {
        return stack;
    }

    public void setStack(List<String> stack) {
        this.stack = stack;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public List<OperatorInfo> getNetwork_info() {
        return network_info;
    }

    public void setNetwork_info(List<OperatorInfo> network_info) {
        this.network_info = network_info;
    }

    public CostTotal getCost_total() {
        return cost_total;
    }

    public void setCost_total(CostTotal cost_total) {
        this.cost_total = cost_total;
    }

    public List<CostDetail> getCost_detail() {
        return cost_detail;
    }

    public void setCost_detail(List<CostDetail> cost_detail) {
        this.cost_detail = cost_detail;
    }

}
