/*
 * Stores sessions, events, errors and device records in four SQLite tables opened through
 * DatabaseHelper, and reads, counts and deletes them in batches. Each insert method copies an
 * object's getters into column values and returns the new row id, or -1. queryAll rebuilds objects
 * from every row and stores each row's _id with setId. deleteAll later removes rows one at a time
 * by that id. Each table has its own lock object, held only around the single SQL call, so
 * statements on one table run one at a time while different tables can proceed in parallel. The
 * public methods catch exceptions, log them, and return -1, 0 or an empty result.
 */
package com.nd.cloudatlas.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.nd.cloudatlas.log.Logger2;
import com.nd.cloudatlas.data.BaseRecord;
import com.nd.cloudatlas.data.CollectedData;
import com.nd.cloudatlas.data.ErrorInfo;
import com.nd.cloudatlas.data.Event;
import com.nd.cloudatlas.data.Session;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

import java.util.LinkedList;
import java.util.List;

/**
 * Data Store based on sqlite
 */
public class SqliteDataStore implements DataStore {
    /**
     * Each lock guards one table: sessionLock session_status, eventLock event, errorLock error,
     * deviceLock device. Inserts, deletes, queries and counts on a table all synchronize on the
     * same monitor.
     */
    private final Object sessionLock = new Object();
    private final Object extraLock = new Object();
    private final Object eventLock = new Object();
    private final Object errorLock = new Object();
    private final Object deviceLock = new Object();

    /**
     * Shared by all methods. getWritableDatabase is called again for every operation, reads and
     * counts included.
     */
    private final DatabaseHelper dbHelper;

