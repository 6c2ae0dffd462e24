/*
 * Reads ActivityManager's available-memory figure and returns it in whole megabytes.
 */
package com.nd.log.logreport.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryMonitor {
    /**
     * Available system memory in MB.
     */
    public static long getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division drops the remainder: 1,572,864,000 bytes gives 1500.
        return info.availMem / (1024 * 1024);
    }
}
