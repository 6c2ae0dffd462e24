/*
 * Converts the cursor's current row into a map keyed by column name, choosing the getter from each
 * column's reported type.
 */
package com.nd.smartcan.commons.util.database;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/** Cursor rows as maps. */
public final class DbHelper {
    private DbHelper() {
    }

    /** The cursor's current row: column name to value (long, double, string, blob or null). */
    public static Map<String, Object> getResultDictionary(Cursor cursor) {
        Map<String, Object> row = new HashMap<String, Object>();
        // A null cursor gives an empty map, never null.
        if (cursor == null) {
            return row;
        }
        // Reads only the row the cursor is on; the caller must position it first, e.g. with
        // moveToFirst.
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    row.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    row.put(name, cursor.getBlob(i));
                    break;
                // The key is still added with a null value, so containsKey can tell a null column
                // from an absent one.
                case Cursor.FIELD_TYPE_NULL:
                    row.put(name, null);
                    break;
                default:
                    // String columns, and any type not matched above, are read as text.
                    row.put(name, cursor.getString(i));
            }
        }
        return row;
    }
}
