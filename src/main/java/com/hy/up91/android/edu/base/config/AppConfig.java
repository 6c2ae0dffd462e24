/*
 * Holds the app-wide settings as static fields. init fills them from BuildConfig, StorageConfig
 * and ProductConfig, builds the app and data directories, and passes the results to SessionInfo,
 * BaseConfig and the AssistSession singleton. Callers must run init before reading any field:
 * until loadConstants runs, reference fields are null and int fields are zero. The special ID is
 * computed lazily by getSpecialId and kept in step with productId by setSpecialId, which also
 * swaps in fixed exam titles in demo mode or for ID 17.
 */
package com.hy.up91.android.edu.base.config;

import android.text.TextUtils;

import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.select.special.SimpleSpecial;
import com.nd.hy.android.hermes.assist.AssistSession;

import java.io.File;

public class AppConfig {
    /**
     * 是否 demo 模式
     */
    public static Boolean isDemoMode;
    /**
     * app - server端地址
     */
    public static String serverUrl;
    /**
     * app - api端地址
     */
    public static String apiHost;
    /**
     * app - upload公共上传文件地址
     */
    public static String uploadHost;
    /**
     * app - log端地址
     */
    public static String logHost;
    /**
     * app - stat端地址
     */
    public static String statHost;
    /**
     * app - ping端服务地址
     */
    public static String pingUrl;
    /**
     * app - push端服务地址
     */
    public static String pushUrl;
    /**
     * app - 升级服务地址
     */
    public static String updateUrl;
    /**
     * app - 联系客服地址
     */
    public static String customerServiceUrl;
    /**
     * app - 帮助中心地址
     */
    public static String helpCenterUrl;
    /**
     * app - 投诉与建议地址
     */
    public static String supportUrl;
    /**
     * app - 帮助地址
     */
    public static String helpUrl;
    /**
     * app - 条款地址
     */
    public static String termsUrl;
    /**
     * app - 隐私地址
     */
    public static String privacyUrl;
    /**
     * app about
     */
    public static String aboutUrl;
    /**
     * app - 渠道
     */
    public static String appChannel;
    /**
     * app - shareUrl
     */
    public static String shareUrl;
    /**
     * 是否试听
     */
    public static Boolean isTrial;
    /**
     * app - 在线配置参数接口地址
     */
    public static String onlineParamUrl;
    /**
     * app - 考试名称
     */
    public static String examTitle;
    /**
     * app - 考试副名称
     */
    public static String examSubtitle;
    /**
     * app - channelName
     */
    public static String channelName;
    /**
     * app - appKey
     */
    public static String appKey;
    /**
     * sso 地址
     */
    public static String ssoUrl;
    /**
     * 反馈地址
     */
    public static String feedbackUrl;
    /**
     * 反馈
     */
    public static String reportUrl;
    /**
     * 是否调试
     */
    public static Boolean isDebug;
    /**
     * 是否是专项模式
     */
    public static Boolean isSpecialMode;
    /**
     * 是否离线练习
     */
    public static Boolean isOfflineEnabled;
    /**
     * 是否缓存练习
     */
    public static Boolean isCacheEnabled;
    /**
     * ke - ke平台身份ID
     */
    public static String kePlatformId;
    /**
     * ke - ke平台api版本
     */
    public static String apiVersion;
    /**
     * Copied from ProductConfig in loadConstants; unlike accessToken it is public and read
     * directly rather than through a getter.
     */
    public static String appSecret;
    /**
     * 支付地址
     */
    public static String paymentUrl;
    /**
     * vip地址
     */
    public static String vipUrl;
    /**
     * 初始化主要目录
     */
    public static String rootDir;
    /**
     * Base of dataDir in initPaths, while rootDir is the base of appDir; both come from
     * StorageConfig.
     */
    public static String storageDir;
    public static String dataDir;

    /**
     * sdk目录
     */
    public static String sdkDir;

    /**
     * Assigned twice in loadConstants from the same BuildConfig field; initPaths joins it to
     * rootDir to form appDir.
     */
    public static String appDirName;
    public static String dataDirName;
    public static String logDir;
    public static String tempDir;

    public static String downloadDir;

    public static String imageDir;

    public static int appId;
    public static String appType;
    public static String appName;
    /**
     * Read only through getAccessToken, which turns an empty value into null.
     */
    private static String accessToken;
    public static String appVariant;
    public static String appFlavor;
    public static String packageName;
    public static String assistantId;
    public static String cacheDirName;
    public static String forgetPasswordUrl;

