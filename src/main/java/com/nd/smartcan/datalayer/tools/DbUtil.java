package com.nd.smartcan.datalayer.tools;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.AES;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

/**
 * Db相关操作方法
 */
public final class DbUtil {

    private static final String TAG = "DbUtil";

    /**
     * 构造
     *
     */
    private DbUtil() {

    }
    /**
     * Description：获取特殊字符串 （包名 + 类名 + 指定字符串）
     *
     * @param pContext
     *            上下文实例
     * @param pType
     *            类型
     * @param pStr
     *            字符串
     * @return String
     */
    public static String getSpecialStr(Context pContext, Class pType, String pStr) {
        if (pContext == null) {
            return null;
        }
        if (pType == null) {
            return null;
        }
        if (pStr == null || pStr.trim().length() == 0) {
            return null;
        }
        return pContext.getPackageName() + pType.getSimpleName() + pStr.trim();
    }

    /**
     * 生成加密字符串(0=字段不存在，1=字段存在)(List形式)
     * @param pPropertyNames - 字段名
     * @param pEntityProperties - 字段值对象
     * @return int 加密值
     */
    public static int generateEncryptInt(String[] pPropertyNames, List<String> pEntityProperties){
        if(pPropertyNames == null || pPropertyNames.length <= 0 || pEntityProperties == null || pEntityProperties.isEmpty()){
            return 0;
        }
        StringBuilder builder = new StringBuilder();
        for(String pName : pPropertyNames){
            builder.append(pEntityProperties.contains(pName) ? "1" : "0");
        }
        return new BigInteger(builder.toString(), 2).intValue();
    }

    /**
     * 生成加密字符串(0=字段不存在，1=字段存在)(Map形式)
     * @param pPropertyNames - 字段名
     * @param pEntityProperties - 字段值对象
     * @return int 加密值
     */
    public static int generateEncryptInt(String[] pPropertyNames, Map<String, String> pEntityProperties){
        if(pPropertyNames == null || pPropertyNames.length <= 0 || pEntityProperties == null || pEntityProperties.isEmpty()){
            return 0;
        }
        StringBuilder builder = new StringBuilder();
        for(String pName : pPropertyNames){
            builder.append(pEntityProperties.get(pName) != null ? "1" : "0");
        }
        return new BigInteger(builder.toString(), 2).intValue();
    }

    /**
     * 获得状态字符串
     * @param pLength - 总长度
     * @param pState - 状态值
     * @return String 字符串，例如：00000000
     */
    public static String getEncryptBinaryStr(int pLength, int pState){
        String state = Integer.toBinaryString(pState);
        if(state.length() < pLength){
            int lengthTemp = pLength - state.length();
            StringBuilder builder = new StringBuilder();
            for(int i = 0;i < lengthTemp;i++){
                builder.append("0");
            }
            state = builder.toString() + state;
        }
        return state;
    }

    /**
     * 加密
     *
     * @param pTObject 要加密的内容
     * @return 加密后的字节
     * @deprecated 使用 {@link #toEncrypt(Object, String)}
     */
    @Deprecated
    public static byte[] toEncrypt(Object pTObject) {
        return toEncryptByKey(pTObject, getKey());
    }

    /**
     * 解密
     *
     * @param pBytes 要解密的内容
     * @return 解密后的字符串
     * @deprecated 使用 {@link #toDecrypt(byte[], String)}
     */
    @Deprecated
    public static String toDecrypt(byte[] pBytes) {
        return toDecrypt(pBytes, getKey());
    }

    /**
     * 加密
     *
     * @param pTObject 要加密的内容
     * @param pMemberId 用户唯一标识
     * @return 加密后的字节
     */
    public static byte[] toEncrypt(Object pTObject, String pMemberId){
        return toEncryptByKey(pTObject, getNewKey(pMemberId));
    }

    /**
     * 根据指定的key加密
     * @param pTObject 要加密的内容
     * @param pKey 加密的key
     * @return 加密后的字节，失败返回null
     */
    public static byte[] toEncryptByKey(Object pTObject, String pKey) {
        byte bt[] = null;
        if (pTObject != null) {
            try {
                bt = AES.encrypt(pKey, pTObject.toString());
            } catch (com.nd.smartcan.commons.util.security.SecurityException e) {
                Logger.e(TAG, "加密失败," + " e = " + e.getMessage());
            }
        }
        return bt;
    }

    /**
     * 先用新key解密，失败后再用旧key解密
     * @param pBytes 待解密的byte数组
     * @param pMemberId 用户唯一标识
     * @return 解密后的字符串，失败返回null
     */
    public static String toDecrypt(byte[] pBytes, String pMemberId) {

        if(null == pBytes){
            Logger.w(TAG, "toDecrypt bytes is null");
            return null;
        }
        String result = toDecryptByKey(pBytes, getNewKey(pMemberId));
        Logger.d(TAG, "memberid = " + pMemberId + ",新key解密结果 =" + (result != null));
        if(null == result){
            Logger.w(TAG, "新key解密失败 ");
            result = toDecryptByKey(pBytes, getKey());
            if(null == result){
                Logger.w(TAG,"旧key解密失败");
            }
        }
        return result;
    }

    /**
     * 根据指定的key解密
     * @param pBytes：待解密的byte数组
     * @param pKey：解密的key
     * @return 解密后的字符串，失败返回null
     */
    public static String toDecryptByKey(byte[] pBytes, String pKey){
        String str = null;
        if (pBytes != null) {
            try {
                str = new String(AES.decrypt(pKey, pBytes));
            } catch (com.nd.smartcan.commons.util.security.SecurityException e) {
                Logger.e(TAG, "解密失败," + " e = " + e.getMessage());
            }
        }
        return str;
    }
    /**
     * 获取安全密钥
     * @return String 密钥
     * @deprecated
     */
    @Deprecated
    private static String getKey() {
        Context app = SdkManager.sharedManager().getApp().getApplicationContext();
        return Tools.getPhoneIMEIorESN(app) + app.getPackageName();
    }

    /**
     * 获取安全密钥
     *
     * @param pMemberId - 用户唯一标识
     * @return String 密钥
     */
    private static String getNewKey(String pMemberId){
        Context app = SdkManager.sharedManager().getApp().getApplicationContext();
        Logger.d(TAG, "memberId =" + pMemberId);
        if(TextUtils.isEmpty(pMemberId)){
            pMemberId = "0";
        }
        return pMemberId + app.getPackageName();
    }
}
