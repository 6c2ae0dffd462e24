/*
 * Encodes and decodes Base64 with android.util.Base64 using NO_WRAP, and returns null for null
 * input.
 */
package com.nd.smartcan.commons.util.security;

/** Base64 text of bytes, without line breaks. */
public final class Base64 {
    private Base64() {
    }

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        // Malformed input makes android.util.Base64 throw IllegalArgumentException, which is not
        // caught here.
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }
}
