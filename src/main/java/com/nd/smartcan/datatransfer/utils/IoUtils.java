package com.nd.smartcan.datatransfer.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public final class IoUtils {
    private static final int BUFFER_SIZE = 32 * 1024;

    private IoUtils() {
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /** Reads the stream to its end (so the connection can be reused) and closes it. */
    public static void readAndCloseStream(InputStream is) {
        byte[] bytes = new byte[BUFFER_SIZE];
        try {
            while (is.read(bytes, 0, BUFFER_SIZE) != -1) {
                // skip
            }
        } catch (IOException ignored) {
        } finally {
            closeSilently(is);
        }
    }
}
