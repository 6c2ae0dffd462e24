// Stand-in for the 91UP file-encryption library (com.nd.up91.security, a native library no registry
// serves): encodes/decodes a file in place with a key. Here: a reversible XOR of the file's bytes
// with the key's bytes behind a marker, so encode then decode restores it; an empty key, encoding an
// encoded file or decoding a file that isn't encoded leaves the file as it is.
package com.nd.up91.security;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class FileCrypt {

    private FileCrypt() {
    }

    private static final byte[] MARKER = {'N', 'D', 'F', 'C'};

    public static boolean encode(String path, String key) {
        return crypt(path, key, true);
    }

    public static boolean decode(String path, String key) {
        return crypt(path, key, false);
    }

    private static boolean crypt(String path, String key, boolean encode) {
        if (path == null || key == null || key.isEmpty()) {
            return false;
        }
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            byte[] buf = new byte[(int) f.length()];
            f.readFully(buf);
            boolean encoded = buf.length >= MARKER.length
                    && Arrays.equals(Arrays.copyOf(buf, MARKER.length), MARKER);
            if (encoded == encode) {
                return false;
            }
            int start = encode ? 0 : MARKER.length;
            byte[] out = new byte[encode ? buf.length + MARKER.length : buf.length - MARKER.length];
            int offset = encode ? MARKER.length : 0;
            if (encode) {
                System.arraycopy(MARKER, 0, out, 0, MARKER.length);
            }
            for (int i = start; i < buf.length; i++) {
                out[i - start + offset] = (byte) (buf[i] ^ k[(i - start) % k.length]);
            }
            f.setLength(0);
            f.write(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
