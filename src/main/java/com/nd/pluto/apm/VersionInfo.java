/*
 * Holds the version strings of the APM parts and, on first request, joins them into one cached
 * string.
 */
package com.nd.pluto.apm;

import android.text.TextUtils;

/**
 * Notes: define current version and track version
 */
public class VersionInfo {

    public static String apmVersion = "1.10.62";

    public static String loaderVersion = "1.0.8.14.develop";

    public static String toolsVersion = "1.1.8.32.master";

    public static String versionString;

    public static long timestamp;

    public static long getTimestamp() {
        return timestamp;
    }

    public static String getVersion() {
        // Built once, as apmVersion|loaderVersion|toolsVersion; changing a field after the first
        // call does not change the result.
        if (TextUtils.isEmpty(versionString)) {
            versionString = apmVersion + "|" + loaderVersion + "|" +  toolsVersion;
        }
        return versionString;
    }

}
