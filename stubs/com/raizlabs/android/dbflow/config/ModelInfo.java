/*
 * Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry serves. Only what the project
 * calls, doing the real work over Android SQLite: tables made from the annotations, save, delete,
 * select all, transactions.
 */
package com.raizlabs.android.dbflow.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A model class's table as its annotations give it: name, columns, primary key.
 */
public final class ModelInfo {
    private static final Map<Class<?>, ModelInfo> INFOS = new ConcurrentHashMap<>();

    final Class<?> type;

    final String tableName;

    final String databaseName;

    final List<Field> columns = new ArrayList<>();

    Field primaryKey;

    boolean autoincrement;

    /**
     * The table layout is read from the annotations by reflection at run time, while DBFlow builds
     * this table code from them when the project is compiled.
     */
    private ModelInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(type.getName() + " has no @Table");
        }
        this.type = type;
        this.tableName = table.name().isEmpty() ? type.getSimpleName() : table.name();
        Database database = table.database().getAnnotation(Database.class);
        this.databaseName = database.name();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                PrimaryKey pk = field.getAnnotation(PrimaryKey.class);
                if (pk != null) {
                    // With several @PrimaryKey fields, the last one met wins, since the walk goes
                    // from the subclass up to its superclasses; DBFlow instead combines them into
                    // one composite key.
                    primaryKey = field;
                    autoincrement = pk.autoincrement();
                }
                if (pk != null || field.getAnnotation(Column.class) != null) {
                    field.setAccessible(true);
                    columns.add(field);
                }
            }
        }
    }

    public static ModelInfo of(Class<?> type) {
        ModelInfo info = INFOS.get(type);
        if (info == null) {
            info = new ModelInfo(type);
            INFOS.put(type, info);
        }
        return info;
    }

    static String columnName(Field field) {
        Column column = field.getAnnotation(Column.class);
        return column == null || column.name().isEmpty() ? field.getName() : column.name();
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == Integer.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == short.class) {
            return "INTEGER";
        }
        if (t == double.class || t == float.class || t == Double.class || t == Float.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS `").append(tableName).append("` (");
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append('`').append(columnName(field)).append("` ").append(sqlType(field.getType()));
            if (field == primaryKey) {
                sb.append(autoincrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        return sb.append(")").toString();
    }

    public String getTableName() {
        return tableName;
    }

    public DatabaseDefinition database() {
        return FlowManager.getDatabase(databaseName);
    }

    public Field getPrimaryKey() {
        return primaryKey;
    }

    public boolean isAutoincrement() {
        return autoincrement;
    }

    public String primaryKeyColumn() {
        return columnName(primaryKey);
    }

    public ContentValues toValues(Object model, boolean withAutoKey) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : columns) {
            if (field == primaryKey && autoincrement && !withAutoKey) {
                continue;
            }
            Object v = field.get(model);
            String name = columnName(field);
            if (v == null) {
                values.putNull(name);
            } else if (v instanceof Boolean) {
                values.put(name, (Boolean) v ? 1 : 0);
            } else if (v instanceof Number) {
                if (v instanceof Double || v instanceof Float) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, ((Number) v).longValue());
                }
            } else if (v instanceof byte[]) {
                values.put(name, (byte[]) v);
            } else {
                // A Date or other unlisted type is stored as its toString text here, whereas
                // DBFlow's built-in Date converter stores the time as a number.
                values.put(name, v.toString());
            }
        }
        return values;
    }

    public <T> T fromCursor(Cursor cursor) throws Exception {
        @SuppressWarnings("unchecked")
        T model = (T) type.getDeclaredConstructor().newInstance();
        for (Field field : columns) {
            int index = cursor.getColumnIndex(columnName(field));
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> t = field.getType();
            if (t == int.class || t == Integer.class) {
                field.set(model, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(model, cursor.getLong(index));
            } else if (t == short.class) {
                field.set(model, cursor.getShort(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(model, cursor.getInt(index) != 0);
            } else if (t == double.class || t == Double.class) {
                field.set(model, cursor.getDouble(index));
            } else if (t == float.class || t == Float.class) {
                field.set(model, cursor.getFloat(index));
            } else if (t == byte[].class) {
                field.set(model, cursor.getBlob(index));
            } else {
                field.set(model, cursor.getString(index));
            }
        }
        return model;
    }
}
