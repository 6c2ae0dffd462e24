/*
 * Abstract ISQLiteDb that adds compileStatement, turning SQL text into a reusable SQLiteStatement.
 */
package com.nd.smartcan.commons.util.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;

/**
 * 扩展数据库接口类
 * 
 * 
 * 
 */
public abstract class ExtendSQLiteDb implements ISQLiteDb {
    public abstract SQLiteStatement compileStatement(String sql) throws SQLException;
}
