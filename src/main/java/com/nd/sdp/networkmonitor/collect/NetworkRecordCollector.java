/*
 * Static registry of in-flight NetworkRecords, keyed by a caller-given id. A second map goes from
 * the current trace ID (Constant.getTraceID) to that id, so code on the same trace can find the
 * record through getByThread without knowing the id. newEntity writes both entries, get looks up
 * by id, and clearCurrentMap removes the current trace's entry and the record. Both maps are
 * ConcurrentHashMaps.
 */
package com.nd.sdp.networkmonitor.collect;

import android.text.TextUtils;

import com.nd.pluto.apm.extend.strategy.StrategyLogger;
import com.nd.sdp.networkmonitor.Constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NetworkRecordCollector {

    private static Map<String, NetworkRecord> queueMap;
    private static Map<String, String> traceThread;
    public static final int MAX_SIZE_CACHE = 100;

    static {
        queueMap = new ConcurrentHashMap<>();
        traceThread = new ConcurrentHashMap<>();
    }

    public static NetworkRecord newEntity(String id) {
        if (queueMap == null) {
            queueMap = new ConcurrentHashMap<>();
        }
        clearOutOfData();
        NetworkRecord record = new NetworkRecord();

        if (!traceThread.containsKey(id)) {
            traceThread.put(Constant.getTraceID(), id);
        } else {
            StrategyLogger.report("apm-network", 0, "NetworkRecordCollector-newEntity traceThread item exist",
                    new Exception("NetworkRecordCollector-newEntity traceThread item exist"), 1, id);
        }
        if (!queueMap.containsKey(id)) {
            // When the id is already registered, the existing record stays, the clash is reported
            // and null is returned, so callers must handle null. The trace mapping written just
            // above still stands.
            queueMap.put(id, record);
        } else {
            StrategyLogger.report("apm-network", 0, "NetworkRecordCollector-newEntity queueMap item exist",
                    new Exception("NetworkRecordCollector-newEntity queueMap item exist"), 1, id);
            return null;
        }
        return record;
    }


    public static NetworkRecord get(String id) {
        if (queueMap == null) {
            queueMap = new ConcurrentHashMap<>();
        }
        // A null or empty id gives null without touching the map.
        return !TextUtils.isEmpty(id) ? queueMap.get(id) : null;
    }

    public static NetworkRecord getByThread() {
        String tid = traceThread.get(Constant.getTraceID());
        return !TextUtils.isEmpty(tid) ? get(tid) : null;
    }

    private static void clearOutOfData() {
    }

    /**
     * Drops the mapping for the caller's current trace ID, not one found through id. Calling it
     * under a different trace than newEntity leaves the original mapping in place.
     */
    public static void clearCurrentMap(String id) {
        if (traceThread != null) {
            traceThread.remove(Constant.getTraceID());
        }
        if (queueMap != null) {
            queueMap.remove(id);
        }
    }


}
