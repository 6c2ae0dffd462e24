// Stand-in for ActiveAndroid's Select (library not served by any registry): SELECT [DISTINCT] cols.
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

/**
 * ActiveAndroid's Select also takes Select.Column values with an AS alias; this stub takes only
 * plain column names.
 */
public final class Select {

    private final String[] columns;
    private boolean distinct;

    public Select() {
        this.columns = null;
    }

    public Select(String... columns) {
        this.columns = columns;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public Select all() {
        distinct = false;
        return this;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    String toSql() {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (distinct) {
            sql.append("DISTINCT ");
        }
        if (columns != null && columns.length > 0) {
            sql.append(TextUtils.join(", ", columns)).append(' ');
        } else {
            sql.append("* ");
        }
        return sql.toString();
    }
}
