// Stand-in for the 91UP file-encryption library (com.nd.up91.security, a native library no registry
// serves): encodes/decodes a file in place with a key. Here: a reversible XOR of the file's bytes
// with the key's bytes (an empty key leaves the file as it is), so encode then decode restores it.
package com.nd.up91.security;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class FileCrypt {

    private FileCrypt() {
    }

    public static boolean encode(String path, String key) {
        return xor(path, key);
    }

    public static boolean decode(String path, String key) {
        return xor(path, key);
    }

    private static boolean xor(String path, String key) {
        if (path == null || key == null || key.isEmpty()) {
            return false;
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            byte[] buf = new byte[(int) f.length()];
            f.readFully(buf);
            for (int i = 0; i < buf.length; i++) {
                buf[i] ^= k[i % k.length];
            }
            f.seek(0);
            f.write(buf);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
