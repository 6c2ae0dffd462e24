package com.nd.hy.android.error.log.model;

import java.io.Serializable;

/**
 * The app part of an uploaded error: name, version, package and the configured client id.
 */
public class AppMessage implements Serializable {
    public String appName;
    public String version;
    public String versionCode;
    public String packageName;
    public String clientId;
}
