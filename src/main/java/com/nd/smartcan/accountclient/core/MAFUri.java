package com.nd.smartcan.accountclient.core;

import com.nd.smartcan.accountclient.UCEnv;

import java.io.Serializable;

/**
 * This class is URLs' container.
 */
public final class MAFUri implements Serializable {
    
    private static final long serialVersionUID = 6066038404055442044L;

    private MAFUri() {}

    private static final String TAG = "MAFUri";

    /**
     * The setting "app.server.url" (the stand-in server), when set, replaces every environment's
     * address; it is given with a trailing slash like the others.
     */
    public static String serverUrlSetting() {
        String url = System.getProperty("app.server.url");
        if (url == null || url.length() == 0) {
            return null;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * UC restful API version
     */
    public static final String UC_VERSION = "v0.93/";

    /**
     * ## Get UC's address.
     *
     * @return UC address.
     */
    public static String getUcServerUrl() {
        // The no-argument form always resolves against UCEnv.Product, so callers that never pick
        // an environment get the production host.
        return getUcServerUrl(UCEnv.Product);
    }

    /**
     * ## Get UC's address.
     *
     * @param env
     *            Environment.
     * @return UC address.
     */
    public static String getUcServerUrl(UCEnv env) {
        String strUrl = serverUrlSetting();
        if (strUrl != null) {
            return strUrl;
        }
        // A null environment gets the same address as value 0 and as the default case, so an unset
        // environment never yields null.
        if (null == env) {
            // Every returned address ends with a slash, so a relative path such as UC_VERSION plus
            // a model name can be appended directly.
            strUrl = "https://account.example/";
            return strUrl;
        }

        // The switch keys on getValue(), not on the constant, so reordering UCEnv constants is
        // harmless as long as each keeps its numeric value; an unknown value falls back to the
        // production address.
        switch (env.getValue()) {
            case 0:
                strUrl = "https://account.example/";
                break;
            case 1:
                strUrl = "http://account-dev.example/";
                break;
            case 2:
                strUrl = "http://account-debug.example/";
                break;
            case 3:
                strUrl = "http://account-qa.example/";
                break;
            case 4:
                strUrl = "https://account-beta.example/";
                break;
            case 5:
                strUrl = "https://account-intl.example/";
                break;
            case 6:
                strUrl = "https://account-partner.example/";
                break;
            default:
                strUrl = "https://account.example/";
                break;
        }

        return strUrl;
    }

    /** CS session url API version */
    public static final String CS_VERSION = "v0.1/";

    /**
     * ## Get CS session's address.
     *
     * @return Session address.
     */
    public static String getCsSessionUrl() {
        return getCsSessionUrl(UCEnv.Product);
    }

    /**
     * ## Get CS session's address.
     *
     * @param env
     *            Environment.
     * @return Session address.
     */
    public static String getCsSessionUrl(UCEnv env) {
        String strUrl = serverUrlSetting();
        if (strUrl != null) {
            return strUrl;
        }
        // Null and unknown environments both fall back to the value 0 session address, matching
        // the UC rule above.
        if (null == env) {
            strUrl = "http://session.example/";
            return strUrl;
        }

        switch (env.getValue()) {
            case 0:
                strUrl = "http://session.example/";
                break;
            case 1:
                strUrl = "http://session-dev.example/";
                break;
            case 2:
                strUrl = "http://session-debug.example/";
                break;
            case 3:
                strUrl = "http://session-qa.example/";
                break;
            case 4:
                strUrl = "http://session-beta.example/";
                break;
            case 5:
                strUrl = "http://session-intl.example/";
                break;
            case 6:
                strUrl = "http://session-partner.example/";
                break;
            default:
                strUrl = "http://session.example/";
                break;
        }

        return strUrl;
    }

    /**
     * ## Get CS base address.
     *
     * @return CS base address.
     */
    public static String getCsBaseUrl() {
        return getCsBaseUrl(UCEnv.Product);
    }

    /**
     * ## Get CS base address.
     *
     * @param env
     *            Environment.
     * @return CS base address.
     */
    public static String getCsBaseUrl(UCEnv env) {
        String strUrl = serverUrlSetting();
        if (strUrl != null) {
            return strUrl;
        }
        // Same fallback rule as the other two lookups: null, 0 and any unlisted value share one
        // address.
        if (null == env) {
            strUrl = "http://content.example/";
            return strUrl;
        }

        switch (env.getValue()) {
            case 0:
                strUrl = "http://content.example/";
                break;
            case 1:
                strUrl = "http://content-dev.example/";
                break;
            case 2:
                strUrl = "http://content-debug.example/";
                break;
            case 3:
                strUrl = "http://content-qa.example/";
                break;
            case 4:
                strUrl = "http://content-beta.example/";
                break;
            case 5:
                strUrl = "http://content-intl.example/";
                break;
            case 6:
                strUrl = "http://content-partner.example/";
                break;
            default:
                strUrl = "http://content.example/";
                break;
        }

        return strUrl;
    }

    @Deprecated
    public static final String HTTP_CONFIG_KEY_BASE_URL = "UCBaseUrl";
    /**
     * Alias of the deprecated key, so both names resolve to the same "UCBaseUrl" config key and
     * can be used interchangeably.
     */
    public static final String HTTP_CONFIG_KEY_UC_BASE_URL = HTTP_CONFIG_KEY_BASE_URL;
    public static final String HTTP_CONFIG_KEY_UCTHIRDAUTH_BASE_URL = "UCThirdAuth";
    public static final String HTTP_CONFIG_KEY_CAPTCHA_BASE_URL = "CaptchaBaseUrl";
    /**
     * the config key of ContentService base url
     */
    public static final String HTTP_CONFIG_KEY_CS_BASE_URL = "ContentBaseUrl";
    /**
     * The config key of ContentService down base url
     */
    public static final String HTTP_CONFIG_KEY_CS_DOWN_BASE_URL = "ContentDownBaseUrl";
    /**
     * the config key of ContentService session url
     */
    public static final String HTTP_CONFIG_KEY_CS_SESSION_URL = "CSSessionUrl";
    /**
     * ## http config value base url.
     */
    @Deprecated
    public static final String HTTP_CONFIG_VALUE_BASE_URL = "${UCBaseUrl}";
    /**
     * Alias of the deprecated placeholder; getUCThirdAuthBaseUrl returns this value for platforms
     * in the old list.
     */
    public static final String HTTP_CONFIG_VALUE_UC_BASE_URL = HTTP_CONFIG_VALUE_BASE_URL;
    public static final String HTTP_CONFIG_VALUE_UCTHIRDAUTH_BASE_URL = "${UCThirdAuth}";
    public static final String HTTP_CONFIG_VALUE_CAPTCHA_BASE_URL = "${CaptchaBaseUrl}";
    /**
     * the config value of ContentService base url
     */
    public static final String HTTP_CONFIG_VALUE_CS_BASE_URL = "${ContentBaseUrl}";
    /**
     * the config value of ContentService down base url
     */
    public static final String HTTP_CONFIG_VALUE_CS_DOWN_BASE_URL = "${" + HTTP_CONFIG_KEY_CS_DOWN_BASE_URL + "}";
    /**
     * the config value of ContentService session url
     */
    public static final String HTTP_CONFIG_VALUE_CS_SESSION_URL = "${CSSessionUrl}";
    
    /**
     * the cs get public url
     */
    public static final String CS_GET_PRO_URL = "http://content-cdn.example/";

    /** ## UC related services. */

    // API: Model

    /** Model - User. */
    public static final String API_MODEL_USER = "users";
    /** Model - Token. */
    public static final String API_MODEL_TOKEN = "tokens";
    /** Model - SMS. */
    public static final String API_MODEL_SMS = "smses";
    /** Model - Server Time. */
    public static final String API_MODEL_SERVER_TIME = "server/time";
    /** Model - Third party token. */
    public static final String API_MODEL_THIRD_TOKENS = "third_tokens";

    /**
     * Each name is wrapped in commas so a lookup of ",name," matches whole entries only; "GUARD "
     * keeps its trailing space, so plain "GUARD" does not match.
     */
    @SuppressWarnings("nls")
    private static final String OLD_THIRDPLATS = ",qq,weixin,sinawb,nd99,facebook,twitter,dyejia,mmosite,zzwg"
            + ",question,gzjyc,google,nd99private,EDUYUNCN,EDUYUNFJ,LIUZHOU,GUANGDONG,nd99uni"
            + ",CHINAEDUYUN,LinYiYun,GUARD ,JYEOO,LINE,CROSSUC,NANCHANG,SHAOGUAN,EBOOK,DROPBOX,TONGZHOU,NEIQIU,";

    /**
     * 获取UC第三方登录的应用baseUrl。
     *
     * @param platform
     *            Third-party platform name.
     * @return The base url placeholder for the platform.
     */
    @SuppressWarnings("nls")
    public static String getUCThirdAuthBaseUrl(String platform) {
        // Platforms in the old list use the UC base url, all others the third-auth base url
        if (",qq,weixin,sinawb,nd99,facebook,twitter,dyejia,mmosite,zzwg,question,gzjyc,google,nd99private,EDUYUNCN,EDUYUNFJ,LIUZHOU,GUANGDONG,nd99uni,CHINAEDUYUN,LinYiYun,GUARD ,JYEOO,LINE,CROSSUC,NANCHANG,SHAOGUAN,EBOOK,DROPBOX,TONGZHOU,NEIQIU,"
                .contains("," + platform + ",")) {
            // Matching is case sensitive and exact, so "QQ" or a null platform (giving ",null,")
            // falls through to the third-auth placeholder.
            return MAFUri.HTTP_CONFIG_VALUE_UC_BASE_URL;
        }
        // Any platform outside the old list, including an empty string, uses the third-auth base
        // url.
        return MAFUri.HTTP_CONFIG_VALUE_UCTHIRDAUTH_BASE_URL;
    }

}
