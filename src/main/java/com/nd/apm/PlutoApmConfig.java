/*
 * Holds the monitoring SDK's settings, built through the nested builder, whose build fills blanks
 * before copying values into a new config. Most builder fields are static, so values set on any
 * builder instance, or filled in by build, carry over to every later builder and config. Only the
 * upload flag, debug flag and block threshold live per builder instance. The network switches and
 * the database limit are public fields and stay writable after building.
 */
package com.nd.apm;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.nd.apm.collect.HostResolver;

import java.util.UUID;

/**
 * Config options for Pluto SDK configuration
 */

@Keep
public class PlutoApmConfig {
    //服务器地址
    private String serverHost;
    /**
     * 自定义表示用户的uid，作为服务器识别上报的日志来自何处的唯一标识
     **/
    private String uid;
    /**
     * appID 与uid 唯一标识某条日志
     **/
    private String appID;
    /**
     * 是否要上传到基础服务器
     **/
    private boolean isMobileSync;
    /**
     * 是否打开调试模式
     **/
    private boolean debug;
    /**
     * 自定义域名解释器
     */
    private HostResolver dns = null;

    /**
     * block 阈值 默认时为5秒
     */
    private long blockThreshold = 5000l;

    //Network -> urlconnection监控开关
    public boolean urlConnectionEnable = true;
    //Network -> httpclient监控开关
    public boolean httpClientEnable = true;
    //Network -> ok网络库监控开关
    public boolean okHttpEnable = true;

    /**
     * Database execution limit in milliseconds, 500 by default and overwritten at build by the
     * builder's static value.
     */
    public long databaseExecuteLimitMillis = 500L;

    private PlutoApmConfig() {
    }

    /**
     * Only mobileSync and blockThreshold come from the builder instance; the rest are read from
     * the builder's static fields, so they hold the last value set through any builder.
     */
    private PlutoApmConfig(PlutoApmConfigBuilder builder) {
        uid = builder.uid;
        serverHost = builder.serverHost;
        appID = builder.appID;
        isMobileSync = builder.mobileSync;
        blockThreshold = builder.blockThreshold;
        urlConnectionEnable = PlutoApmConfigBuilder.urlConnectionEnable;
        httpClientEnable = PlutoApmConfigBuilder.httpClientEnable;
        okHttpEnable = PlutoApmConfigBuilder.okHttpEnable;
        databaseExecuteLimitMillis = PlutoApmConfigBuilder.databaseExecuteLimitMillis;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getAppID() {
        return appID;
    }

    public String getUid() {
        // A null uid reads as "", so callers always get a string.
        return TextUtils.isEmpty(uid) ? "" : uid;
    }

    public boolean isMobileSync() {
        return isMobileSync;
    }

    public boolean isDebug() {
        return debug;
    }

    public HostResolver getDns() {
        return dns;
    }

    public long getBlockThreshold() {
        return blockThreshold;
    }

    public boolean isUrlConnectionEnable() {
        return urlConnectionEnable;
    }

    public boolean isHttpClientEnable() {
        return httpClientEnable;
    }

    public boolean isOkHttpEnable() {
        return okHttpEnable;
    }

    public long getDatabaseExecuteLimitMillis() {
        return databaseExecuteLimitMillis;
    }

    /**
     * 配置是否为空
     */
    @JsonIgnoreProperties
    public boolean isEmpty() {
        // Emptiness depends on the server host alone; the log line appears only when ApmLogger's
        // switch is on.
        boolean isEmpty = TextUtils.isEmpty(serverHost);
        if (isEmpty) ApmLogger.logVerbose("PlutoApmConfig is incorrect");
        return isEmpty;
    }


    public static class PlutoApmConfigBuilder {
        private static String uid;
        private static String serverHost;
        private static String appID;
        private boolean mobileSync = false;
        private boolean debug = false;
        private long blockThreshold = 5000l;
        private static boolean urlConnectionEnable = true;
        private static boolean httpClientEnable = true;
        private static boolean okHttpEnable = true;
        /**
         * Public and static, so it can be set without a builder; build copies whatever value it
         * holds at that moment.
         */
        public static long databaseExecuteLimitMillis = 500L;
        public static boolean enabled = true;

        public PlutoApmConfigBuilder setUid(String uid) {
            // Writes the static field, so the value outlives this builder and applies to every
            // later build.
            PlutoApmConfigBuilder.uid = uid;
            return this;
        }

        public PlutoApmConfigBuilder setServerHost(String serverHost) {
            PlutoApmConfigBuilder.serverHost = serverHost;
            return this;
        }

        public PlutoApmConfigBuilder setMobileSync(boolean mobileSync) {
            this.mobileSync = mobileSync;
            return this;
        }

        /**
         * Missing host gets a fixed default (the stand-in's "/apm" when app.server.url is set) and
         * missing uid a random UUID; since these are written
         * back to static fields, later builds reuse the same generated uid.
         */
        public PlutoApmConfig build() {
            if (TextUtils.isEmpty(PlutoApmConfigBuilder.serverHost)) {
                // The stand-in server's APM endpoints when "app.server.url" is set, so no run
                // calls the built-in host.
                String server = System.getProperty("app.server.url");
                // Routed through setServerHost, so the chosen host is stored in the shared static
                // field and later builds keep it instead of reading the property again.
                setServerHost(!TextUtils.isEmpty(server) ? server + "/apm" : "https://qc-report.example/v1");
            }
            if (TextUtils.isEmpty(PlutoApmConfigBuilder.uid)) {
                PlutoApmConfigBuilder.uid = String.valueOf(UUID.randomUUID());
            }
            if (TextUtils.isEmpty(PlutoApmConfigBuilder.appID)) {
                // A missing app id becomes "", so getAppID does not return null after a build.
                PlutoApmConfigBuilder.appID = "";
            }
            return new PlutoApmConfig(this);
        }
    }

}
