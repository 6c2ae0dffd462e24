/*
 * Logs under the tag DataTransfer at debug and warning level.
 */
package com.nd.smartcan.datatransfer.utils;

import com.nd.smartcan.commons.util.logger.Logger;

/** Logging of the data-transfer engine (format string and arguments). */
public final class L {
    private static final String TAG = "DataTransfer";

    private L() {
    }

    public static void d(String message, Object... args) {
        // Formats only when arguments are given, so a message with a literal % and no arguments is
        // logged as is.
        Logger.d(TAG, args.length > 0 ? String.format(message, args) : message);
    }

    public static void w(String message, Object... args) {
        Logger.w(TAG, args.length > 0 ? String.format(message, args) : message);
    }
}
