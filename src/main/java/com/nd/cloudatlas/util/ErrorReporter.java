/*
 * Keeps a per-code failure count in a fixed table of 32 slots guarded by the table's own lock, and
 * logs each report.
 */
package com.nd.cloudatlas.util;

import com.nd.cloudatlas.log.Logger2;

/**
 * Counts the collector's own failures by code (where in the SDK it failed).
 */
public class ErrorReporter {
    private static final int[] sCounts = new int[32];

    public static void init() {
        synchronized (sCounts) {
            java.util.Arrays.fill(sCounts, 0);
        }
    }

    public static void report(int code) {
        synchronized (sCounts) {
            // Codes outside 0 to 31 are logged but not counted, and getCount returns 0 for them.
            if (code >= 0 && code < sCounts.length) sCounts[code]++;
        }
        Logger2.warn("CloudAtlas internal error, code=" + code);
    }

    public static int getCount(int code) {
        synchronized (sCounts) {
            return code >= 0 && code < sCounts.length ? sCounts[code] : 0;
        }
    }
}
