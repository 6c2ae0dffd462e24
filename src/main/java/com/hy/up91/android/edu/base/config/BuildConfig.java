package com.hy.up91.android.edu.base.config;

/**
 * Build-time values of this app, copied into AppConfig by AppConfig.loadConstants.
 */
public final class BuildConfig {

    private BuildConfig() {
    }

    public static final int appId = 591;
    public static final String appType = "android";
    public static final String appName = "备考";
    public static final String appChannel = "official";
    public static final String accessToken = "";
    public static final String appDirName = "up591";
    public static final String dataDirName = "data";
    public static final String appVariant = "kf_9999";
    public static final String appFlavor = "beikao";
    public static final String packageName = "com.up591.android";
    public static final String assistantId = "kf_9999_1000";
}
