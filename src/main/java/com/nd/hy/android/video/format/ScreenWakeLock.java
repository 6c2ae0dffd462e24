/*
 * Wraps one full wake lock that also turns the screen on when taken. Both acquire and release are
 * guarded by isHeld, so repeating either call in a row does nothing.
 */
package com.nd.hy.android.video.format;

import android.content.Context;
import android.os.PowerManager;

/**
 * 保持屏幕常亮，获取时点亮屏幕
 */
public class ScreenWakeLock {

    private static final String tag = "com.nd.hy.android.video.c.b";

    private PowerManager.WakeLock wakeLock;
    private Context context;

    public ScreenWakeLock(Context context) {
        this.context = context;
        PowerManager powerManager = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, tag);
    }

    public void acquire() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            // Not reference-counted, so a single release() frees the lock however many times
            // acquire() ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
