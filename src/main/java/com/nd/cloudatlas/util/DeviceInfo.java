/*
 * Builds one device record at init from Build constants, the runtime, the locale, the network and
 * the screen, and keeps it in statics together with the ANDROID_ID. restore compares a short
 * fingerprint of that record with the one saved in this class's own preferences file, and marks
 * the record pending when they differ. clearPendingRecord saves the current fingerprint and clears
 * the flag. init must run before restore, or nothing is pending.
 */
package com.nd.cloudatlas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.nd.cloudatlas.data.BaseRecord;

import java.util.Locale;

/**
 * The device record. It is pending (to be saved once) when it differs from the one saved last.
 */
public class DeviceInfo {
    private static final String PREFS = "cloud_atlas_device";
    private static final String KEY_RECORD = "record";

    private static BaseRecord sRecord;
    private static String sDeviceId;
    private static boolean sPending;

    public static void init(Context context) {
        BaseRecord r = new BaseRecord();
        r.setBrand(Build.BRAND);
        r.setModel(Build.MODEL);
        r.setManufacturer(Build.MANUFACTURER);
        r.setSystemVersion(Build.VERSION.RELEASE);
        r.setCpu(Build.HARDWARE);
        r.setCpuCoreNumber(Runtime.getRuntime().availableProcessors());
        r.setLang(Locale.getDefault().toString());
        // Captures the network type once, at init time; before NetworkInfo2.init this is
        // "unknown".
        r.setNetwork(NetworkInfo2.getNetworkType());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        r.setScreenWidth(dm.widthPixels);
        r.setScreenHeight(dm.heightPixels);
        long now = System.currentTimeMillis();
        r.setValidSince(now);
        r.setValidSinceFormat(TimeUtil2.formatDate(now));
        sRecord = r;
        sDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Only brand, model, OS release, language and screen size count as a change; e.g. a new
     * network type or CPU core count leaves the fingerprint the same and marks nothing pending.
     */
    private static String fingerprint(BaseRecord r) {
        return r.getBrand() + "|" + r.getModel() + "|" + r.getSystemVersion() + "|" + r.getLang()
                + "|" + r.getScreenWidth() + "x" + r.getScreenHeight();
    }

    public static void restore(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With no saved fingerprint, as on a first run, the stored value is null and never equals
        // the fingerprint, so the record is pending.
        sPending = sRecord != null && !fingerprint(sRecord).equals(prefs.getString(KEY_RECORD, null));
    }

    public static boolean hasPendingRecord() {
        return sPending;
    }

    public static void clearPendingRecord(Context context) {
        if (sRecord != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_RECORD, fingerprint(sRecord)).apply();
        }
        sPending = false;
    }

    /**
     * This getter and getDeviceRecord return the same record instance, which is null before init.
     */
    public static BaseRecord getOsInfo() {
        return sRecord;
    }

    public static BaseRecord getDeviceRecord() {
        return sRecord;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }
}
