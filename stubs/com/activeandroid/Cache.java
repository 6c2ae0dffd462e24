// Stand-in for ActiveAndroid's Cache (library not served by any registry): the open database, the
// table info of each model class, and the type serializers. A model's table is created (or given
// its missing columns) the first time the class is used.
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Column;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.Log;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class Cache {

    private static Context sContext;
    private static Configuration sConfiguration;
    private static volatile SQLiteOpenHelper sHelper;
    private static final Map<Class<? extends Model>, TableInfo> sTableInfos = new LinkedHashMap<>();
    private static final Map<Class<?>, TypeSerializer> sSerializers = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Set<String> sReadyTables = new HashSet<>();
    private static final Map<Class<? extends Model>, TableInfo> sMadeTables = new java.util.concurrent.ConcurrentHashMap<>();

    private Cache() {
    }

    static synchronized void initialize(Configuration configuration,
                                        Map<Class<? extends Model>, TableInfo> modelInfos,
                                        Map<Class<?>, TypeSerializer> serializers) {
        if (sHelper != null) {
            return;
        }
        sContext = configuration.getContext();
        sConfiguration = configuration;
        sTableInfos.putAll(modelInfos);
        sSerializers.putAll(serializers);
        sHelper = new SQLiteOpenHelper(sContext, configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion()) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // tables are brought up to date column by column when first used
            }
        };
        SQLiteDatabase db = sHelper.getWritableDatabase();
        for (TableInfo info : modelInfos.values()) {
            ensureTable(db, info);
        }
    }

    public static synchronized boolean isInitialized() {
        return sHelper != null;
    }

    static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        sContext = null;
        sConfiguration = null;
        sTableInfos.clear();
        sSerializers.clear();
        sReadyTables.clear();
        sMadeTables.clear();
    }

    public static SQLiteDatabase openDatabase() {
        // without the class lock: a thread inside a transaction must not wait here for a thread that
        // holds the lock while making a table and waits for the database
        SQLiteOpenHelper helper = sHelper;
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void closeDatabase() {
        if (sHelper != null) {
            sHelper.close();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static synchronized Collection<TableInfo> getTableInfos() {
        return new java.util.ArrayList<>(sTableInfos.values());
    }

    /**
     * The table info of a model class; registers the class and makes its table on first use.
     */
    public static TableInfo getTableInfo(Class<? extends Model> type) {
        // a made table is answered at once
        TableInfo made = sMadeTables.get(type);
        if (made != null) {
            return made;
        }
        // one lock order, database then class lock, as for a thread inside a transaction: a first table
        // is made inside a transaction taken before the lock
        SQLiteDatabase db = sHelper != null ? openDatabase() : null;
        if (db == null) {
            return tableInfoLocked(type);
        }
        db.beginTransaction();
        try {
            TableInfo info = tableInfoLocked(type);
            db.setTransactionSuccessful();
            return info;
        } finally {
            db.endTransaction();
        }
    }

    private static TableInfo tableInfoLocked(Class<? extends Model> type) {
        synchronized (Cache.class) {
            TableInfo info = sTableInfos.get(type);
            // A class that was never registered is added here instead of being answered with null,
            // as ActiveAndroid's own cache does for a class it did not register at start-up.
            if (info == null) {
                info = new TableInfo(type);
                sTableInfos.put(type, info);
            }
            if (sHelper != null && !sReadyTables.contains(info.getTableName())) {
                ensureTable(sHelper.getWritableDatabase(), info);
            }
            if (sHelper != null) {
                sMadeTables.put(type, info);
            }
            return info;
        }
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).getTableName();
    }

    public static TypeSerializer getParserForType(Class<?> type) {
        return sSerializers.get(type);
    }

    static synchronized Class<? extends Model> getTypeForTable(String tableName) {
        for (TableInfo info : sTableInfos.values()) {
            if (info.getTableName().equalsIgnoreCase(tableName)) {
                return info.getType();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void ensureTable(SQLiteDatabase db, TableInfo info) {
        String table = info.getTableName();
        if (!sReadyTables.add(table)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table)).append(" (")
                .append(quote(info.getIdName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : info.getFields()) {
            sql.append(", ").append(columnDefinition(db, info, field));
        }
        sql.append(")");
        db.execSQL(sql.toString());

        Set<String> existing = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (c.moveToNext()) {
                existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
            }
        } finally {
            c.close();
        }
        for (Field field : info.getFields()) {
            String column = info.getColumnName(field);
            if (!existing.contains(column.toLowerCase())) {
                Log.i("adding column " + column + " to " + table);
                db.execSQL("ALTER TABLE " + quote(table) + " ADD COLUMN " + quote(column) + " " + sqlType(field));
            }
            if (field.getAnnotation(Column.class).index()) {
                db.execSQL("CREATE INDEX IF NOT EXISTS " + quote("index_" + table + "_" + column)
                        + " ON " + quote(table) + " (" + quote(column) + ")");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static String columnDefinition(SQLiteDatabase db, TableInfo info, Field field) {
        StringBuilder def = new StringBuilder(quote(info.getColumnName(field))).append(' ').append(sqlType(field));
        Column column = field.getAnnotation(Column.class);
        if (Model.class.isAssignableFrom(field.getType()) && !column.isJsonText()) {
            Class<? extends Model> parent = (Class<? extends Model>) field.getType();
            TableInfo parentInfo = sTableInfos.get(parent);
            if (parentInfo == null) {
                parentInfo = new TableInfo(parent);
                sTableInfos.put(parent, parentInfo);
            }
            ensureTable(db, parentInfo);
            def.append(" REFERENCES ").append(quote(parentInfo.getTableName()))
                    .append('(').append(quote(parentInfo.getIdName())).append(')')
                    .append(" ON DELETE ").append(column.onDelete().name().replace('_', ' '))
                    .append(" ON UPDATE ").append(column.onUpdate().name().replace('_', ' '));
        }
        return def.toString();
    }

    static String sqlType(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.isJsonText()) {
            return "TEXT";
        }
        Class<?> type = field.getType();
        TypeSerializer serializer = sSerializers.get(type);
        if (serializer != null) {
            type = serializer.getSerializedType();
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || java.util.Date.class.isAssignableFrom(type)
                || java.util.Calendar.class.isAssignableFrom(type) || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class || type == Byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    static String quote(String name) {
        return "\"" + name + "\"";
    }
}
