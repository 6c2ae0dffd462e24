/*
 * ORMLite entity mapped onto SQLite's built-in sqlite_master catalog. It lets DatabaseTableUtils
 * query schema rows by tbl_name and test whether a column name appears in a table's stored CREATE
 * statement. The annotated fields mirror the catalog columns. tmpSql is not mapped and holds the
 * normalized SQL that isColumnExisted works from.
 */
package com.nd.smartcan.frame.orm.ormutil;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

/**
 * SQLite数据库master表的元数据
 * 数据库内置表无解析规则
 * 这边其实是表
 * CREATE TABLE `sqlite_master` (
 * `type` text,
 * `name` text,
 * `tbl_name` text,
 * `rootpage` integer,
 * `sql` text
 * );
 */
@DatabaseTable(tableName = "sqlite_master")
public final class SQLiteMaster {

    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_TBL_NAME = "tbl_name";
    public static final String COLUMN_ROOTPAGE = "rootpage";
    public static final String COLUMN_SQL = "sql";
    @DatabaseField(columnName = SQLiteMaster.COLUMN_TYPE)
    private String type;
    @DatabaseField(columnName = SQLiteMaster.COLUMN_NAME)
    private String name;
    @DatabaseField(columnName = SQLiteMaster.COLUMN_TBL_NAME)
    private String tblName;
    @DatabaseField(columnName = SQLiteMaster.COLUMN_ROOTPAGE)
    private int rootpage;
    @DatabaseField(columnName = SQLiteMaster.COLUMN_SQL)
    private String sql;

    /**
     * Computed from sql on the first isColumnExisted call and reused afterwards; setSql does not
     * clear it.
     */
    private String tmpSql;


    @Override
    public String toString() {
        return "type=" + type + ", name=" + name + ", tblName=" + tblName + ", rootpage="
                + rootpage + ", sql=" + sql;
    }


    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getTblName() {
        return tblName;
    }


    public void setTblName(String tblName) {
        this.tblName = tblName;
    }


    public int getRootpage() {
        return rootpage;
    }


    public void setRootpage(int rootpage) {
        this.rootpage = rootpage;
    }


    public String getSql() {
        return sql;
    }


    public void setSql(String sql) {
        this.sql = sql;
    }

    /**
     * 判断字段是否存在
     *
     * @param column 字段
     * @return 是否存在 默认为false
     */
    public boolean isColumnExisted(String column) {
        boolean isExisted = false;
        // 待选者位true : 即Table 且 sql不为空
        if (!TextUtils.isEmpty(type)
                && !TextUtils.isEmpty(sql)) {
            // 表
            if ("table".equals(type)) {
                // Example: "CREATE TABLE `user` (`id` INTEGER , `name` VARCHAR )" loses tabs and
                // line breaks, is cut to start one character before the first '(', and becomes "
                // (`ID` INTEGER , `NAME` VARCHAR )" in upper case. Cutting there leaves out the
                // table name itself.
                if (TextUtils.isEmpty(tmpSql)) {
                    String replaceAll = sql.replaceAll("[\\t\\n\\r]", "");
                    tmpSql = replaceAll.substring(replaceAll.indexOf('(') - 1)
                            .toUpperCase(Locale.ENGLISH);
                }
                // Both sides are in upper case, so the match ignores case; "name" finds "`NAME`".
                column = column.toUpperCase(Locale.ENGLISH);

                // The five patterns cover a column name bounded by spaces, by backticks or by
                // brackets, or one that directly follows a comma or the opening parenthesis with a
                // space after it.
                boolean containColumn1 = tmpSql.contains(" " + column + " ");
                boolean containColumn2 = tmpSql.contains("`" + column + "`");
                boolean containColumn3 = tmpSql.contains("[" + column + "]");
                boolean containColumn4 = tmpSql.contains("," + column + " ");
                boolean containColumn5 = tmpSql.contains("(" + column + " ");
                if (containColumn1 || containColumn2 || containColumn3 || containColumn4
                        || containColumn5) {
                    isExisted = true;
                } else {
                    isExisted = false;
                }
            }
        } else {
            isExisted = false;
        }

        return isExisted;
    }

}
