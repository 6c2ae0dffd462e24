package com.nd.sdp.databasemonitor.cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cursors opened through PlutoSqliteInstrumentation and not closed yet, keyed by the cursor's
 * hashCode, with the database path and the stack that opened them.
 */
public class CursorTrace {
    private static final Map<Integer, Record> sOpenCursors = new ConcurrentHashMap<>();

    public static void open(int cursorHash, String dbPath, StackTraceElement[] stack) {
        sOpenCursors.put(cursorHash, new Record(dbPath, stack, System.currentTimeMillis()));
    }

    public static void close(int cursorHash) {
        sOpenCursors.remove(cursorHash);
    }

    /**
     * The open cursors as a JSON array text: database path, open time and opening stack.
     */
    public static String getAllRecord() {
        JSONArray array = new JSONArray();
        for (Record record : sOpenCursors.values()) {
            try {
                JSONObject item = new JSONObject();
                item.put("database", record.dbPath);
                item.put("openTime", record.openTime);
                StringBuilder sb = new StringBuilder();
                if (record.stack != null) {
                    for (StackTraceElement element : record.stack) {
                        sb.append(element.toString()).append('\n');
                    }
                }
                item.put("stack", sb.toString());
                array.put(item);
            } catch (JSONException ignored) {
            }
        }
        return array.toString();
    }

    private static class Record {
        final String dbPath;
        final StackTraceElement[] stack;
        final long openTime;

        Record(String dbPath, StackTraceElement[] stack, long openTime) {
            this.dbPath = dbPath;
            this.stack = stack;
            this.openTime = openTime;
        }
    }
}
