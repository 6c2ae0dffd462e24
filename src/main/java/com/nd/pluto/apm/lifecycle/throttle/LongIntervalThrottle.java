/*
 * Throttle that lets a run through at most once every 15 minutes; ActivityWatcher uses it to space
 * out background syncs.
 */
package com.nd.pluto.apm.lifecycle.throttle;

import android.content.Context;

public class LongIntervalThrottle extends TimeThrottle {

    /** 15分钟 */
    private static final long LONG_INTERVAL_MILLIS = 1000 * 60 * 15;

    public LongIntervalThrottle(Context context) {
        super(context);
    }

    @Override
    protected long getIntervalMillis() {
        return LONG_INTERVAL_MILLIS;
    }
}
