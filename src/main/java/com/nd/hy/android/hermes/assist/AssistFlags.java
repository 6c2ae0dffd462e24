/*
 * Process-wide switches for the test environment and for logging, held in plain static fields.
 */
package com.nd.hy.android.hermes.assist;

public class AssistFlags {
    public static boolean isTestEnv;
    public static boolean isLogEnabled;
}
