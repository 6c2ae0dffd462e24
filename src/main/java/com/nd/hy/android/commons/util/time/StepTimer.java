/*
 * Measures elapsed uptime, either around one Runnable or as laps between successive calls on one
 * instance, whose clock starts at construction.
 */
package com.nd.hy.android.commons.util.time;

import android.os.SystemClock;
import android.util.Log;

/**
 * 步骤计时器
 */
public class StepTimer {

    long lastTickMillis = SystemClock.uptimeMillis();

    public static long measureRunTime(Runnable target) {
        long startTime = SystemClock.uptimeMillis();
        target.run();
        return SystemClock.uptimeMillis() - startTime;
    }

    public long lap() {
        long currentTime = SystemClock.uptimeMillis();
        long ex = currentTime - lastTickMillis;
        // Resetting here makes each lap cover only the time since the previous lap.
        lastTickMillis = currentTime;
        return ex;
    }

    public void logLap(String tag) {
        long lap = lap();
        Log.d("HermesTimer", String.format("%s cost time: %dms", tag, lap));
    }
}