    public SqliteDataStore(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    @Override
    public long insertSession(Session session) {
        // A null session writes nothing and returns -1, the same value a caught exception
        // produces.
        if (session == null) {
            return -1;
        }

        try {
            // Opening the database and building the values happen outside the lock. Only the
            // insert itself is serialized against other session_status statements. A failure to
            // open the database is caught below and also gives -1.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = sessionValues(session);
            synchronized (sessionLock) {
                // Returning from inside the synchronized block releases sessionLock as the method
                // exits. Whatever the wrapped insert returns is passed back unchanged.
                return PlutoSqliteInstrumentation.insert(db, "session_status", null, values);
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
            return -1;
        }
    }

    @NonNull
    private ContentValues sessionValues(@NonNull Session session) {
        // The extra and state columns are never put, so inserted rows hold NULL there. _id is left
        // out too, so SQLite assigns it through autoincrement.
        ContentValues map = new ContentValues();
        map.put("session_id", session.getSessionId());
        map.put("session_status", session.getSessionStatus());
        map.put("user_id", session.getUserId());
        map.put("app_ver", session.getAppVer());
        map.put("is_register", session.getIsRegister());
        map.put("time", session.getTime());
        map.put("time_format", session.getTimeFormat());
        map.put("ip", session.getIp());
        map.put("gps", session.getGps());
        map.put("network_type", session.getNetworkType());
        map.put("battery", session.getBattery());
        map.put("remain_ram", session.getRemainRam());

        return map;
    }

    @Override
    public long insertEvent(Event event) {
        if (event == null) {
            return -1;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // getEventId goes into the "id" column, which is separate from the autoincrement _id
            // that deleteEvent later matches on.
            ContentValues values = new ContentValues();
            values.put("userId", event.getUserId());
            values.put("app_ver", event.getAppVer());
            values.put("id", event.getEventId());
            values.put("time", event.getTime());
            values.put("timeFormat", event.getTimeFormat());
            values.put("value", event.getValue());

            synchronized (eventLock) {
                return PlutoSqliteInstrumentation.insert(db, "event", null, values);
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
            return -1;
        }
    }

    @Override
    public long insertError(ErrorInfo error) {
        if (error == null) {
            return -1;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Like the other inserts, this leaves extra and state unset, and the lock is taken
            // only for the insert call.
            ContentValues values = new ContentValues();
            values.put("app_ver", error.getAppVer());
            values.put("type", error.getType());
            values.put("time", error.getTime());
            values.put("timeFormat", error.getTimeFormat());
            values.put("msg", error.getMsg());
            values.put("value", error.getValue());

            synchronized (errorLock) {
                return PlutoSqliteInstrumentation.insert(db, "error", null, values);
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
            return -1;
        }
    }

    @Override
    public long insertDevice(BaseRecord baseRecord) {
        if (baseRecord == null) {
            return -1;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Nineteen device fields are mapped one-to-one onto device columns. Column names here
            // must match the ones in DatabaseHelper, including the camelCase names such as
            // cpuCoreNumber and validSinceFormat.
            ContentValues values = new ContentValues();
            values.put("brand", baseRecord.getBrand());
            values.put("capacity", baseRecord.getCapacity());
            values.put("carrier", baseRecord.getCarrier());
            values.put("channelId", baseRecord.getChannelId());
            values.put("cpu", baseRecord.getCpu());
            values.put("cpuCoreNumber", baseRecord.getCpuCoreNumber());
            values.put("cpuFrequency", baseRecord.getCpuFrequency());
            values.put("curBattery", baseRecord.getCurBattery());
            values.put("lang", baseRecord.getLang());
            values.put("manufacturer", baseRecord.getManufacturer());
            values.put("model", baseRecord.getModel());
            values.put("network", baseRecord.getNetwork());
            values.put("ram", baseRecord.getRam());
            values.put("remainRam", baseRecord.getRemainRam());
            values.put("screenHeight", baseRecord.getScreenHeight());
            values.put("screenWidth", baseRecord.getScreenWidth());
            values.put("systemVersion", baseRecord.getSystemVersion());
            values.put("validSince", baseRecord.getValidSince());
            values.put("validSinceFormat", baseRecord.getValidSinceFormat());

            synchronized (deviceLock) {
                return PlutoSqliteInstrumentation.insert(db, "device", null, values);
            }
        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
            return -1;
        }
    }


    @Override
    public int deleteAll(CollectedData collectedData) {
        // A null argument deletes nothing, logs a warning, and reports 0 rows.
        if (collectedData == null) {
            Logger2.warn("delete failed for collectedData is null");
            return 0;
        }
        try {
            List<Session> sessionList = collectedData.getSessions();
            List<Event> eventList = collectedData.getEvents();
            List<ErrorInfo> errorList = collectedData.getErrors();
            List<BaseRecord> deviceList = collectedData.getDevices();
            // The lists are used without null checks; a null list makes size() throw, and the
            // catch below logs the error and returns 0.
            int sessionSize = sessionList.size();
            int eventSize = eventList.size();
            int errorSize = errorList.size();
            int deviceSize = deviceList.size();

            Logger2.debug(SqliteDataStore.class.getSimpleName() +
                    " delete start, " +
                    "totalSize=" + (sessionSize + eventSize + errorSize + deviceSize) +
                    ", sessionSize=" + sessionSize +
                    ", eventSize=" + eventSize +
                    ", errorSize=" + errorSize +
                    ", deviceSize=" + deviceSize
            );

            // The four tables are cleared in this fixed order with no surrounding transaction. If
            // a later step throws, rows already deleted stay deleted, yet the method returns 0
            // from the catch.
            int sessionRows = deleteSessions(sessionList);
            int eventRows = deleteEvents(eventList);
            int errorRows = deleteErrors(errorList);
            int deviceRows = deleteDevices(deviceList);
            // For example, 2 sessions, 3 events, 0 errors and 1 device whose rows all exist give
            // 2+3+0+1 = 6. An object whose row is already gone adds 0, so totalRows can be lower
            // than the logged totalSize.
            int totalRows = sessionRows + eventRows + errorRows + deviceRows;

            Logger2.debug(SqliteDataStore.class.getSimpleName() +
                    " delete end, " +
                    "totalRows=" + totalRows +
                    ", sessionRows=" + sessionRows +
                    ", eventRows=" + eventRows +
                    ", errorRows=" + errorRows +
                    ", deviceRows=" + deviceRows
            );
            return totalRows;
        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
            return 0;
        }
    }

    /**
     * Runs one delete on session_status under sessionLock and returns the affected row count
     * reported by the wrapper.
     */
    private int deleteSessions(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        synchronized (sessionLock) {
            return PlutoSqliteInstrumentation.delete(db, "session_status", whereClause, whereArgs);
        }
    }

    private int deleteSession(Session session) {
        if (session == null) {
            return 0;
        }
        // _id is the primary key, so each call matches at most one row and contributes 0 or 1. The
        // id is passed as a bound argument rather than concatenated into the SQL.
        return deleteSessions("_id = ? ", new String[]{String.valueOf(session.getId())});
    }

    /**
     * Issues one delete statement, and takes the lock once, per element, so N sessions cost N
     * statements. An empty list returns 0 and a null element adds 0.
     */
    private int deleteSessions(List<Session> sessionList) {
        int rowNumbers = 0;
        for (Session session : sessionList) {
            rowNumbers += deleteSession(session);
        }
        return rowNumbers;
    }

    /**
     * Same pattern as deleteSessions, on the event table under eventLock.
     */
    private int deleteEvents(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        synchronized (eventLock) {
            return PlutoSqliteInstrumentation.delete(db, "event", whereClause, whereArgs);
        }
    }

    private int deleteEvent(Event event) {
        if (event == null) {
            return 0;
        }
        // Matches on the autoincrement _id set by queryEvents, not on the event's "id" column.
        return deleteEvents("_id = ? ", new String[]{String.valueOf(event.getId())});
    }

    private int deleteEvents(List<Event> eventList) {
        int rowNumbers = 0;
        for (Event event : eventList) {
            rowNumbers += deleteEvent(event);
        }
        return rowNumbers;
    }

    /**
     * Same pattern, on the error table under errorLock.
     */
    private int deleteErrors(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        synchronized (errorLock) {
            return PlutoSqliteInstrumentation.delete(db, "error", whereClause, whereArgs);
        }
    }

    private int deleteError(ErrorInfo errorInfo) {
        if (errorInfo == null) {
            return 0;
        }
        return deleteErrors("_id = ? ", new String[]{String.valueOf(errorInfo.getId())});
    }

    private int deleteErrors(List<ErrorInfo> errorList) {
        int rowNumbers = 0;
        for (ErrorInfo er : errorList) {
            rowNumbers += deleteError(er);
        }
        return rowNumbers;
    }

    /**
     * Same pattern, on the device table under deviceLock.
     */
    private int deleteDevices(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        synchronized (deviceLock) {
            return PlutoSqliteInstrumentation.delete(db, "device", whereClause, whereArgs);
        }
    }

    private int deleteDevice(BaseRecord baseRecord) {
        if (baseRecord == null) {
            return 0;
        }
        return deleteDevices("_id = ? ", new String[]{String.valueOf(baseRecord.getId())});
    }

    private int deleteDevices(List<BaseRecord> deviceList) {
        int rowNumbers = 0;
        for (BaseRecord record : deviceList) {
            rowNumbers += deleteDevice(record);
        }
        return rowNumbers;
    }

    @Override
    public CollectedData queryAll() {
        // Created before the try block, so a CollectedData is returned even when a query throws.
        CollectedData collectedData = new CollectedData();
        try {
            Logger2.debug(SqliteDataStore.class.getSimpleName() + " query start");

            List<Session> sessionList = querySessions();
            List<Event> eventList = queryEvents();
            List<ErrorInfo> errorList = queryErrors();
            List<BaseRecord> deviceList = queryDevices();

            int sessionSize = sessionList.size();
            int eventSize = eventList.size();
            int errorSize = errorList.size();
            int deviceSize = deviceList.size();

            Logger2.debug(SqliteDataStore.class.getSimpleName() +
                    " query end, " +
                    "totalRows=" + (sessionSize + eventSize + errorSize + deviceSize) +
                    ", sessionRows=" + sessionSize +
                    ", eventRows=" + eventSize +
                    ", errorRows=" + errorSize +
                    ", deviceRows=" + deviceSize
            );

            // The lists are appended only after all four queries have succeeded. A failure in any
            // query therefore leaves the returned object with nothing added by this call.
            collectedData.getSessions().addAll(sessionList);
            collectedData.getEvents().addAll(eventList);
            collectedData.getErrors().addAll(errorList);
            collectedData.getDevices().addAll(deviceList);

        } catch (Exception e) {
            Logger2.error(e.getMessage(), e);
        }
        return collectedData;
    }

    private List<Session> querySessions() {
        List<Session> sessionList = new LinkedList<>();
        // The writable handle is used even for this read-only query.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c;
        synchronized (sessionLock) {
            // Null columns select every column in table order, so index 0 is _id. With no
            // selection and no ordering, all rows come back in SQLite's default order. The lock
            // covers only obtaining the cursor, not the row reading below.
            c = PlutoSqliteInstrumentation.query(db, "session_status", null, null, null, null, null, null);
        }
        // An empty table makes moveToFirst return false; the cursor is then closed and an empty
        // list is returned.
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                PlutoSqliteInstrumentation.cursorClose(c);
            }
            return sessionList;
        }

        do {
            Session s = new Session();
            // The row's _id is read by position and kept in the object, so deleteAll can later
            // remove exactly this row.
            s.setId(c.getLong(0));
            // Every other column is found by name, so the names here must match the schema in
            // DatabaseHelper.
            s.setSessionId(c.getString(c.getColumnIndex("session_id")));
            s.setSessionStatus(c.getInt(c.getColumnIndex("session_status")));
            s.setUserId(c.getString(c.getColumnIndex("user_id")));
            s.setAppVer(c.getString(c.getColumnIndex("app_ver")));
            s.setIsRegister(c.getInt(c.getColumnIndex("is_register")));
            s.setTime(c.getLong(c.getColumnIndex("time")));
            s.setTimeFormat(c.getString(c.getColumnIndex("time_format")));
            s.setIp(c.getString(c.getColumnIndex("ip")));
            s.setGps(c.getString(c.getColumnIndex("gps")));
            s.setNetworkType(c.getString(c.getColumnIndex("network_type")));
            s.setBattery(c.getInt(c.getColumnIndex("battery")));
            s.setRemainRam(c.getString(c.getColumnIndex("remain_ram")));
            sessionList.add(s);
        } while (c.moveToNext());
        // This close is reached only after the loop ends normally. An exception inside the loop
        // propagates to queryAll's catch.
        PlutoSqliteInstrumentation.cursorClose(c);

        return sessionList;
    }

    private List<Event> queryEvents() {
        List<Event> eventList = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c;
        synchronized (eventLock) {
            // Same locking and empty-table handling as querySessions, applied to the event table.
            c = PlutoSqliteInstrumentation.query(db, "event", null, null, null, null, null, null);
        }
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                PlutoSqliteInstrumentation.cursorClose(c);
            }
            return eventList;
        }

        do {
            Event e = new Event();
            e.setId(c.getLong(0));
            // The "id" column holds the caller's event id, which is distinct from the _id set just
            // above.
            e.setEventId(c.getString(c.getColumnIndex("id")));
            e.setAppVer(c.getString(c.getColumnIndex("app_ver")));
            e.setUserId(c.getString(c.getColumnIndex("userId")));
            e.setTime(c.getLong(c.getColumnIndex("time")));
            e.setTimeFormat(c.getString(c.getColumnIndex("timeFormat")));
            e.setValue(c.getString(c.getColumnIndex("value")));
            eventList.add(e);
        } while (c.moveToNext());
        PlutoSqliteInstrumentation.cursorClose(c);

        return eventList;
    }

