/*
 * Null-tolerant string helpers: an emptiness check, number parsing that falls back to a default,
 * English-locale upper-casing and lower-case hex MD5 digests. The int and long parsers both start
 * with isEmpty, and the String getMD5 hands its bytes to the byte-array getMD5.
 */
package com.nd.smartcan.commons.util.language;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/** String checks and conversions of the framework. */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Only null and zero length count as empty, so whitespace-only text such as " " is not empty.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static int parseStringToInt(String str, int defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            // Trimming lets " 42 " parse as 42, while "4x" or an out-of-range "3000000000" throws
            // and gives the default.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseStringToLong(String str, long defaultValue) {
        if (isEmpty(str)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long toLong(String str) {
        return parseStringToLong(str, 0L);
    }

    /**
     * Goes through toString, so Integer 7 gives 7L, but Double 7.5 becomes "7.5", fails to parse
     * and gives 0.
     */
    public static long toLong(Object obj) {
        return obj == null ? 0L : parseStringToLong(obj.toString(), 0L);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) {
            // Two nulls count as equal; null against any non-null text is false.
            return b == null;
        }
        return a.equalsIgnoreCase(b);
    }

    public static String toUpperCase(String str) {
        // Locale.ENGLISH keeps the result independent of the device locale, for example the
        // Turkish dotless i.
        return str == null ? null : str.toUpperCase(Locale.ENGLISH);
    }

    /** Lower-case hex MD5 of the bytes. */
    public static String getMD5(byte[] source) {
        if (source == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask b & 0xff makes the byte unsigned, so -1 becomes 255, printed "ff", and
                // %02x pads 0x0a to "0a"; a 16-byte digest therefore gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String getMD5(String source) {
        // getBytes() uses the platform default charset.
        return source == null ? null : getMD5(source.getBytes());
    }
}
