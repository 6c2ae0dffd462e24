/*
 * Holds the push service settings an app supplies. A Builder collects them through chained
 * setters, and build copies them into a PushConfig. isEmpty then tells the starter whether the
 * required values are present. Values can be set only through the Builder, and the class itself
 * offers getters only.
 */
package com.nd.sdp.android.im.push;

import android.support.annotation.NonNull;
import android.text.TextUtils;

/**
 * 推送参数
 */
public class PushConfig {

    private String appid;
    private String appKey;
    private String pushServer; //推送上线服务
    private String xPushIP;
    private int xPushPort;

    /**
     * Resource id of the notification icon; it is 0 when the Builder never set it.
     */
    private int defaultPushIcon;

    /**
     * Copies each Builder field, so later changes to the Builder do not affect a config that has
     * already been built.
     */
    private PushConfig(Builder builder) {
        this.appid = builder.appid;
        this.appKey = builder.appKey;
        this.pushServer = builder.pushServer;
        this.xPushIP = builder.xPushIP;
        this.xPushPort = builder.xPushPort;
        this.defaultPushIcon = builder.defaultPushIcon;
    }

    /**
     * 参数是否有任意错误
     *
     * @return 有必填参数为空或端口无效时返回 true
     */
    public boolean isEmpty() {
        // appKey and defaultPushIcon are not checked, so a config without them still counts as
        // complete; a port that was never set stays 0 and fails the check.
        return TextUtils.isEmpty(appid) ||
                TextUtils.isEmpty(pushServer) ||
                TextUtils.isEmpty(xPushIP) ||
                xPushPort <= 0;
    }

    public static Builder newPushConfig() {
        return new Builder();
    }

    /**
     * 获取应用ID，应用唯一标识
     *
     * @return appid
     */
    public String getAppid() {
        return appid;
    }

    /**
     * 默认提示通知栏图标
     *
     * @return icon
     */
    public int getDefaultPushIcon() {
        return defaultPushIcon;
    }

    @NonNull
    @Override
    public String toString() {
        // Includes appKey alongside the connection values; defaultPushIcon is left out.
        return String.format("appid=%s,appkey=%s,pushServer=%s,xPushIP=%s,xPushPort=%d)",
                appid,
                appKey,
                pushServer,
                xPushIP,
                xPushPort
        );
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPushServer() {
        return pushServer;
    }

    public String getxPushIP() {
        return xPushIP;
    }

    public int getxPushPort() {
        return xPushPort;
    }

    public static final class Builder {

        private String appid;
        private String appKey;
        private String pushServer;
        private String xPushIP;
        private int xPushPort;
        private int defaultPushIcon;

        /**
         * Private, so instances come only from newPushConfig.
         */
        private Builder() {
        }

        /**
         * Does no validation; callers check isEmpty on the result.
         */
        public PushConfig build() {
            return new PushConfig(this);
        }

        public Builder appid(String appid) {
            this.appid = appid;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder pushServer(String pushServer) {
            this.pushServer = pushServer;
            return this;
        }

        public Builder xPushIP(String xPushIP) {
            this.xPushIP = xPushIP;
            return this;
        }

        public Builder xPushPort(int xPushPort) {
            this.xPushPort = xPushPort;
            return this;
        }

        public Builder defaultPushIcon(int defaultPushIcon) {
            this.defaultPushIcon = defaultPushIcon;
            return this;
        }

    }
}
