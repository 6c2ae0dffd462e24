package com.nd.smartcan.accountclient.utils;

import android.text.TextUtils;

/**
 * Realm 工具类
 */
public class RealmUtil {


    /**
     * 获取一个不会为空值的域（为空时会取默认的域）
     *
     * @param realm 传入的域
     * @return 返回一个非空（会取默认的域）的域 Domain
     */
    public static String defaultRealm(String realm) {
        if (TextUtils.isEmpty(realm)) {
            return "uc.sdp.nd";
        }
        return realm;
    }

    /**
     * 是否是默认的域
     *
     * @param realm 要判断的域字符串
     * @return 如果是默认返回true
     */
    public static boolean equalsDefaultRealm(String realm) {
        return TextUtils.equals(realm, "uc.sdp.nd");
    }
}
