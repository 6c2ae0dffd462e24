/*
 * Defines and opens the SQLite database "cloud_atlas.db" at schema version 2, which holds the
 * SDK's collected records. Android's SQLiteOpenHelper calls onCreate when the database file does
 * not exist yet, and that builds all six tables. It calls onUpgrade when a lower stored version is
 * found, and that can add only the v_track_binding_event table. Every table starts with an
 * autoincrement _id column, which SqliteDataStore reads back by position and uses as the delete
 * key. Every DDL statement runs through PlutoSqliteInstrumentation.execSQL rather than straight on
 * the database object.
 */
package com.nd.cloudatlas.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.nd.cloudatlas.log.Logger2;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;

/**
 * Database Helper for cloud atlas sdk
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cloud_atlas.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases with the
     * stored and new version numbers, and onUpgrade acts only when the new number equals 2.
     */
    private static final int DB_VERSION = 2;

    /**
     * The null argument selects the default cursor factory. The database itself is opened lazily,
     * on the first getReadableDatabase or getWritableDatabase call, not here.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger2.debug("SqliteHelper.onCreate, DB_VERSION = " + DB_VERSION);

        // Runs only on a fresh database, so it must create every table the current version
        // expects, including the v_track table that older databases get through onUpgrade instead.
        createSessionTable(db);
        createLoginHisTable(db);
        createEventTable(db);
        createErrorTable(db);
        createDeviceTable(db);
        createVTrackBindingTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger2.debug(
                "SqliteHelper.onUpgrade, oldVersion = " + oldVersion + ", newVersion = " + newVersion
        );
        // Only a target version of exactly 2 does anything here; an upgrade to any other version
        // leaves the schema as it was.
        if (newVersion == 2) {
            createVTrackBindingTable(db);
        }
    }

    /**
     * create table "session_status"
     */
    private void createSessionTable(@NonNull SQLiteDatabase db) {
        // _id must stay the first column, because SqliteDataStore reads it with getLong(0) and
        // deletes rows by it. The other column names must match the string keys used in
        // SqliteDataStore's ContentValues and getColumnIndex calls.
        String createSessionTableStr = "create table session_status(" +
                "_id integer primary key autoincrement, " +
                "session_id varchar(64), " +
                "session_status integer, " +
                "user_id varchar(64), " +
                "app_ver varchar(64), " +
                "is_register integer, " +
                "time integer, " +
                "time_format varchar(64), " +
                "ip varchar(64), " +
                "gps varchar(64), " +
                "network_type varchar(64), " +
                "battery integer, " +
                "remain_ram varchar(64), " +
                "extra text, " +
                "state integer " +
                ")";
        PlutoSqliteInstrumentation.execSQL(db, createSessionTableStr);
    }

    /**
     * create table "login_his"
     */
    private void createLoginHisTable(@NonNull SQLiteDatabase db) {
        // A plain "create table" throws if the table already exists, so this and the other
        // non-v_track builders are called only from onCreate.
        String createLoginHisTableStr = "create table login_his(" +
                "_id integer primary key autoincrement, " +
                "userId varchar(64), " +
                "type integer, " +
                "provider varchar(64), " +
                "time integer, " +
                "timeFormat varchar(64), " +
                "session_id varchar(64), " +
                "extra text, " +
                "state integer " +
                ")";
        PlutoSqliteInstrumentation.execSQL(db, createLoginHisTableStr);
    }

    /**
     * create table "event"
     */
    private void createEventTable(@NonNull SQLiteDatabase db) {
        String createEventTableStr = "create table event(" +
                "_id integer primary key autoincrement, " +
                "id varchar(64), " +
                "userId varchar(64), " +
                "app_ver varchar(64), " +
                "time integer, " +
                "timeFormat varchar(64), " +
                "value text, " +
                "extra text, " +
                "state integer " +
                ")";
        PlutoSqliteInstrumentation.execSQL(db, createEventTableStr);
    }

    /**
     * create table "error"
     */
    private void createErrorTable(@NonNull SQLiteDatabase db) {
        String createErrorTableStr = "create table error(" +
                "_id integer primary key autoincrement, " +
                "type integer, " +
                "app_ver varchar(64), " +
                "time integer, " +
                "timeFormat varchar(64), " +
                "msg text, " +
                "value text, " +
                "extra text, " +
                "state integer " +
                ")";
        PlutoSqliteInstrumentation.execSQL(db, createErrorTableStr);
    }

    /**
     * create table "device"
     */
    private void createDeviceTable(@NonNull SQLiteDatabase db) {

        // Integer columns such as cpuCoreNumber, curBattery and the screen sizes are read back
        // with getInt, and validSince with getLong, so values must fit those Java types.
        String createDeviceTableStr = "create table device(" +
                "_id integer primary key autoincrement, " +
                "brand varchar(64), " +
                "model varchar(64), " +
                "capacity varchar(64), " +
                "carrier varchar(64), " +
                "channelId varchar(64), " +
                "cpu varchar(64), " +
                "cpuCoreNumber integer, " +
                "cpuFrequency integer, " +
                "curBattery integer , " +
                "lang varchar(64), " +
                "manufacturer varchar(64), " +
                "network varchar(64), " +
                "ram varchar(64), " +
                "remainRam varchar(64), " +
                "screenWidth integer , " +
                "screenHeight integer , " +
                "validSince integer, " +
                "validSinceFormat varchar(64), " +
                "systemVersion varchar(64), " +
                "extra text, " +
                "state integer " +
                ")";
        PlutoSqliteInstrumentation.execSQL(db, createDeviceTableStr);
    }

    /**
     * create VTrack table "v_track_binding_event"
     */
    private void createVTrackBindingTable(@NonNull SQLiteDatabase db) {
        // "if not exists" lets the same method run from both onCreate and onUpgrade without
        // failing when the table is already present.
        String createVTrackEventTableStr = "create table if not exists v_track_binding_event(" +
                "_id integer primary key autoincrement, " +
                "activity_name varchar(64), " +
                "event_name varchar(64), " +
                "event_code varchar(64), " +
                "event_type varchar(64), " +
                "path text, " +
                "extra text, " +
                "state integer " +
                ")";
        PlutoSqliteInstrumentation.execSQL(db, createVTrackEventTableStr);
    }
}
