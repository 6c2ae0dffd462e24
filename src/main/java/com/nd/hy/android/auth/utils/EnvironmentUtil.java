package com.nd.hy.android.auth.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells a test build (debuggable) from a release build; the auth calls send client type 3002 for
 * the first and 3001 for the second.
 */
public class EnvironmentUtil {

    public static boolean isTestEnvironment(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