    public static String defaultSuffix;
    public static String productId;
    public static String appDir;
    public static String keWebsite;

    /**
     * Order matters. loadConstants must run before initPaths, because initPaths joins the
     * directories and names it copies. Both must finish before the AssistSession calls, which read
     * isDemoMode, assistantId, appName, isSpecialMode and the special ID.
     */
    public static void init() {
        loadConstants();
        initPaths();

        // Falls back to "c32" when ProductConfig gives no product ID, so getSpecialId's
        // non-special branch has a number after the first character: "c32" gives 32.
        if (TextUtils.isEmpty(productId)) {
            productId = "c32";
        }

        AssistSession.getInstance().setInitialized(isDemoMode);
        // getSpecialId may call loadCurrentSpecial and so setSpecialId, which can rewrite
        // productId and the exam titles. That is why this runs after the product ID fallback.
        AssistSession.getInstance().setStatus(getSpecialId());
        AssistSession.getInstance().setAssistantId(assistantId);
        AssistSession.getInstance().setAssistantName(appName);
        AssistSession.getInstance().setEnabled(isSpecialMode);
    }

    /**
     * Copies values without checks, so a null from a source class stays null here.
     */
    public static void loadConstants() {
        appDirName = BuildConfig.appDirName;
        dataDirName = BuildConfig.dataDirName;
        assistantId = BuildConfig.assistantId;


        //----------------------------------初始化BuildConfig基本配置参数-----------------------------------//
        appId = BuildConfig.appId;
        appType = BuildConfig.appType;                   //应用类型
        appName = BuildConfig.appName;                   //应用名称
        appChannel = BuildConfig.appChannel;                 //应用渠道ID
        accessToken = BuildConfig.accessToken;                //应用密钥
        appDirName = BuildConfig.appDirName;               //应用目录
        appVariant = BuildConfig.appVariant;                 //应用资源
        appFlavor = BuildConfig.appFlavor;                  //应用源流
        packageName = BuildConfig.packageName;              //应用包名
        assistantId = BuildConfig.assistantId;                //应用的id
        forgetPasswordUrl = "http://account.example/h5/forget-password.html?app_id=YOUR_APP_ID";
        defaultSuffix = "";


        //----------------------------------初始化目录-----------------------------------//
        rootDir = StorageConfig.rootDir;
        storageDir = StorageConfig.storageDir;
        cacheDirName = StorageConfig.cacheDirName;
        tempDir = StorageConfig.tempDir;
        downloadDir = StorageConfig.downloadDir;
        imageDir = StorageConfig.imageDir;
        sdkDir = StorageConfig.sdkDir;
        logDir = StorageConfig.logDir;

        //----------------------------------初始化产品线ID、Demo模式、服务器地址、秘钥-----------------------------------//
        productId = ProductConfig.productId;   //产品线ID、预设一个值
        // Demo mode is read from StorageConfig, not ProductConfig like the other product values.
        isDemoMode = StorageConfig.isDemoMode;
        serverUrl = ProductConfig.serverUrl;// app - server端地址
        apiHost = ProductConfig.apiHost;// app - api端地址
        uploadHost = ProductConfig.uploadHost;// app - upload公共上传文件地址
        logHost = ProductConfig.logHost;// app - log端地址
        statHost = ProductConfig.statHost;// app - stat端地址
        pingUrl = ProductConfig.pingUrl;// app - ping端服务地址
        pushUrl = ProductConfig.pushUrl; // app - push端服务地址
        updateUrl = ProductConfig.updateUrl;// app - 升级服务地址
        customerServiceUrl = ProductConfig.customerServiceUrl;// app - 联系客服地址
        helpCenterUrl = ProductConfig.helpCenterUrl;// app - 帮助中心地址
        supportUrl = ProductConfig.supportUrl;// app - 投诉与建议地址
        helpUrl = ProductConfig.helpUrl;// app - 帮助地址
        termsUrl = ProductConfig.termsUrl;// app - 条款地址
        privacyUrl = ProductConfig.privacyUrl;// app - 隐私地址
        aboutUrl = ProductConfig.aboutUrl;// app - about 地址
        shareUrl = ProductConfig.shareUrl;// app - shareUrl 地址
        isTrial = ProductConfig.isTrial;//是否试听
        onlineParamUrl = ProductConfig.onlineParamUrl;// app - 在线配置参数接口地址
        examTitle = ProductConfig.examTitle;
        examSubtitle = ProductConfig.examSubtitle;
        channelName = ProductConfig.channelName;
        appKey = ProductConfig.appKey;
        ssoUrl = ProductConfig.ssoUrl;
        feedbackUrl = ProductConfig.feedbackUrl;
        reportUrl = ProductConfig.reportUrl;
        isDebug = ProductConfig.isDebug;
        isSpecialMode = ProductConfig.isSpecialMode;
        isOfflineEnabled = ProductConfig.isOfflineEnabled;
        isCacheEnabled = ProductConfig.isCacheEnabled;
        kePlatformId = ProductConfig.kePlatformId;
        apiVersion = ProductConfig.apiVersion;
        appSecret = ProductConfig.appSecret;
        paymentUrl = ProductConfig.paymentUrl;
        vipUrl = ProductConfig.vipUrl;

        // Fixed here rather than read from ProductConfig; initPaths passes it to BaseConfig.
        keWebsite = "http://course.example";
    }

