/*
 * Encrypts text and decrypts bytes with AES/ECB/PKCS5Padding, using a key made from the MD5 of the
 * text key's UTF-8 bytes. Every failure, including bad input, comes out as the package's
 * SecurityException.
 */
package com.nd.smartcan.commons.util.security;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES with a 128-bit key derived (MD5) from a text key. */
public final class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private AES() {
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        // MD5 always yields 16 bytes, so any key text becomes an AES-128 key; a null key is
        // handled as the empty text.
        byte[] raw = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
        return new SecretKeySpec(raw, "AES");
    }

    public static byte[] encrypt(String key, String content) throws SecurityException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key));
            // A null content throws inside the try block and is wrapped as a SecurityException.
            return cipher.doFinal(content.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }

    public static byte[] decrypt(String key, byte[] content) throws SecurityException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key));
            // If the input length is not a multiple of the 16-byte block, or the padding is
            // invalid, doFinal throws, and this surfaces as a SecurityException.
            return cipher.doFinal(content);
        } catch (Exception e) {
            throw new SecurityException(e);
        }
    }
}
