package com.nd.sdp.hyacinthpush.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Constant {
    /**
     * A manifest meta-data value of the application as text, or null when absent.
     *
     * @param trimPrefix vendor ids are written as "id:123..." in the manifest so that they stay
     *                   strings; the part before the first ':' is dropped when set
     */
    public static String getMetaDataValue(Context context, String key, boolean trimPrefix) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            if (value == null) {
                return null;
            }
            String text = String.valueOf(value);
            if (trimPrefix) {
                int index = text.indexOf(':');
                if (index >= 0) {
                    text = text.substring(index + 1);
                }
            }
            return text;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("getMetaDataValue " + key + " : " + e.getMessage());
            return null;
        }
    }
}
