/*
 * Plain settings object for the error log, exposed through getters only. Jackson binds uploadUrl,
 * uploadStrategy and clientId by their annotated JSON keys, while appId, appSecret and enabled
 * carry no annotation and have no setter here.
 */
package com.nd.hy.android.error.log.config;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ErrorLogConfig {

    @JsonProperty("uploadUrl")
    private String uploadUrl;

    @JsonProperty("uploadStrategy")
    private int uploadStrategy;

    @JsonProperty("clientId")
    private String clientId;

    private String appId;
    private String appSecret;

    private boolean enabled;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public int getUploadStrategy() {
        return uploadStrategy;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
