/*
 * Stores log messages in an SQLite database. Activation resolves the database path, creates its
 * folders and the table, and each append then inserts one row. Activation has to run before any
 * append, because the database handle is opened only there.
 */
package com.nd.hy.android.logger.core.appender.impl;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.nd.hy.android.logger.core.LogMessage;
import com.nd.hy.android.logger.core.appender.Appender;
import com.nd.hy.android.logger.core.util.LogConstants;

/**
 * Writes each message as a row (time, level, namespace, message) of a table in an SQLite file.
 */
public class SqliteAppender extends Appender {

    /**
     * Resolved through LogConstants.resolveFileName, so "${files}" becomes the files directory
     * given to setDirs.
     */
    protected String dbName = "${files}/log/log.db";

    protected String tableName = "log";

    private SQLiteDatabase database;

    @Override
    public boolean activateHandler() {
        String path = LogConstants.resolveFileName(dbName);
        java.io.File parent = new java.io.File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(path, null);
        // IF NOT EXISTS keeps the rows of earlier runs when the table is already there.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, level TEXT, namespace TEXT, message TEXT)");
        return true;
    }

    @Override
    public void append(LogMessage record, String formattedMessage) throws Exception {
        ContentValues values = new ContentValues();
        values.put("time", record.getTimeStamp());
        // A message without a level gets a null level column instead of failing here.
        values.put("level", record.getLevel() == null ? null : record.getLevel().getName());
        values.put("namespace", record.getNamespace());
        values.put("message", formattedMessage);
        database.insert(tableName, null, values);
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
