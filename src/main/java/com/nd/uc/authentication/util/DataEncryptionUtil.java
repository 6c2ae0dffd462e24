package com.nd.uc.authentication.util;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.AES;
import com.nd.smartcan.commons.util.security.SecurityUtil;

/**
 * 数据加密工具类
 * <p>
 * 采用 AES 加密方式
 * </p>
 *
 */
public final class DataEncryptionUtil {

    private static final String TAG = "DataEntryptionUtils";
    // 默认包名
    private static final String DEFAULT_PACKAGE_NAME = "com.nd.smartcan.accountclient";
    // 默认类名
    private static final String DEFAULT_CLASS_NAME = "UCManager";
    // 默认后缀
    private static final String DEFAULT_SUFFIX = "UCManager";

    /**
     * 解密数据
     *
     * @param pkgName   包名(需传入本地包名)
     * @param className 类名(需传入本地类名)
     * @param suffix    key 后缀
     * @param data      加密数据(16进制字符串)
     *
     * @return 解密数据(空则表示解密失败)
     *
     */
    public static String decrypt(String pkgName, String className, String suffix, String data) {
        // 构建密钥
        String key = buildKey(pkgName, className, suffix);
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "key should be set!");
            return "";
        }
        // 数据判空
        if (TextUtils.isEmpty(data)) {
            Logger.w(TAG, "data is null!");
            return "";
        }
        // AES 算法数据解密
        try {
            byte[] decryptData = AES.decrypt(key, SecurityUtil.convertHexString(data));
            return new String(decryptData);
        } catch (com.nd.smartcan.commons.util.security.SecurityException e) {
            Logger.w(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * 数据解密
     * <p>
     * 默认包名：{@link #DEFAULT_PACKAGE_NAME}，类名：{@link #DEFAULT_CLASS_NAME}
     * </p>
     *
     * @param data 加密数据(如果需要指定包名、类名可以使用 {@link #decrypt(String, String, String, String)} )
     *
     * @return 解密数据(空则表示解密失败)
     *
     */
    public static String decryptDefault(String data) {
        return decrypt(DEFAULT_PACKAGE_NAME, DEFAULT_CLASS_NAME, DEFAULT_SUFFIX, data);
    }

    /**
     * 加密数据
     *
     * @param pkgName   包名(需传入本地包名)
     * @param className 类名(需传入本地类名)
     * @param suffix    key 后缀
     * @param data      加密数据(明文数据，传入空则表示加密失败)
     *
     * @return 加密数据(16进制字符串。长度为2X，X表示数据的字节数)
     *
     */
    public static String encrypt(String pkgName, String className, String suffix, String data) {
        //构建密钥
        String key = buildKey(pkgName, className, suffix);
        if (TextUtils.isEmpty(key)) {
            Logger.w(TAG, "key should be set!");
            return "";
        }
        // 数据判空
        if (TextUtils.isEmpty(data)) {
            Logger.w(TAG, "data is null!");
            return "";
        }
        // AES 数据加密
        try {
            byte[] encryptData = AES.encrypt(key, data);
            return SecurityUtil.toHexString(encryptData);
        } catch (com.nd.smartcan.commons.util.security.SecurityException e) {
            Logger.w(TAG, e.getMessage());
        }
        return "";
    }

    /**
     * 数据加密
     * <p>
     * 默认包名：{@link #DEFAULT_PACKAGE_NAME}，类名：{@link #DEFAULT_CLASS_NAME}
     * </p>
     *
     * @param data 加密数据(如果需要指定包名、类名可以使用{@link #encrypt(String, String, String, String)} )
     *
     * @return 加密数据(16进制字符串。长度为2X，X表示数据的字节数)
     *
     */
    public static String encryptDefault(String data) {
        return encrypt(DEFAULT_PACKAGE_NAME, DEFAULT_CLASS_NAME, DEFAULT_SUFFIX, data);
    }

    /**
     * 构建秘钥
     * <p>
     * 一般规则：<br>
     * <ul>
     * <li>包名第一部分 + 类名 + 包名第一部分之后的字符串
     * <li>包名 + 类名
     * </ul>
     * 后缀不为空时再追加后缀
     * </p>
     *
     * @param pkgName   包名
     * @param className 类名
     * @param suffix    key 后缀
     *
     * @return key 字符串
     *
     */
    private static String buildKey(String pkgName, String className, String suffix) {
        if (TextUtils.isEmpty(pkgName)) {
            Logger.w(TAG, "packageName is null");
            return "";
        }

        if (TextUtils.isEmpty(className)) {
            Logger.w(TAG, "className is null");
            return "";
        }
        // 包名分段
        int idx = pkgName.indexOf(".");
        StringBuilder builder = new StringBuilder();
        if (idx >= 0) {
            builder.append(pkgName.substring(0, idx));
            builder.append(".");
            builder.append(className);
            builder.append(pkgName.substring(idx, pkgName.length()));
        } else {
            builder.append(pkgName);
            builder.append(".");
            builder.append(className);
        }

        // 后缀存在情况下添加后缀
        if (!TextUtils.isEmpty(suffix)) {
            builder.append(".");
            builder.append(suffix);
        }
        return builder.toString();
    }

}
