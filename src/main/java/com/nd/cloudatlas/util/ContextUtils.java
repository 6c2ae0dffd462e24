/*
 * Looks up a page title and the app's version name from any Context, and returns null for a null
 * context.
 */
package com.nd.cloudatlas.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public class ContextUtils {
    /**
     * An activity's title, else the app's label.
     */
    public static String getPageTitle(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            CharSequence title = ((Activity) context).getTitle();
            if (title != null) {
                return title.toString();
            }
        }
        // Contexts that are not activities, and activities whose title is null, fall back to the
        // app label.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
