/*
 * Process-wide debug flag, false until set; volatile so other threads see changes.
 */
package com.nd.cloudatlas.config;

public class DebugConfig {
    private static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        DebugConfig.debug = debug;
    }
}
