/*
 * Builds an SQL WHERE fragment with one positional placeholder per column, joined by AND.
 */
package com.nd.hy.android.hermes.frame.sql;

public class WhereBuilder {

    public static String buildWhereClause(String... colums){
        int length = colums.length;
        StringBuilder where = new StringBuilder();
        for (int i = 0; i < length; i++) {
            where.append(colums[i]).append("=?").append(" AND ");
        }
        // For example, ("a","b") builds "a=? AND b=? AND ", and cutting 5 characters drops the
        // trailing " AND ". With no columns the result is "".
        if(length>0){
            where.setLength(where.length() - 5);
        }
        return where.toString();
    }
}
