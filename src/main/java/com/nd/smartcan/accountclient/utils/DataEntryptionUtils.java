/*
 * AES-encrypts strings into hex text and decrypts hex text back, using a key string built from a
 * package name, a class name and a key name. The four-argument methods take those parts from the
 * caller, while the one-argument methods use this class's constants. On failure these methods
 * return "" rather than throw. That covers missing key parts, empty input, and any exception from
 * the hex or AES step, so callers cannot tell a failure apart from an empty result.
 */
package com.nd.smartcan.accountclient.utils;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.AES;
import com.nd.smartcan.commons.util.security.SecurityUtil;

public final class DataEntryptionUtils {
    private static final String TAG = "DataEntryptionUtils";
    private static final String KEY_NAME = "UCManager";
    private static final String KEY_PACKAGE = "com.nd.smartcan.accountclient";


    private DataEntryptionUtils() {

    }

    /**
     * 使用AES算法对字符串进行解密.
     *
     * @param strPackage   包名
     * @param strClass     类名
     * @param strKeyName   key名词
     * @param strUnencrypt 待解密的内容
     * @return 解密数据
     */
    public static String decryptStr(String strPackage, String strClass, String strKeyName, String strUnencrypt) {

        // Key parts are checked before the data, so a missing package or class logs the key
        // warning even when the data is also empty.
        String strKey = generationKey(strPackage, strClass, strKeyName);
        if (TextUtils.isEmpty(strKey)) {
            Logger.w(TAG, "key should be set!");
            return "";
        }

        if (TextUtils.isEmpty(strUnencrypt)) {
            Logger.w(TAG, "data is null!");
            return "";
        }

        try {
            // The hex text is decoded to bytes before decryption, and new String(byte[]) decodes
            // the result with the platform default charset.
            byte[] bytekeyResult = AES.decrypt(strKey, SecurityUtil.convertHexString(strUnencrypt));
            return new String(bytekeyResult);

        } catch (Throwable e) {
            Logger.w(TAG, e.getMessage());
        }

        return "";
    }

    /**
     * 使用AES算法对字符串进行解密.
     *
     * @param strUnencrypt 待解密的内容
     * @return 解密数据
     */
    public static String decryptStr(String strUnencrypt) {

        // Same steps as the four-argument form, with the key built from KEY_PACKAGE and KEY_NAME
        // used as both class and key name.
        String strKey = generationKey(KEY_PACKAGE, KEY_NAME, KEY_NAME);
        if (TextUtils.isEmpty(strKey)) {
            Logger.w(TAG, "key should be set!");
            return "";
        }

        if (TextUtils.isEmpty(strUnencrypt)) {
            Logger.w(TAG, "data is null!");
            return "";
        }

        try {
            byte[] bytekeyResult = AES.decrypt(strKey, SecurityUtil.convertHexString(strUnencrypt));

            return new String(bytekeyResult);

        } catch (Throwable e) {
            Logger.w(TAG, e.getMessage());
        }

        return "";
    }
    /**
     * 使用AES算法对字符串进行加密.
     *
     * @param strPackage   包名
     * @param strClass     类名
     * @param strKeyName   key名词
     * @param strUnencrypt 待加密的内容
     * @return 加密数据
     */
    public static String encryptStr(String strPackage, String strClass, String strKeyName, String strUnencrypt) {


        String strKey = generationKey(strPackage, strClass, strKeyName);

        if (TextUtils.isEmpty(strKey)) {
            Logger.w(TAG, "key should be set!");
            return "";
        }

        if (TextUtils.isEmpty(strUnencrypt)) {
            Logger.w(TAG, "data is null!");
            return "";
        }

        try {
            // The cipher bytes are hex-encoded so the result is text that decryptStr can decode
            // back with convertHexString.
            return SecurityUtil.toHexString(AES.encrypt(strKey, strUnencrypt));
        } catch (Throwable e) {
            Logger.w(TAG, e.getMessage());
        }

        return "";
    }


    /**
     * 使用AES算法对字符串进行加密.
     *
     * @param strUnencrypt 待加密的内容
     * @return 加密数据
     */
    public static String encryptStr(String strUnencrypt) {

        // Uses the same constant-derived key as the one-argument decryptStr, so the two form a
        // matching pair.
        String strKey = generationKey(KEY_PACKAGE, KEY_NAME, KEY_NAME);

        if (TextUtils.isEmpty(strKey)) {
            Logger.w(TAG, "key should be set!");
            return "";
        }

        if (TextUtils.isEmpty(strUnencrypt)) {
            Logger.w(TAG, "data is null!");
            return "";
        }

        try {
            return SecurityUtil.toHexString(AES.encrypt(strKey, strUnencrypt));
        } catch (Throwable e) {
            Logger.w(TAG, e.getMessage());
        }

        return "";
    }
    // 生成Key字串.
    private static String generationKey(String strPackage, String strClass, String strKey) {
        
        // An empty package or class returns "", which every caller treats as having no key.
        if (TextUtils.isEmpty(strPackage)) {
            Logger.w(TAG, "packageName is null");
            return "";
        }
        if(TextUtils.isEmpty(strClass)) {
            Logger.w(TAG, "className is null");
            return "";
        }
        
        int dotIndex = strPackage.indexOf(".");
        StringBuilder mCryptKey = new StringBuilder();
    
        // Inserts "." plus the class name after the first package segment, e.g. package "a.b" with
        // class "C" gives "a.C.b"; a package without a dot gives "a.C".
        if (dotIndex >= 0) {
            mCryptKey.append(strPackage.substring(0, dotIndex));
            mCryptKey.append(".");
            mCryptKey.append(strClass);
            mCryptKey.append(
                strPackage.substring(
                        dotIndex, 
                        strPackage.length()));
        } else {
            mCryptKey.append(strPackage);
            mCryptKey.append(".");
            mCryptKey.append(strClass);
        }
    
        // The key name is optional: with "K" the result above becomes "a.C.b.K", and with an empty
        // name no suffix is added.
        if(! TextUtils.isEmpty(strKey)) {
            mCryptKey.append(".").append(strKey);
        }
        
        return mCryptKey.toString();
    }

}
