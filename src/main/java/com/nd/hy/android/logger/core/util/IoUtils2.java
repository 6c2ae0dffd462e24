/*
 * Closes any Closeable; it does nothing for null and swallows any exception the close throws.
 */
package com.nd.hy.android.logger.core.util;

import java.io.Closeable;

public final class IoUtils2 {

    private IoUtils2() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
