/*
 * Encodes and encrypts data for the auth module. encryptPassword RSA-encrypts the password joined
 * with a timestamp, preferring the server clock from HyAuthModule over the device clock. The other
 * methods convert between Base64 text and Bitmap images.
 */
package com.nd.hy.android.auth.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.nd.hy.android.auth.HyAuthModule;
import com.nd.hy.android.auth.module.BaseResultEntry;
import com.nd.hy.android.auth.module.ServerTimeEntry;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import javax.crypto.Cipher;

/**
 * @description：用于加密解密
 */
public enum EncryptUtil {
    /**
     * The single enum constant; decodeBase64ToBitmap is an instance method and is reached through
     * it.
     */
    INSTANCE;

    /**
     * @param password（password+:+当前时间毫秒数）
     */
    public static String encryptPassword(String password) {
        String result = null;
        try {
            // Public key built from a fixed hex modulus and exponent, used below with PKCS#1
            // padding.
            BigInteger modulus = new BigInteger("bb8bfc5d796b195a307b86e9490105b8ed4b4722b53e75335e5f9319e6052e02fd8196f354e72e776128ef33c4c3be2825904e9cec1d8b99d718b3a683f2c0a5", 16);
            BigInteger exponent = new BigInteger("10001", 16);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
            Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            BaseResultEntry<ServerTimeEntry> serverTime = null;
            // A failed server-time call is only printed, which leaves serverTime null so the
            // device time is used.
            try {
                serverTime = HyAuthModule.INSTANCE.getServerTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String now = new Date().getTime() + "";
            if (serverTime != null && serverTime.getData() != null && serverTime.getData().getTime() != null) {
                String data = serverTime.getData().getTime();
                // Server text such as "(12345+67)" becomes "12345". A string lacking a closing
                // parenthesis makes convertData throw, and the outer catch turns that into a null
                // result.
                now =  convertData(data);
            }
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cp.init(1, publicKey);
            // The plaintext is "password:timestamp" in UTF-8, for example "abc:12345", and the
            // ciphertext comes back as single-line Base64.
            result = Base64(cp.doFinal((password + ":" + now).getBytes("utf-8")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private static String convertData(String data) {
        String start = "(";
        String end = ")";
        data = data.substring(data.indexOf(start) + 1, data.indexOf(end));
        if (data.contains("+")) {
            String split = "+";
            data = data.substring(0, data.indexOf(split));
        }
        return data;
    }

    public static String Base64(byte[] src) {
        // Base64.DEFAULT wraps its output with line breaks; removing the line separator leaves one
        // line.
        return Base64.encodeToString(src, Base64.DEFAULT).replace(System.getProperty("line.separator"), "");
    }

    /**
     * 将base64转换成bitmap对象
     *
     * @param base64String base64字符串
     * @return bitmap对象
     */
    public Bitmap decodeBase64ToBitmap(String base64String) {
        try {
            byte[] bitmapArray;
            // On bad input the decode throws or BitmapFactory yields null, so callers get null
            // either way.
            bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bitmapArray,
                    0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * bitmap转为base64
     */
    public static String encryptBitmapToString(Bitmap bitmap, int quality) {
        String string;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        string = Base64.encodeToString(bytes, Base64.DEFAULT);
        // The bitmap is recycled here, so callers must not draw or reuse it afterwards. Unlike
        // Base64(), this output keeps its line breaks.
        bitmap.recycle(); //回收bitmap空间
        return string;
    }
}
