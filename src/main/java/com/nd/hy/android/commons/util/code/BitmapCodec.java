/*
 * Converts bitmaps to and from Base64 text, compressing to JPEG when encoding and decoding any
 * image BitmapFactory can read.
 */
package com.nd.hy.android.commons.util.code;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.nd.hy.android.commons.util.ExceptionLogger;

import java.io.ByteArrayOutputStream;

/**
 * 位图信息编码
 *
 */
public class BitmapCodec {

    /**
     * 从给定的字符串中解码出{@link Bitmap}
     *
     * @param data 要解码的字符串
     * @return 解码后的结果 {@link Bitmap}图片
     */
    public static Bitmap decodeBitmap( String data) {
        Bitmap result = null;
        try {
            // Any failure, such as malformed Base64, is logged and yields null; bytes that are not
            // an image also give null.
            byte[] decode = Base64.decode(data, Base64.DEFAULT);
            result = BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        return result;
    }

    /**
     * 将位图采用 Base64编码
     *
     * @param bitmap  位图
     * @param quality 压缩率
     * @return {@link String}
     */
    public static String encodeBitmap( Bitmap bitmap,  int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG keeps no transparency; quality runs from 0 to 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        byte[] bytes = baos.toByteArray();
        String encode = Base64.encodeToString(bytes, Base64.DEFAULT);
        // The input bitmap is recycled here, so the caller must not draw or reuse it afterwards.
        bitmap.recycle();
        return encode;
    }

}
