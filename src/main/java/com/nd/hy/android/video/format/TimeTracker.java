/*
 * Keeps named stopwatches in one shared, lazily created map. start stores the current time under a
 * tag, and elapsed returns the time since then and stores that duration in place of the start
 * time.
 */
package com.nd.hy.android.video.format;

import java.util.LinkedHashMap;
import java.util.Map;

public class TimeTracker {

    private static Map<String, Long> timers;

    public static void start(String tag) {
        getTimers().put(tag, System.currentTimeMillis());
    }

    public static long elapsed(String tag) {
        // A tag that was never started makes get return null, and unboxing that null throws
        // NullPointerException.
        long elapsed = System.currentTimeMillis() - getTimers().get(tag);
        timers.put(tag, elapsed);
        return elapsed;
    }

    public static void clear2() {
        getTimers().clear();
    }

    private static synchronized Map<String, Long> getTimers() {
        if (timers == null) {
            timers = new LinkedHashMap<>();
        }
        return timers;
    }
}
