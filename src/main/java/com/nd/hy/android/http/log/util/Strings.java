/*
 * Returns the text after the first occurrence of separate, or "" when separate is null or not
 * found; ":" in "ab:cd" gives "cd".
 */
package com.nd.hy.android.http.log.util;

public class Strings {

    public static String substringAfter(String separate, String original) {
        if (separate == null || separate.length() < 0) {
            return "";
        }
        int index = original.indexOf(separate);
        if (index == -1) {
            return "";
        }
        return original.substring(index + separate.length());
    }
}
