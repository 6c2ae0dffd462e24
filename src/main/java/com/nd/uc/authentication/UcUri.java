/*
 * Constants for building UC REST paths: a ${UCBaseUrlV10} placeholder, a version segment and
 * module names. CurrentUser joins them with an id, for example placeholder + users + /42/mobile
 * gives ${UCBaseUrlV10}users/42/mobile.
 */
package com.nd.uc.authentication;

import java.io.Serializable;

/**
 * Android 统一账户对应的URI
 */
public final class UcUri implements Serializable {

    private static final long serialVersionUID = 6066038404055442044L;

    private static final String TAG = "UcUri";

    /**
     * 设置的配置文件中重定向到UC服务器地址
     */
    public static final String HTTP_CONFIG_KEY_UC_BASE_URL = "UCBaseUrlV10";

    /**
     * 重定向关键字${}
     */
    public static final String HTTP_CONFIG_VALUE_UC_BASE_URL = "${"
            + HTTP_CONFIG_KEY_UC_BASE_URL + "}";

    /**
     * UC 接口版本号
     */
    public static final String UC_VERSION = "v1.0/";

    /**
     * UC 登录模块
     */
    public static final String API_MODEL_TOKEN = "tokens";
    /**
     * UC 用户模块
     */
    public static final String API_MODEL_USER = "users";
    /**
     * UC 短信模块
     */
    public static final String API_MODEL_SMS = "smses";
    /**
     * UC 服务器时间模块
     */
    public static final String API_MODEL_SERVER_TIME = "server/time";

    private UcUri() {
    }

    /**
     * 获取UC 服务器地址
     */
    public static String getUcServerUrl() {
        // Returns a fixed string; it reads neither HTTP_CONFIG_KEY_UC_BASE_URL nor any
        // configuration.
        return "https://api.uc.example/";
    }
}
