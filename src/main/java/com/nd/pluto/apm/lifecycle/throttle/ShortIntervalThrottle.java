/*
 * Throttle that lets a run through at most once every 10 minutes; ActivityWatcher uses it to space
 * out foreground syncs.
 */
package com.nd.pluto.apm.lifecycle.throttle;

import android.content.Context;

public class ShortIntervalThrottle extends TimeThrottle {

    /** 10分钟 */
    private static final long SHORT_INTERVAL_MILLIS = 1000 * 60 * 10;

    public ShortIntervalThrottle(Context context) {
        super(context);
    }

    @Override
    protected long getIntervalMillis() {
        return SHORT_INTERVAL_MILLIS;
    }
}
