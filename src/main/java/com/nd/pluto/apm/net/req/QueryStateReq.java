/*
 * Request body for the state query, serialised by Jackson under the snake_case names given in
 * @JsonProperty. Device fields and SDK version fields are filled in when the object is built.
 * app_version, client_id and is_root stay unset until a caller sets them, which QueryStateFetcher
 * does from app info and a root check. ignoreUnknown lets the class be read from JSON that has
 * extra fields. @Keep stops code shrinking from stripping the class.
 */
package com.nd.pluto.apm.net.req;

import android.os.Build;
import android.support.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.pluto.apm.VersionInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class QueryStateReq {
    @JsonProperty("system_version")
    private String system_version = String.valueOf(Build.VERSION.SDK_INT);
    @JsonProperty("app_version")
    private String app_version;
    @JsonProperty("client_id")
    private String client_id;
    /**
     * A primitive, so it serialises as false when no caller sets it.
     */
    @JsonProperty("is_root")
    private boolean is_root;

    @JsonProperty("release_version")
    private String release_version = Build.VERSION.RELEASE;

    @JsonProperty("client_model")
    private String client_model = Build.MODEL;

    @JsonProperty("client_brand")
    private String client_brand = Build.BRAND;

    @JsonProperty("apm_sdk_version")
    private long apm_sdk_version = VersionInfo.getTimestamp();

    @JsonProperty("apm_sdk_version_name")
    private String apm_sdk_version_name = VersionInfo.getVersion();

    public String getClient_model() {
        return client_model;
    }

    public void setClient_model(String client_model) {
        this.client_model = client_model;
    }

    public String getSystem_version() {
        return system_version;
    }

    public void setSystem_version(String system_version) {
        this.system_version = system_version;
    }

    public String getClient_brand() {
        return client_brand;
    }

    public void setClient_brand(String client_brand) {
        this.client_brand = client_brand;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public boolean isIs_root() {
        return is_root;
    }

    public void setIs_root(boolean is_root) {
        this.is_root = is_root;
    }

    public long getApm_sdk_version() {
        return apm_sdk_version;
    }

    public void setApm_sdk_version(long apm_sdk_version) {
        this.apm_sdk_version = apm_sdk_version;
    }

    public String getApm_sdk_version_name() {
        return apm_sdk_version_name;
    }

    public void setApm_sdk_version_name(String apm_sdk_version_name) {
        this.apm_sdk_version_name = apm_sdk_version_name;
    }
}
