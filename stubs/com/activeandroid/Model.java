// Stand-in for ActiveAndroid's Model (library not served by any registry): a row of the model's
// table; save() inserts or updates, delete() removes, loadFromCursor() fills the @Column fields.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.annotation.Column;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.activeandroid.serializer.TypeSerializer;
import com.activeandroid.util.Log;
import com.activeandroid.util.SQLiteUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

@SuppressWarnings("unchecked")
public abstract class Model {

    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    private Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        for (Field field : info.getFields()) {
            String column = info.getColumnName(field);
            try {
                putValue(values, column, toSqlValue(field, field.get(this)));
            } catch (IllegalAccessException e) {
                Log.e("cannot read " + field, e);
            }
        }
        if (mId == null) {
            mId = db.insert(Cache.quote(info.getTableName()), null, values);
        } else {
            db.update(Cache.quote(info.getTableName()), values, Cache.quote(info.getIdName()) + "=?",
                    new String[]{mId.toString()});
        }
        notifyChange(getClass(), mId);
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(Cache.quote(info.getTableName()), Cache.quote(info.getIdName()) + "=?",
                new String[]{mId.toString()});
        notifyChange(getClass(), mId);
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        TableInfo info = Cache.getTableInfo(type);
        return new Select().from(type).where(Cache.quote(info.getIdName()) + "=?", id).executeSingle();
    }

    public static void delete(Class<? extends Model> type, long id) {
        Model m = load(type, id);
        if (m != null) {
            m.delete();
        }
    }

    /** The rows of type whose foreignKey column points at this row. */
    protected final <T extends Model> java.util.List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(Cache.quote(foreignKey) + "=?", getId()).execute();
    }

    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(info.getIdName());
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        for (Field field : info.getFields()) {
            int index = cursor.getColumnIndex(info.getColumnName(field));
            if (index < 0) {
                continue;
            }
            try {
                Object value = fromCursor(cursor, index, field);
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                field.set(this, value);
            } catch (Exception e) {
                Log.e("cannot load " + field, e);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Model && mId != null && obj.getClass() == getClass()) {
            return mId.equals(((Model) obj).mId);
        }
        return this == obj;
    }

    @Override
    public int hashCode() {
        return mId != null ? (getClass().hashCode() * 31 + mId.hashCode()) : super.hashCode();
    }

    @Override
    public String toString() {
        // Uses the class's simple name, where ActiveAndroid puts the table name before the id.
        return getClass().getSimpleName() + "@" + mId;
    }

    // ---- value conversion ----

    static void notifyChange(Class<? extends Model> type, Long id) {
        if (Cache.getContext() == null) {
            return;
        }
        Uri uri = ContentProvider.createUri(type, id);
        Cache.getContext().getContentResolver().notifyChange(uri, null);
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    /**
     * The value as SQLite stores it for this field: Long, Double, String, byte[] or null.
     */
    static Object toSqlValue(Field field, Object value) {
        if (value == null) {
            return null;
        }
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.isJsonText()) {
            try {
                return JSON.writeValueAsString(value);
            } catch (Exception e) {
                Log.e("cannot write json of " + field, e);
                return null;
            }
        }
        TypeSerializer serializer = Cache.getParserForType(field.getType());
        if (serializer != null) {
            value = serializer.serialize(value);
            if (value == null) {
                return null;
            }
        }
        if (SQLiteUtils.isPlain(value)) {
            return SQLiteUtils.toSqlValue(value);
        }
        try {
            return JSON.writeValueAsString(value);
        } catch (Exception e) {
            return value.toString();
        }
    }

    private static Object fromCursor(Cursor cursor, int index, Field field) throws Exception {
        if (cursor.isNull(index)) {
            return null;
        }
        Column column = field.getAnnotation(Column.class);
        Class<?> type = field.getType();
        if (column != null && column.isJsonText()) {
            return JSON.readValue(cursor.getString(index), jsonType(field, column));
        }
        TypeSerializer serializer = Cache.getParserForType(type);
        if (serializer != null) {
            return serializer.deserialize(read(cursor, index, serializer.getSerializedType(), field));
        }
        return read(cursor, index, type, field);
    }

    private static Object read(Cursor cursor, int index, Class<?> type, Field field) throws Exception {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            return s.isEmpty() ? null : s.charAt(0);
        } else if (type == String.class) {
            return cursor.getString(index);
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, cursor.getString(index));
        } else if (Date.class.isAssignableFrom(type)) {
            return new Date(cursor.getLong(index));
        } else if (Calendar.class.isAssignableFrom(type)) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(cursor.getLong(index));
            return c;
        } else if (Model.class.isAssignableFrom(type)) {
            // Each referenced row is read again by a fresh query, with no entity cache as
            // ActiveAndroid keeps, so two rows that point at one parent get two separate parent
            // objects.
            return load((Class<? extends Model>) type, cursor.getLong(index));
        }
        return JSON.readValue(cursor.getString(index), JSON.getTypeFactory().constructType(field.getGenericType()));
    }

    private static JavaType jsonType(Field field, Column column) {
        if (column.collection() != Void.class && column.element() != Void.class
                && Collection.class.isAssignableFrom(column.collection())) {
            return JSON.getTypeFactory().constructCollectionType(
                    (Class<? extends Collection>) column.collection(), column.element());
        }
        if (column.element() != Void.class && !Collection.class.isAssignableFrom(field.getType())
                && field.getType().isAssignableFrom(column.element())) {
            return JSON.getTypeFactory().constructType(column.element());
        }
        return JSON.getTypeFactory().constructType(field.getGenericType());
    }
}
