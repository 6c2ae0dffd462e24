/*
 * Captures the whole stack of one given thread each time doSample runs, and keeps at most 100 such
 * snapshots keyed by capture time in insertion order, dropping the oldest when full. The sampling
 * interval is handed to AbstractSampler, and doSample is the parent's hook. getThreadStackEntries
 * reads back the snapshots that fall inside a time window. Both methods lock on the map itself, so
 * sampling and reading can run on different threads.
 */
package com.nd.sdp.anrmonitor.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Samples the stack of one thread (the main thread) and keeps the latest entries by time.
 */
class StackSampler extends AbstractSampler {
    /**
     * Cap on kept snapshots; with 100 stored, the next sample first evicts the earliest one.
     */
    private static final int MAX_ENTRY_COUNT = 100;
    private static final String SEPARATOR = "\r\n";

    /**
     * Insertion order makes the first key the oldest sample; every access locks on this map.
     */
    private final LinkedHashMap<Long, String> sStackMap = new LinkedHashMap<>();
    private final Thread mCurrentThread;

    StackSampler(Thread thread, long sampleIntervalMillis) {
        super(sampleIntervalMillis);
        mCurrentThread = thread;
    }

    /** The stacks sampled between the two times, each prefixed with its time. */
    ArrayList<String> getThreadStackEntries(long startTime, long endTime) {
        ArrayList<String> result = new ArrayList<>();
        synchronized (sStackMap) {
            for (Map.Entry<Long, String> entry : sStackMap.entrySet()) {
                // Both bounds are exclusive, so a sample taken exactly at startTime or endTime is
                // left out.
                if (startTime < entry.getKey() && entry.getKey() < endTime) {
                    // Each entry is the time, a blank line from the two separators, then the
                    // frames, e.g. "1000\r\n\r\nframe1\r\nframe2\r\n".
                    result.add(entry.getKey() + SEPARATOR + SEPARATOR + entry.getValue());
                }
            }
        }
        return result;
    }

    @Override
    void doSample() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : mCurrentThread.getStackTrace()) {
            sb.append(element.toString()).append(SEPARATOR);
        }
        synchronized (sStackMap) {
            // Evicting before the put keeps the size at or below the cap.
            if (sStackMap.size() == MAX_ENTRY_COUNT) {
                sStackMap.remove(sStackMap.keySet().iterator().next());
            }
            // Keyed by capture time in ms; a second sample in the same millisecond replaces the
            // first one's text.
            sStackMap.put(System.currentTimeMillis(), sb.toString());
        }
    }
}
