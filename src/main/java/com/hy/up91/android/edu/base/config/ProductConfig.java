package com.hy.up91.android.edu.base.config;

/**
 * Product-line values of this app, copied into AppConfig by AppConfig.loadConstants. The server
 * addresses take the system property "app.server.url" when it is set (the stand-in server sets
 * it), so no test or run calls a real host.
 */
public final class ProductConfig {

    private ProductConfig() {
    }

    private static final String SERVER = server();

    private static String server() {
        String url = System.getProperty("app.server.url");
        if (url == null || url.length() == 0) {
            url = "http://127.0.0.1";
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** 产品线ID: "c" and the special id, parsed by AppConfig.getSpecialId. */
    public static final String productId = "c32";

    public static final String serverUrl = SERVER;
    public static final String apiHost = SERVER;
    public static final String uploadHost = SERVER + "/upload";
    public static final String logHost = SERVER + "/log";
    public static final String statHost = SERVER + "/stat";
    // the next names hold third-party account names and keys (see AppConfig's users)
    public static final String pingUrl = "";
    public static final String pushUrl = SERVER + "/push";
    /** the product's WeChat account name (the about page's row, the pay dialog's WeChat channel) */
    public static final String updateUrl = "beikao_wx";
    public static final String customerServiceUrl = SERVER + "/h5/customer-service";
    public static final String helpCenterUrl = SERVER + "/h5/help-center";
    public static final String supportUrl = "";
    public static final String helpUrl = SERVER + "/h5/help";
    public static final String termsUrl = SERVER + "/h5/terms";
    public static final String privacyUrl = "";
    public static final String aboutUrl = SERVER + "/h5/about";
    public static final String shareUrl = SERVER + "/h5/share";
    public static final Boolean isTrial = false;
    public static final String onlineParamUrl = SERVER + "/onlineparam/list";
    public static final String examTitle = "备考";
    public static final String examSubtitle = "题库练习";
    public static final String channelName = "official";
    public static final String appKey = "";
    /** ShareSDK's app key: a placeholder, ShareSDK being a stand-in here (stubs/cn/sharesdk). */
    public static final String shareSdkAppKey = "sharesdk-app-key-placeholder";
    public static final String ssoUrl = SERVER + "/sso";
    public static final String feedbackUrl = SERVER + "/feedback";
    public static final String reportUrl = SERVER + "/report";
    public static final Boolean isDebug = false;
    public static final Boolean isSpecialMode = true;
    public static final Boolean isOfflineEnabled = false;
    public static final Boolean isCacheEnabled = true;
    public static final String kePlatformId = "";
    public static final String apiVersion = "v1";
    public static final String appSecret = "";
    public static final String paymentUrl = SERVER + "/pay";
    public static final String vipUrl = SERVER + "/vip";
}
