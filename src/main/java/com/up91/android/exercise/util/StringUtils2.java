/*
 * Static string helpers that share no state: sorting a string's characters, checking phone and
 * email formats, and formatting numbers with a plus sign or a percent suffix.
 */
package com.up91.android.exercise.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtils2 {
    private static final int LINE_BREAK_LENGTH = "<br/>".length();

    /**
     * 给字符串里的字符排序
     */
    public static String sortChars(String str) {
        // A bubble sort by char value: each pass moves the largest remaining char to the end, so
        // "cab" becomes "abc". An empty or one-char string is returned unchanged.
        char[] chars = str.toCharArray();
        int len = chars.length;
        while (--len > 0) {
            int i;
            for (i = 0; i < len; i++) {
                if (chars[i] > chars[i + 1]) {
                    char temp = chars[i];
                    chars[i] = chars[i + 1];
                    chars[i + 1] = temp;
                }
            }
        }
        return new String(chars);
    }

    public static boolean isPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // matches() needs the whole string to fit, so only "1" followed by exactly ten digits
        // passes (11 characters).
        return Pattern.compile("1[0-9]{10}").matcher(number)
                .matches();
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        // Requires a local part of letters, digits, "_", "." or "-", then "@", one or more domain
        // labels each ending in ".", and a final alphanumeric part.
        return Pattern.compile("^([a-zA-Z0-9_\\.-])+@(([a-zA-Z0-9-])+\\.)+([a-zA-Z0-9]{2,4})+$")
                .matcher(email).matches();
    }

    /**
     * 正数前加 "+"
     */
    public static String formatSign(int value) {
        StringBuffer sb = new StringBuffer();
        // 5 gives "+5", while 0 and -3 are returned as "0" and "-3".
        if(value > 0) {
            return sb.append("+").append(String.valueOf(value)).toString();
        }
        return String.valueOf(value);
    };

    public static String formatPercent(Object percent) {
        StringBuffer sb = new StringBuffer();
        // A null argument is appended as "null", giving "null%".
        return sb.append(percent).append("%").toString();
    }




}
