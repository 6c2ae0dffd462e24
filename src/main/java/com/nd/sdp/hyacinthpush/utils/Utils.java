/*
 * Device checks and notification setup for the push plugins: a system property is read by
 * reflection, the manufacturer is matched, and one shared notification channel is created.
 */
package com.nd.sdp.hyacinthpush.utils;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class Utils {
    /**
     * Id of the channel that initChannel creates; notifications on O and later must name a channel
     * to be shown.
     */
    public static final String DEFAULT_CHANNEL_ID = "hyacinth_push";

    /**
     * Creates the notification channel that vendor-channel notifications are shown in (O and up).
     */
    public static void initChannel(Context context) {
        // Notification channels exist only from Android 8.0 (O), so earlier versions need none.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Created only once; the channel's visible name is the app's label.
        if (nm != null && nm.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * True when the system property (a vendor OS version) is set.
     */
    public static boolean isSupport(String propertyKey) {
        // A null or empty value, including the null returned when reflection fails, means
        // unsupported.
        return !TextUtils.isEmpty(getSystemProperty(propertyKey));
    }

    public static boolean isSupportByManufacturer(String manufacturer) {
        // Case-insensitive, so "xiaomi" matches "Xiaomi".
        return Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase(manufacturer);
    }

    @SuppressLint("PrivateApi")
    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden class, reached by reflection; any failure (missing
            // class or method, denied access) returns null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }
}
