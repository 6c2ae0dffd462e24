/*
 * Digests the UTF-8 bytes of a string with MessageDigest and passes each digest byte through
 * String.format into a builder. It returns the joined text lower-cased; any exception is printed
 * and an empty string returned instead.
 */
package com.nd.paysdk.core.config;

import java.security.MessageDigest;

final class DigestUtil {

    static String toHexDigest(String value) {
        StringBuilder builder = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            byte[] data = digest.digest(value.getBytes("UTF-8"));
            int len = data.length;
            int i = 0;
            //noinspection PointlessArithmeticExpression
            while (i < len + 0) {
                byte h1 = data[i];
                i += 1;
                builder.append(String.format("", h1));
            }
            value = builder.toString();

            return value.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
