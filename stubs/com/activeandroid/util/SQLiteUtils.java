// Stand-in for ActiveAndroid's util.SQLiteUtils (library not served by any registry): converts
// query arguments to the values SQLite stores (booleans as 1/0, enums by name, models by id).
package com.activeandroid.util;

import com.activeandroid.Model;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class SQLiteUtils {

    private SQLiteUtils() {
    }

    /** true for values stored without JSON: numbers, text, booleans, enums, dates, models, bytes */
    public static boolean isPlain(Object value) {
        return value instanceof Number || value instanceof Boolean || value instanceof CharSequence
                || value instanceof Character || value instanceof Enum || value instanceof Date
                || value instanceof Calendar || value instanceof Model || value instanceof byte[];
    }

    public static Object toSqlValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Calendar) {
            return ((Calendar) value).getTimeInMillis();
        }
        if (value instanceof Model) {
            return ((Model) value).getId();
        }
        if (value instanceof byte[]) {
            return value;
        }
        return value.toString();
    }

    public static Object[] toSqlArgs(List<Object> args) {
        Object[] out = new Object[args.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = toSqlValue(args.get(i));
        }
        return out;
    }
}
