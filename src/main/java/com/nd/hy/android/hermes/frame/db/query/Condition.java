/*
 * Equality query condition that reuses QueryCondition and only renames its outputs: getCondition
 * gives the where clause and getConditionArgs gives its arguments.
 */
package com.nd.hy.android.hermes.frame.db.query;

import com.nd.hy.android.hermes.frame.sql.QueryCondition;

/**
 * 等值查询条件（列名=值，以 AND 连接）
 */
public class Condition extends QueryCondition {

    public Condition(String column, Object value) {
        super(column, value);
    }

    /**
     * A covariant override, so chained and calls keep the Condition type.
     */
    @Override
    public Condition and(String column, Object value) {
        super.and(column, value);
        return this;
    }

    public String getCondition() {
        return getWhereClause();
    }

    public String[] getConditionArgs() {
        return getWhereArgs();
    }
}
