/*
 * Base for interval throttles: a subclass supplies the interval. isIntervalElapsed both tests and
 * records, so a true result starts the next wait.
 */
package com.nd.pluto.apm.lifecycle.throttle;

import android.content.Context;

public abstract class TimeThrottle {
    protected Context context;
    protected long lastRunTime;

    public TimeThrottle(Context context) {
        this.context = context;
        lastRunTime = 0L;
    }

    protected abstract long getIntervalMillis();

    public boolean isIntervalElapsed() {
        long nowTime = System.currentTimeMillis();
        // The comparison is strict: with a 10-minute interval, a call exactly 10 minutes after the
        // last run still returns false.
        if (nowTime - lastRunTime > getIntervalMillis()) {
            markRun();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets internal timer
     */
    protected void markRun() {
        lastRunTime = System.currentTimeMillis();
    }
}
