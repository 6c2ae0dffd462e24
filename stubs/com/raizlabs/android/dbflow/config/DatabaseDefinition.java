/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves. Only what the project
 * calls, doing the real work over Android SQLite: tables made from the annotations, save, delete,
 * select all, transactions.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashSet;
import java.util.Set;

/**
 * One database file ("<name>.db"); the tables of its models are made when first used.
 */
public class DatabaseDefinition {
    private final String name;

    private final SQLiteOpenHelper helper;

    private final Set<Class<?>> tables = new HashSet<>();

    DatabaseDefinition(Context context, String name, int version) {
        this.name = name;
        this.helper = new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public String getDatabaseName() {
        return name;
    }

    public DatabaseWrapper getWritableDatabase() {
        final SQLiteDatabase db = helper.getWritableDatabase();
        return new DatabaseWrapper() {
            @Override
            public void beginTransaction() {
                db.beginTransaction();
            }

            @Override
            public void setTransactionSuccessful() {
                db.setTransactionSuccessful();
            }

            @Override
            public void endTransaction() {
                db.endTransaction();
            }
        };
    }

    /**
     * The open database with the model's table in it.
     */
    public synchronized SQLiteDatabase database(ModelInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (tables.add(info.type)) {
            db.execSQL(info.createSql());
        }
        return db;
    }
}
