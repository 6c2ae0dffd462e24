// Stand-in for ActiveAndroid's From (library not served by any registry): the table part of a
// Select or Delete with WHERE / ORDER BY / LIMIT / OFFSET, run against the model's table.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;
import com.activeandroid.TableInfo;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no join, alias (as) or or() methods, all of which ActiveAndroid's From has, so
 * here every condition is joined to the others with AND.
 */
@SuppressWarnings("unchecked")
public final class From {

    private final Class<? extends Model> type;
    private final Object head;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String groupBy;
    private String having;
    private String orderBy;
    private String limit;
    private String offset;

    From(Class<? extends Model> type, Object head) {
        this.type = type;
        this.head = head;
    }

    public From where(String clause) {
        if (clause == null || clause.trim().isEmpty()) {
            return this;
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        addArguments(args);
        return this;
    }

    public From and(String clause) {
        return where(clause);
    }

    public From and(String clause, Object... args) {
        return where(clause, args);
    }

    public From groupBy(String group) {
        groupBy = group;
        return this;
    }

    public From having(String having) {
        this.having = having;
        return this;
    }

    public From orderBy(String order) {
        orderBy = order;
        return this;
    }

    public From limit(int limit) {
        return limit(String.valueOf(limit));
    }

    public From limit(String limit) {
        this.limit = limit;
        return this;
    }

    public From offset(int offset) {
        return offset(String.valueOf(offset));
    }

    public From offset(String offset) {
        this.offset = offset;
        return this;
    }

    void addArguments(Object[] args) {
        if (args == null) {
            return;
        }
        for (Object arg : args) {
            arguments.add(arg);
        }
    }

    public String toSql() {
        TableInfo info = Cache.getTableInfo(type);
        StringBuilder sql = new StringBuilder();
        if (head instanceof Select) {
            sql.append(((Select) head).toSql());
        } else {
            sql.append("DELETE ");
        }
        sql.append("FROM ").append('"').append(info.getTableName()).append("\" ");
        if (where.length() > 0) {
            sql.append("WHERE ").append(where).append(' ');
        }
        if (groupBy != null) {
            sql.append("GROUP BY ").append(groupBy).append(' ');
        }
        if (having != null) {
            sql.append("HAVING ").append(having).append(' ');
        }
        if (orderBy != null) {
            sql.append("ORDER BY ").append(orderBy).append(' ');
        }
        if (limit != null) {
            sql.append("LIMIT ").append(limit).append(' ');
        }
        if (offset != null) {
            sql.append("OFFSET ").append(offset).append(' ');
        }
        return sql.toString().trim();
    }

    public String[] getArguments() {
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object v = SQLiteUtils.toSqlValue(arguments.get(i));
            args[i] = v == null ? null : v.toString();
        }
        return args;
    }

    /**
     * Select: the matching models. Delete: removes the matching rows and returns null.
     */
    public <T extends Model> List<T> execute() {
        if (head instanceof Select) {
            return (List<T>) query(toSql());
        }
        SQLiteDatabase db = Cache.openDatabase();
        db.execSQL(toSql(), SQLiteUtils.toSqlArgs(arguments));
        if (Cache.getContext() != null) {
            Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(type, null), null);
        }
        return null;
    }

    public <T extends Model> T executeSingle() {
        if (head instanceof Select) {
            limit(1);
            List<T> list = (List<T>) query(toSql());
            return list.isEmpty() ? null : list.get(0);
        }
        limit(1);
        execute();
        return null;
    }

    public boolean exists() {
        Cursor c = Cache.openDatabase().rawQuery("SELECT EXISTS(" + toSql() + ")", getArguments());
        try {
            return c.moveToFirst() && c.getInt(0) != 0;
        } finally {
            c.close();
        }
    }

    public int count() {
        // The whole statement, including its columns, DISTINCT and ORDER BY, is counted as a
        // subquery here, while ActiveAndroid counts with SELECT COUNT(*) over the same FROM,
        // WHERE, GROUP BY and LIMIT.
        Cursor c = Cache.openDatabase().rawQuery("SELECT COUNT(*) FROM (" + toSql() + ")", getArguments());
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    private List<Model> query(String sql) {
        List<Model> models = new ArrayList<>();
        Cursor cursor = Cache.openDatabase().rawQuery(sql, getArguments());
        try {
            while (cursor.moveToNext()) {
                // Every row gives a new instance here, unlike ActiveAndroid, which first reuses a
                // model already held in its Cache for that id and loads the row into it.
                Model model = type.newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            Log.e("cannot create " + type, e);
        } finally {
            cursor.close();
        }
        return models;
    }
}
