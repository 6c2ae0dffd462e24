package com.torsavio.smartbaseutils.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** The release channel, from the application's "CHANNEL" meta-data; "" when there is none. */
public class ChannelUtils {

    private static String cached;

    /** refresh false returns the channel read earlier, if any. */
    public static String getChannel(Context context, boolean refresh) {
        if (!refresh && cached != null) {
            return cached;
        }
        String channel = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                channel = String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (Exception e) {
        }
        cached = channel;
        return channel;
    }
}
