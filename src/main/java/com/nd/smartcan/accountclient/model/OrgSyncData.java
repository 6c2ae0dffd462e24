/*
 * JSON model of one organization sync record, with each field bound to a snake_case key through
 * @JsonProperty. There are no setters, so values come only from deserialization; the getters just
 * expose them.
 */
package com.nd.smartcan.accountclient.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OrgSyncData {

    @JsonProperty("node_dentry_id")
    private String nodeDentryId;

    /**
     * A boxed Long, so it stays null when the key is absent instead of defaulting to 0.
     */
    @JsonProperty("org_id")
    private Long orgId;

    @JsonProperty("service_name")
    private String serviceName;

    @JsonProperty("session_id")
    private String sessionId;

    /**
     * Kept as the raw string; no date deserializer is attached to this field.
     */
    @JsonProperty("update_time")
    private String updateTime;

    @JsonProperty("user_dentry_id")
    private String userDentryId;

    @JsonProperty("node_dentry_id")
    public String getNodeDentryId() {
        return nodeDentryId;
    }

    @JsonIgnore
    public Long getOrgId() {
        return orgId;
    }

    @JsonIgnore
    public String getServiceName() {
        return serviceName;
    }

    @JsonIgnore
    public String getSessionId() {
        return sessionId;
    }

    @JsonIgnore
    public String getUpdateTime() {
        return updateTime;
    }

    @JsonIgnore
    public String getUserDentryId() {
        return userDentryId;
    }

}
