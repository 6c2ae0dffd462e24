/*
 * Encrypts data with single DES and returns raw bytes or Base64 text. encryptWithDes calls
 * encryptToBase64, which turns both strings into platform-default bytes and passes them to
 * encryptDes, where a SecretKey is built from the key bytes and one Cipher doFinal call produces
 * the result.
 */
package com.nd.uc.authentication.util;

import android.util.Base64;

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

public class DesUtil2 {
    /**
     * 进行Des编码，第一个参数作为密钥，结果以 Base64 返回
     */
    public static String encryptToBase64(String srcStr, String keyStr)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            BadPaddingException, IllegalBlockSizeException
    {
        // The first argument becomes the key and the second the plaintext, matching the
        // encryptDes(pwd, src) order; NO_WRAP keeps the Base64 output on a single line.
        return Base64.encodeToString(encryptDes(srcStr.getBytes(), keyStr.getBytes()), Base64.NO_WRAP);
    }

    /**
     * 进行Des编码
     *
     * @param pwd 密钥
     * @param src 明文数据
     */
    public static byte[] encryptDes(byte[] pwd, byte[] src) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException
    {
        // DES算法要求有一个可信任的随机数源
        SecureRandom sr = new SecureRandom();
        // 从原始密匙数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(pwd);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance("DES");
        // 用密匙初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);

        // 正式执行加密操作
        return cipher.doFinal(src);
    }

    public static String encryptWithDes(String pwd) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException
    {
        // This fixed text is passed as the key material, while pwd is the plaintext being
        // encrypted.
        String source = "DES";
        return encryptToBase64(source, pwd);
    }
}
