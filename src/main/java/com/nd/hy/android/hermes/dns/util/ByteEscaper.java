/*
 * Turns the first n bytes of an array into text. Unprintable bytes become a backslash followed by
 * their decimal value, and a few special characters get a backslash in front.
 */
package com.nd.hy.android.hermes.dns.util;

import java.text.DecimalFormat;

/**
 * 字节转义
 * 
 */
public class ByteEscaper {
	/**
	 * 十进制
	 */
	private static final DecimalFormat formatter = new DecimalFormat();

    public static String escape(byte[] b, int n) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            int x = b[i] & 0xFF;
            // Space, control bytes and bytes from 0x7F up are written as decimal. For example,
            // byte 0x0A becomes \10. n must not exceed b.length.
            if (x <= 0x20 
            		|| x >= 0x7F) { 
                sb.append('\\');
                sb.append(formatter.format(x));
            } else if (x == '"' 
            		|| x == '(' 
            		|| x == ')' 
            		|| x == '.' 
            		|| x == ';' 
            		|| x == '\\' 
            		|| x == '@' 
            		|| x == '$') {
                sb.append('\\');
                sb.append((char)x);
            } else {
                sb.append((char)x);
            }
        }
        return sb.toString();
    }

}
