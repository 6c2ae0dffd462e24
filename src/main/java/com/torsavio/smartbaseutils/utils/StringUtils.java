package com.torsavio.smartbaseutils.utils;

/**
 * String checks of the small utility library; its callers use only isEmpty.
 */
public class StringUtils {

    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
