package com.nd.hy.android.hermes.assist.base;

/**
 * Hosts and share texts the assist module and the app's services read. Every host takes the
 * system property "app.server.url" when it is set (the stand-in server sets it), so no run calls
 * the built-in hosts then.
 */
public class BaseConfig {
    private static final String SERVER = System.getProperty("app.server.url");

    private static String host(String builtIn, String path) {
        return SERVER != null && !SERVER.isEmpty() ? SERVER + path : builtIn;
    }

    public static boolean isBeta = false;
    public static long platCode = 1;

    /** The app's web site (course, pay and order pages). */
    public static String BASE_URL = host("https://www.demoapp.example", "/web");
    public static String WEB_URL = BASE_URL;
    public static String WEB_HOST = BASE_URL;
    public static String baseUrl = BASE_URL;
    public static String AGREEMENT_URL_FORMAT = BASE_URL + "/course/%s/agreement";

    /** Retrofit endpoint of the activity service. */
    public static String ENDPOINT = host("https://activity.demoapp.example", "/activity");
    /** Default domain for file downloads. */
    public static String apiBaseUrl = host("https://webapi.demoapp.example", "");
    /** The Java web API and the .NET open API hosts. */
    public static String javaHost = host("https://webapi.demoapp.example/v1", "/v1");
    public static String netHost = host("https://openapi.demoapp.example/v3", "/v3");

    /** Online param name that hides course sharing. */
    public static String SHARE_CONFIG = "share_config";
    public static String shareKey = "";
    public static String shareUrl = BASE_URL + "/download";
    public static String shareTitle = "";
    public static String shareContent = "";

    /** App paths and product values the app hands over at start (AppConfig.initPaths). */
    public static String appDir;
    public static String dataDir;
    public static String appName;
    public static String kePlatformId;
    public static String keWebsite;
    public static String examTitle;
    public static String examSubtitle;
    public static String channelName;
    public static String appKey;
    public static String packageName;
    public static String cacheDirName;
    public static Boolean isDemoMode;

    public static void init(String appDir, String dataDir, String appName, String kePlatformId,
                            String keWebsite, String examTitle, String examSubtitle,
                            String channelName, String appKey, String packageName,
                            String cacheDirName, Boolean isDemoMode) {
        BaseConfig.appDir = appDir;
        BaseConfig.dataDir = dataDir;
        BaseConfig.appName = appName;
        BaseConfig.kePlatformId = kePlatformId;
        BaseConfig.keWebsite = keWebsite;
        BaseConfig.examTitle = examTitle;
        BaseConfig.examSubtitle = examSubtitle;
        BaseConfig.channelName = channelName;
        BaseConfig.appKey = appKey;
        BaseConfig.packageName = packageName;
        BaseConfig.cacheDirName = cacheDirName;
        BaseConfig.isDemoMode = isDemoMode;
    }
}
