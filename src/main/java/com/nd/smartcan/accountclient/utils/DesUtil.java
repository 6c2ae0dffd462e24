package com.nd.smartcan.accountclient.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.nd.smartcan.commons.util.logger.Logger;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Des工具类
 */
public class DesUtil {

    private static final String TAG = "DesUtil";

    /** 加密算法 */
    private static final String KEY_DES = "DES";
    /** 默认密钥 */
    private static final String KEY_DEFAULT = "CHANGEME";

    /**
     * 加密
     *
     * @param key
     *            加密蜜钥
     * @param text
     *            待加密字符串
     * @return 加密后的字符串
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static String encrypt(String key, String text)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        byte[] cipher = encrypt(key.getBytes(), text.getBytes());
        return Base64.encodeToString(cipher, Base64.NO_WRAP);
    }

    /**
     * 加密，出错时返回原文
     * @param key 加密蜜钥
     * @param text 待加密字符串
     * @return 加密后的字符串，失败时返回原文
     */
    public static String encryptNoException(String key, String text) {

        if (!TextUtils.isEmpty(key)) {
            try {
                return encrypt(key, text);
            } catch (InvalidKeyException
                    | NoSuchAlgorithmException
                    | IllegalBlockSizeException
                    | BadPaddingException
                    | NoSuchPaddingException
                    | InvalidKeySpecException e) {
                Logger.w(TAG,"encryptNoException:" + e.getMessage());
            }
        }
        return text;
    }
    /**
     * 解密
     *
     * @param key
     *            密钥
     * @param text
     *            加密后的字符串
     * @return 解密后的字符串
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static String decrypt(String key, String text)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        if (text == null) {
            return null;
        }

        byte[] cipher = Base64.decode(text, Base64.NO_WRAP);

        byte[] res = decrypt(key.getBytes(), cipher);

        return new String(res);
    }

    /**
     * 加密
     *
     * @param key
     *            加密蜜钥
     * @param data
     *            待加密内容
     * @return 加密后的数据
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static byte[] encrypt(byte[] key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密匙数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_DES);

        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance(KEY_DES);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
        // 正式执行加密操作
        return cipher.doFinal(data);
    }

    /**
     * 解密
     *
     * @param key
     *            密钥
     * @param cipherData
     *            待解密数组
     * @return 解密后的数组
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static byte[] decrypt(byte[] key, byte[] cipherData)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException {
        // 生成一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密匙数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_DES);

        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成解密操作
        Cipher cipher = Cipher.getInstance(KEY_DES);
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
        // 正式执行解密操作
        return cipher.doFinal(cipherData);
    }

    /**
     * 加密
     *
     * @param text 需要加密的文本
     * @return 加密后的文本
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static String encrypt(String text) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, BadPaddingException,
            IllegalBlockSizeException {
        return encrypt(KEY_DEFAULT, text);
    }

    /**
     * 解密
     *
     * @param text 需要解密的文本
     * @return 解密后的文本
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    public static String decrypt(String text) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, BadPaddingException,
            IllegalBlockSizeException {
        return decrypt(KEY_DEFAULT, text);
    }

}
