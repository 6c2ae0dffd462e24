/*
 * Stores visual-tracking bind events as rows of one SQLite table with five text columns, and sends
 * every query, insert, delete and cursor close through PlutoSqliteInstrumentation. Each method
 * gets the writable database from the shared DatabaseHelper on every call. Each row maps field for
 * field to a VTrackEvent. A row is picked for deletion by activity name plus event code, and path
 * and type play no part.
 */
package com.nd.cloudatlas.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nd.cloudatlas.data.vtrack.VTrackEvent;
import com.nd.cloudatlas.log.Logger2;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * VTrackStore over table v_track_binding_event.
 */
public class SqliteBindEventDao implements VTrackStore {
    private static final String TABLE = "v_track_binding_event";
    private final DatabaseHelper dbHelper;

    public SqliteBindEventDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public int countAll() {
        // Reads the single count(*) value; a null cursor or an empty result leaves the count at 0.
        Cursor c = PlutoSqliteInstrumentation.rawQuery(dbHelper.getWritableDatabase(), "select count(*) from " + TABLE, null);
        int count = 0;
        if (c != null) {
            if (c.moveToFirst()) count = c.getInt(0);
            PlutoSqliteInstrumentation.cursorClose(c);
        }
        return count;
    }

    @Override
    public List<VTrackEvent> queryEvents() {
        List<VTrackEvent> list = new ArrayList<>();
        // Selects all columns with no filter and no ordering, so events come back in whatever
        // order SQLite returns them.
        Cursor c = PlutoSqliteInstrumentation.query(dbHelper.getWritableDatabase(), TABLE, null, null, null, null, null, null);
        if (c == null) return list;
        while (c.moveToNext()) {
            VTrackEvent e = new VTrackEvent();
            // getColumnIndexOrThrow throws if a column is missing, rather than reading from a
            // wrong index.
            e.setActivityName(c.getString(c.getColumnIndexOrThrow("activity_name")));
            e.setEventName(c.getString(c.getColumnIndexOrThrow("event_name")));
            e.setEventCode(c.getString(c.getColumnIndexOrThrow("event_code")));
            e.setEventType(c.getString(c.getColumnIndexOrThrow("event_type")));
            e.setPath(c.getString(c.getColumnIndexOrThrow("path")));
            list.add(e);
        }
        PlutoSqliteInstrumentation.cursorClose(c);
        return list;
    }

    @Override
    public int insertEvents(List<VTrackEvent> events) {
        if (events == null) return 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int success = 0;
        for (VTrackEvent e : events) {
            ContentValues values = new ContentValues();
            values.put("activity_name", e.getActivityName());
            values.put("event_name", e.getEventName());
            values.put("event_code", e.getEventCode());
            values.put("event_type", e.getEventType());
            values.put("path", e.getPath());
            try {
                // insert returns -1 on failure and a thrown exception is logged and skipped, so
                // the result counts only rows written; e.g. 3 events with one failing give 2, and
                // the other two stay inserted.
                if (PlutoSqliteInstrumentation.insert(db, TABLE, null, values) != -1) success++;
            } catch (Exception ex) {
                Logger2.error(ex.getMessage(), ex);
            }
        }
        return success;
    }

    @Override
    public int deleteEvents(List<VTrackEvent> events) {
        if (events == null) return 0;
        int rows = 0;
        for (VTrackEvent e : events) {
            // Removes every row matching both activity name and event code, so duplicate rows for
            // one event all go and are all added to the count.
            rows += PlutoSqliteInstrumentation.delete(dbHelper.getWritableDatabase(), TABLE,
                    "activity_name = ? and event_code = ?", new String[]{e.getActivityName(), e.getEventCode()});
        }
        return rows;
    }

    @Override
    public int deleteAll() {
        // A null where clause removes every row of the table.
        return PlutoSqliteInstrumentation.delete(dbHelper.getWritableDatabase(), TABLE, null, null);
    }
}
