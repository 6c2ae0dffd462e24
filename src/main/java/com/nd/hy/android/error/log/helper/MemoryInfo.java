/*
 * Reports the share of total system memory in use as a whole percent, read from ActivityManager's
 * memory figures.
 */
package com.nd.hy.android.error.log.helper;

import android.app.ActivityManager;
import android.content.Context;

/**
 * System memory in use, in percent.
 */
public class MemoryInfo {

    public static int getMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Avoids dividing by zero when no total is reported.
        if (info.totalMem <= 0) {
            return 0;
        }
        // Multiplies before dividing: a total of 4,000,000,000 with 1,000,000,000 free gives
        // 300,000,000,000 / 4,000,000,000 = 75.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
