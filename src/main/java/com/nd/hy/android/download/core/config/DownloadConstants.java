/*
 * Holds one shared, mutable static tag string with no default value.
 */
package com.nd.hy.android.download.core.config;

public class DownloadConstants {
    public static String tag;
}
