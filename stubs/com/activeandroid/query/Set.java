// Stand-in for ActiveAndroid's Set (library not served by any registry): the SET and WHERE of an
// Update, run against the model's table.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;
import com.activeandroid.content.ContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {

    private final Class<? extends Model> type;
    private final String set;
    private final List<Object> setArgs;
    private String where;
    private final List<Object> whereArgs = new ArrayList<>();

    Set(Class<? extends Model> type, String set, Object[] args) {
        this.type = type;
        this.set = set;
        this.setArgs = new ArrayList<>(Arrays.asList(args));
    }

    public Set where(String where) {
        this.where = where;
        whereArgs.clear();
        return this;
    }

    public Set where(String where, Object... args) {
        where(where);
        whereArgs.addAll(Arrays.asList(args));
        return this;
    }

    public String toSql() {
        String sql = "UPDATE \"" + Cache.getTableName(type) + "\" SET " + set;
        if (where != null) {
            sql += " WHERE " + where;
        }
        return sql;
    }

    public void execute() {
        List<Object> args = new ArrayList<>(setArgs);
        args.addAll(whereArgs);
        Cache.openDatabase().execSQL(toSql(), SQLiteUtils.toSqlArgs(args));
        if (Cache.getContext() != null) {
            Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(type, null), null);
        }
    }
}
