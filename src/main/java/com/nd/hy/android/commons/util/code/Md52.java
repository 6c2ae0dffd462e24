package com.nd.hy.android.commons.util.code;

import com.nd.hy.android.commons.util.ExceptionLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md52 {
    /**
     * Md5运算
     *
     * @param text src
     * @return result
     */
    public static String hash(String text) {
        if (text == null) {
            return null; // Not much we can do...
        }
        // getBytes uses the platform default charset, so non-ASCII text hashes according to that
        // charset.
        return hash(text.getBytes());
    }

    public static String hash(final byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(data);
            byte[] md5sum = digest.digest();
            // convert the byte to hex format
            return toHex(md5sum,"");
        } catch (NoSuchAlgorithmException e) {
            ExceptionLogger.log(e);
        }

        // An empty string, rather than null, signals that MD5 is unavailable. A null String input
        // returns null instead.
        return "";
    }

    /**
     * convert the byte to hex format
     *
     * @param bytes     bytes to convert
     * @param separator text appended after each byte
     * @return lowercase hex string
     */
    private static String toHex(final byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops negative bytes from sign-extending. Without it, -1 would
            // give "ffffffff" instead of "ff".
            String string = Integer.toHexString(0xFF & b);
            if (string.length() == 1) {
                // Values below 0x10 are padded to two digits, so 0x0a gives "0a" and the digest is
                // always 32 characters long.
                sb.append('0');
            }
            sb.append(string);
            sb.append(separator);
        }
        return sb.toString();
    }
}
