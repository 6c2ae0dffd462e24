/*
 * Holds one service configuration as a Jackson data-binding bean. Each private field carries a
 * JsonProperty whose key comes from a KEY_ constant, so Jackson reads and writes the fields under
 * those keys. Scalars are plain values, while bucketName, strategies and router are raw Maps that
 * take whatever JSON object arrives. The class has no logic beyond getters and setters, and
 * nothing checks the values.
 */
package com.nd.smartcan.content.obj.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class ServiceConfig {
    /**
     * JSON key names. Most are snake_case, but ployId and bucketName are camelCase, so incoming
     * JSON must use exactly these spellings to bind.
     */
    private static final String KEY_SERVICE_ID = "service_id";
    private static final String KEY_ENV = "env";
    private static final String KEY_DEVELOPER_UID = "developer_uid";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_HOST = "host";
    private static final String KEY_NAME = "name";
    private static final String KEY_PLOYID = "ployId";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_BUCKETNAME = "bucketName";
    private static final String KEY_DIRECT = "direct";
    private static final String KEY_INFO = "info";
    private static final String KEY_STRATEGIES = "strategies";
    private static final String KEY_ROUTER = "router";
    private static final String KEY_CREATE_AT = "create_at";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    @JsonProperty(KEY_SERVICE_ID)
    private String service_id;
    /**
     * env, direct, developer_uid, create_at and expires_time are primitives, so a key missing from
     * the JSON leaves them at 0 rather than null, and a JSON null cannot be told apart from
     * absence.
     */
    @JsonProperty(KEY_ENV)
    private int env;
    @JsonProperty(KEY_DEVELOPER_UID)
    private long developer_uid;
    @JsonProperty(KEY_DOMAIN)
    private String domain;
    @JsonProperty(KEY_HOST)
    private String host;
    @JsonProperty(KEY_NAME)
    private String name;
    @JsonProperty(KEY_PLOYID)
    private String ployId;
    @JsonProperty(KEY_PLATFORM)
    private String platform;
    /**
     * A raw Map, so Jackson fills it with its default untyped values (strings, numbers, booleans,
     * lists and nested maps), and users must cast entries themselves; a missing key leaves the
     * field null. strategies and router behave the same way.
     */
    @JsonProperty(KEY_BUCKETNAME)
    private Map bucketName;
    @JsonProperty(KEY_DIRECT)
    private int direct;
    @JsonProperty(KEY_INFO)
    private String info;
    @JsonProperty(KEY_STRATEGIES)
    private Map strategies;
    @JsonProperty(KEY_ROUTER)
    private Map router;
    /**
     * create_at and expires_time are stored exactly as received; this class applies no unit
     * conversion and no expiry check.
     */
    @JsonProperty(KEY_CREATE_AT)
    private long create_at;
    @JsonProperty(KEY_EXPIRES_TIME)
    private long expires_time;

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public int getEnv() {
        return env;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public long getDeveloper_uid() {
        return developer_uid;
    }

    public void setDeveloper_uid(long developer_uid) {
        this.developer_uid = developer_uid;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPloyId() {
        return ployId;
    }

    public void setPloyId(String ployId) {
        this.ployId = ployId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Returns the stored map itself, not a copy, so changes a caller makes to it appear in this
     * config. getStrategies and getRouter behave the same way.
     */
    public Map getBucketName() {
        return bucketName;
    }

    /**
     * Keeps the given reference, so later changes to the caller's map show through here; null is
     * accepted.
     */
    public void setBucketName(Map bucketName) {
        this.bucketName = bucketName;
    }

    public int getDirect() {
        return direct;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Map getStrategies() {
        return strategies;
    }

    public void setStrategies(Map strategies) {
        this.strategies = strategies;
    }

    public Map getRouter() {
        return router;
    }

    public void setRouter(Map router) {
        this.router = router;
    }

    public long getCreate_at() {
        return create_at;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public long getExpires_time() {
        return expires_time;
    }

    public void setExpires_time(long expires_time) {
        this.expires_time = expires_time;
    }
}
