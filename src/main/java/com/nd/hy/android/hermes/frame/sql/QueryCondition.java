/*
 * Collects column and value pairs in two index-aligned lists and turns them into a where clause
 * and an argument array. The clause text comes from WhereBuilder over the column names in
 * insertion order. and and addCondition are aliases of add, and the various getters are aliases of
 * the same two outputs.
 */
package com.nd.hy.android.hermes.frame.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * 等值查询条件：列名=值，以 AND 连接，生成 Where 语句与参数（布尔值为 1/0）
 */
public class QueryCondition {

    /**
     * Both lists always grow together, so the i-th argument belongs to the i-th column.
     */
    private final List<String> columns = new ArrayList<>();
    private final List<String> args = new ArrayList<>();

    public QueryCondition() {
    }

    public QueryCondition(String column, Object value) {
        add(column, value);
    }

    public QueryCondition add(String column, Object value) {
        columns.add(column);
        args.add(toArg(value));
        return this;
    }

    public QueryCondition and(String column, Object value) {
        return add(column, value);
    }

    public QueryCondition addCondition(String column, Object value) {
        return add(column, value);
    }

    public String getWhereClause() {
        // Builds a fresh clause on each call from the columns added so far.
        return WhereBuilder.buildWhereClause(columns.toArray(new String[0]));
    }

    public String getWhere() {
        return getWhereClause();
    }

    public String getSelection() {
        return getWhereClause();
    }

    public String getClause() {
        return getWhereClause();
    }

    public String[] getWhereArgs() {
        // Returns a new array each time, so a caller that changes it does not affect the
        // condition.
        return args.toArray(new String[0]);
    }

    public String[] getArgs() {
        return getWhereArgs();
    }

    public String[] getSelectionArgs() {
        return getWhereArgs();
    }

    /**
     * Converts a value to its argument text: Boolean gives "1" or "0" to match integer storage, an
     * enum gives name() rather than toString(), and anything else goes through String.valueOf, so
     * 42 becomes "42".
     */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }
}