    private List<ErrorInfo> queryErrors() {
        List<ErrorInfo> errorList = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c;
        synchronized (errorLock) {
            // Same pattern for the error table, under errorLock.
            c = PlutoSqliteInstrumentation.query(db, "error", null, null, null, null, null, null);
        }
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                PlutoSqliteInstrumentation.cursorClose(c);
            }
            return errorList;
        }

        do {
            ErrorInfo e = new ErrorInfo();
            e.setId(c.getLong(0));
            e.setAppVer(c.getString(c.getColumnIndex("app_ver")));
            e.setType(c.getInt(c.getColumnIndex("type")));
            e.setTime(c.getLong(c.getColumnIndex("time")));
            e.setTimeFormat(c.getString(c.getColumnIndex("timeFormat")));
            e.setMsg(c.getString(c.getColumnIndex("msg")));
            e.setValue(c.getString(c.getColumnIndex("value")));
            errorList.add(e);
        } while (c.moveToNext());
        PlutoSqliteInstrumentation.cursorClose(c);

        return errorList;
    }

    private List<BaseRecord> queryDevices() {
        List<BaseRecord> deviceList = new LinkedList<>();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c;
        synchronized (deviceLock) {
            // Same pattern for the device table, under deviceLock.
            c = PlutoSqliteInstrumentation.query(db, "device", null, null, null, null, null, null);
        }
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                PlutoSqliteInstrumentation.cursorClose(c);
            }
            return deviceList;
        }

        do {
            BaseRecord b = new BaseRecord();

            b.setId(c.getLong(0));
            b.setBrand(c.getString(c.getColumnIndex("brand")));
            b.setCapacity(c.getString(c.getColumnIndex("capacity")));
            b.setCarrier(c.getString(c.getColumnIndex("carrier")));
            b.setChannelId(c.getString(c.getColumnIndex("channelId")));
            b.setCpu(c.getString(c.getColumnIndex("cpu")));
            b.setCpuCoreNumber(c.getInt(c.getColumnIndex("cpuCoreNumber")));
            b.setCpuFrequency(c.getInt(c.getColumnIndex("cpuFrequency")));
            b.setCurBattery(c.getInt(c.getColumnIndex("curBattery")));
            b.setLang(c.getString(c.getColumnIndex("lang")));
            b.setManufacturer(c.getString(c.getColumnIndex("manufacturer")));
            b.setModel(c.getString(c.getColumnIndex("model")));
            b.setNetwork(c.getString(c.getColumnIndex("network")));
            b.setRam(c.getString(c.getColumnIndex("ram")));
            b.setRemainRam(c.getString(c.getColumnIndex("remainRam")));
            b.setScreenHeight(c.getInt(c.getColumnIndex("screenHeight")));
            b.setScreenWidth(c.getInt(c.getColumnIndex("screenWidth")));
            b.setSystemVersion(c.getString(c.getColumnIndex("systemVersion")));
            // validSince is read as a long to match how it is stored, while the screen sizes and
            // CPU figures are read as ints.
            b.setValidSince(c.getLong(c.getColumnIndex("validSince")));
            b.setValidSinceFormat(c.getString(c.getColumnIndex("validSinceFormat")));

            deviceList.add(b);

        } while (c.moveToNext());

        PlutoSqliteInstrumentation.cursorClose(c);

        return deviceList;
    }

    @Override
    public int countAll() {
        try {
            // The four counts run one after another, each under its own lock. For example, 1
            // session, 0 events, 2 errors and 1 device give a total of 4.
            int sessionCount = countSessions();
            int eventCount = countEvents();
            int errorCount = countErrors();
            int deviceCount = countDevices();

            int totalCount = sessionCount + eventCount + errorCount + deviceCount;

            Logger2.debug("totalDataCount=" + totalCount +
                    ", sessionCount=" + sessionCount +
                    ", eventCount=" + eventCount +
                    ", errorCount=" + errorCount +
                    ", deviceCount=" + deviceCount
            );
            return totalCount;
        } catch (Exception e) {
            // Any exception yields 0, the same value as four empty tables.
            Logger2.error(e.getMessage(), e);
            return 0;
        }
    }

    private int countSessions() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c;
        synchronized (sessionLock) {
            // count(*) with no grouping returns exactly one row, and getInt(0) reads it. If the
            // cursor is null or has no first row, count stays 0.
            c = PlutoSqliteInstrumentation.rawQuery(db, " select count(*) from session_status", null);
        }
        int count = 0;
        if (c != null && c.moveToFirst()) {
            count = c.getInt(0);
            PlutoSqliteInstrumentation.cursorClose(c);
        }

        return count;
    }

    private int countEvents() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c;
        synchronized (eventLock) {
            // Same count pattern as countSessions, on the event table.
            c = PlutoSqliteInstrumentation.rawQuery(db, " select count(*) from event", null);
        }
        int count = 0;
        if (c != null && c.moveToFirst()) {
            count = c.getInt(0);
            PlutoSqliteInstrumentation.cursorClose(c);
        }

        return count;
    }

    private int countErrors() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c;
        synchronized (errorLock) {
            // Same count pattern, on the error table.
            c = PlutoSqliteInstrumentation.rawQuery(db, " select count(*) from error", null);
        }
        int count = 0;
        if (c != null && c.moveToFirst()) {
            count = c.getInt(0);
            PlutoSqliteInstrumentation.cursorClose(c);
        }

        return count;
    }

    private int countDevices() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c;
        synchronized (deviceLock) {
            // Same count pattern, on the device table.
            c = PlutoSqliteInstrumentation.rawQuery(db, " select count(*) from device", null);
        }
        int count = 0;
        if (c != null && c.moveToFirst()) {
            count = c.getInt(0);
            PlutoSqliteInstrumentation.cursorClose(c);
        }

        return count;
    }
}
