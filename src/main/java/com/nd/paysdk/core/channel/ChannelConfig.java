package com.nd.paysdk.core.channel;

/**
 * One entry of the pay channel configuration: the component (channel implementation) it is for
 * and that channel's settings.
 */
public class ChannelConfig {
    private String component;
    private String appId;

    public String getComponent() {
        return component;
    }

    public String getAppId() {
        return appId;
    }
}
