package com.nd.smartcan.commons.util.system;

import android.content.Context;

import java.io.File;

/** Storage places of the framework. */
public final class SDCardUtils {
    private SDCardUtils() {
    }

    /** The folder of the log files: <external files or files>/smartcan/log. */
    public static String getLogDirPath(Context context) {
        if (context == null) {
            return null;
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "smartcan" + File.separator + "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