    /**
     * Zero means not yet computed. getSpecialId fills it once and setSpecialId replaces it.
     */
    private static int specialId;

    /**
     * In special mode the ID comes from SpecialRecord's current special; if none is recorded,
     * specialId stays 0 and the lookup repeats on the next call. Otherwise the first character of
     * productId is dropped and the rest parsed, e.g. "c32" gives 32; a non-numeric remainder makes
     * parseInt throw NumberFormatException.
     */
    public static int getSpecialId() {
        if (specialId == 0) {
            if (isSpecialMode)
                loadCurrentSpecial();
            else
                specialId = Integer.parseInt(productId.substring(1));
        }
        return specialId;
    }

    private static void initPaths() {
        // For example, rootDir "/sdcard/x" and appDirName "app" give "/sdcard/x/app" with
        // Android's "/" separator.
        appDir = rootDir + File.separator + appDirName;
        dataDir = storageDir + File.separator + dataDirName;

        // SessionInfo receives rootDir with a trailing separator, unlike appDir and dataDir.
        com.up91.android.exercise.session.SessionInfo.setSession(rootDir + File.separator, appName);

        com.nd.hy.android.hermes.assist.base.BaseConfig.init(
                appDir,
                dataDir,
                appName,
                kePlatformId,
                keWebsite,
                examTitle,
                examSubtitle,
                channelName,
                appKey,
                packageName,
                cacheDirName,
                isDemoMode
        );
        // the share sheet's settings: ShareSDK's key, the app's name and its subtitle as the texts
        com.nd.hy.android.hermes.assist.base.BaseConfig.shareKey = ProductConfig.shareSdkAppKey;
        com.nd.hy.android.hermes.assist.base.BaseConfig.shareTitle = appName;
        com.nd.hy.android.hermes.assist.base.BaseConfig.shareContent = examSubtitle;
    }

    /**
     * Maps an empty token to null, so callers need only a null check.
     */
    public static String getAccessToken() {
        return TextUtils.isEmpty(accessToken) ? null : accessToken;
    }

    /**
     * True once setSpecialId has rewritten productId as "p" plus an ID; the fallback "c32" gives
     * false.
     */
    public static boolean isPaperProduct() {
        return productId.startsWith("p");
    }

    /**
     * When no current special is recorded nothing changes, and specialId keeps its value.
     */
    public static void loadCurrentSpecial() {
        SimpleSpecial special = SpecialRecord.INSTANCE.getCurrentSpecial();
        if (special != null) {
            setSpecialId(special.getId());
        }
    }

    /**
     * Keeps specialId and productId in step: id 5 gives productId "p5", after which isPaperProduct
     * returns true.
     */
    public static void setSpecialId(int id) {
        specialId = id;
        productId = "p" + id;

        // For a non-zero id getSpecialId returns the value just stored, so the session gets the
        // new ID.
        AssistSession.getInstance().setStatus(getSpecialId());

        // Only the AppConfig title fields change here. The titles already passed to BaseConfig in
        // initPaths are not sent again.
        if (isDemoMode || id == 17) {
            applyDemoTitles();
        }
    }

    /**
     * Overwrites both exam title fields with fixed strings; they stay until loadConstants copies
     * the ProductConfig titles again.
     */
    public static void applyDemoTitles() {
        examTitle = "2018年初级会计考试密押题库";
        examSubtitle = "全网最新题库,70%命中率,限时5折";
    }
}
