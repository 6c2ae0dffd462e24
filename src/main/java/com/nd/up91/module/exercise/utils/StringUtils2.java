/*
 * Truncates a string once its GBK byte count reaches a limit and appends an end marker if it
 * stopped at the limit.
 */
package com.nd.up91.module.exercise.utils;

public class StringUtils2 {
    /**
     * 对过长的字符串进行截断
     * 
     * @param maxBytes 允许的最大字节数
     * @param endString 末尾追加的字符串
     */
    public static String ellipsize(String str, int maxBytes, String endString) throws Exception {
        
        if (str == null) {
            return "";
        }
        
        char[] chars = str.toCharArray();
        int bytes = 0;
        String des = "";

        for (int i = 0; i < chars.length && maxBytes > bytes; i++) {
            bytes += String.valueOf(chars[i]).getBytes("GBK").length;
            des += chars[i];
        }

        // endString is added when the count equals maxBytes or one more, e.g. a two-byte character
        // crossing 3; this also occurs when the text exactly fills the limit uncut.
        if (!(maxBytes == bytes || maxBytes == --bytes)) {  //允许误差为1
            return des;
        }
        return des + endString;
    }
}
