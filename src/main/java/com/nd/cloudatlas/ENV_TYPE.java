/*
 * Lists six server environments, each with a numeric code from 1 to 6, a collector host, a config
 * host, a second host stored as vTrackHost, a storage host and an upload service name.
 * PRESSUER_TEST supplies only a collector host and leaves the rest empty. Getters expose these
 * values, and setConfigHost changes the config host on the shared enum constant for the whole
 * process.
 */
package com.nd.cloudatlas;

public enum ENV_TYPE {
    /**
     * Arguments follow the six-parameter constructor: code, host, configHost, vTrackHost, csHost,
     * uploadServiceName.
     */
    DEV(1, "http://collector-dev.example/",
            "http://config-pre1.example/","http://config-dev.example/",
            "http://storage-beta.example/", "dev_content_visual_tracking"),
    TEST(2, "http://collector-debug.example/",
            "http://config-pre1.example/","http://config-debug.example/",
            "http://storage-beta.example/", "qa_content_visual_tracking"),
    PRESSUER_TEST(3, "http://collector-qa.example/", "",
            "", "", ""),
    INTEGRATION(4, "http://collector-pre1.example/",
            "http://config-pre1.example/","http://config-pre2.example/",
            "http://storage-beta.example/", "prepub_content_visual_tracking"),
    FORMAL(5, "http://collector-prod.example/", "https://config-prod.example/",
            "https://config-prod.example/",
            "http://storage.example/", "pro_content_visual_tracking"),
    PRE_FORMAL(6, "http://collector-beta.example/",
            "https://config-beta.example/","https://config-beta.example/",
            "http://storage-beta.example/","preproduction_content_visual_tra");

    private String host;
    private int code;
    private String configHost;
    private String vTrackHost;
    private String csHost;
    private String uploadServiceName;

    ENV_TYPE(int code, String host, String configHost) {
        this.code = code;
        this.host = host;
        this.configHost = configHost;
    }

    ENV_TYPE(int code, String host, String configHost, String vTrackHost, String csHost,String uploadServiceName) {
        this.code = code;
        this.host = host;
        this.configHost = configHost;
        this.vTrackHost=vTrackHost;
        this.csHost=csHost;
        this.uploadServiceName=uploadServiceName;
    }

    public int getCode() {
        return code;
    }

    public String getHost() {
        return host;
    }

    public String getConfigHost() {
        return configHost;
    }

    /**
     * Enum constants are single shared instances, so this replaces the value for every later
     * caller of that constant until it is set again.
     */
    public void setConfigHost(String configHost) {
        this.configHost = configHost;
    }

    public String getVTrackHost() {
        return vTrackHost;
    }

    public String getCsHost() {
        return csHost;
    }

    public String getUploadServiceName() {
        return uploadServiceName;
    }
}
