/*
 * Reads the boolean meta-data flag from the app's manifest on every call, with no caching.
 */
package com.nd.cloudatlas.vtrack.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Visual tracking is on only when the manifest meta-data CLOUD_ATLAS_VTRACK is true.
 */
public class VTrackSwitch {
    public static final String META_VTRACK = "CLOUD_ATLAS_VTRACK";

    public static boolean isEnabled(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean yields false when the key is missing or is not a boolean, and a package
            // lookup failure also gives false.
            return info.metaData != null && info.metaData.getBoolean(META_VTRACK, false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
