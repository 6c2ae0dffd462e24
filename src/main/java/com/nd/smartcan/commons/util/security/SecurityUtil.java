/*
 * Converts hex text to bytes and bytes to lower-case hex text.
 */
package com.nd.smartcan.commons.util.security;

/** Hex text to bytes and back. */
public final class SecurityUtil {
    private SecurityUtil() {
    }

    public static byte[] convertHexString(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Reads the text in pairs, so an odd final character is ignored: "abc" gives the single
        // byte 0xab. Non-hex characters throw NumberFormatException.
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // parseInt gives 0..255, and the cast to byte wraps "ff" (255) to -1.
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            // Null gives empty text, just as convertHexString gives an empty array for null.
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
