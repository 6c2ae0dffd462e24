// Stand-in for ActiveAndroid's util.IOUtils (library not served by any registry).
package com.activeandroid.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e("Couldn't close closeable.", e);
        }
    }
}
