/*
 * Creates, drops and additively upgrades SQLite tables for ORMLite entities. upgradeTable reads
 * the table's rows from sqlite_master through the SQLiteMaster entity and compares the existing
 * columns and indexes with the entity's ORMLite field types. It then runs ALTER TABLE ADD COLUMN
 * for each missing column and CREATE INDEX for each index name not yet present, or creates the
 * whole table when sqlite_master has no rows for it. Columns and indexes are only ever added here,
 * never altered or removed. Every method is static and works only through the connection source
 * passed in.
 */
package com.nd.smartcan.frame.orm.ormutil;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * DatabaseTable 表操作辅助类(不能实例化)
 */
public final class DatabaseTableUtils {

    private static final String TAG = "DatabaseTableUtils";

    private DatabaseTableUtils() {
    }


    /**
     * Runs a count over sqlite_master so that a real query passes through the connection source. A
     * SQLException is only logged.
     */
    public static void triggerDatabaseOperation(ConnectionSource connectionSource) {
        try {
            getSQLiteMasterDao(connectionSource).countOf();
        } catch (SQLException e) {
            Logger.e(TAG, "APF" + e.getMessage());
        }
    }

    private static Dao<SQLiteMaster, String> getSQLiteMasterDao(ConnectionSource connectionSource) {
        Class<SQLiteMaster> clazz = SQLiteMaster.class;
        Dao<SQLiteMaster, String> sqLiteMasterDao;
        try {
            // Builds the ORMLite DAO for the sqlite_master mapping. If creation fails, this method
            // returns null instead of throwing.
            sqLiteMasterDao = (Dao<SQLiteMaster, String>) DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
            Logger.i(TAG, "APF" + e.getMessage());
            sqLiteMasterDao = null;
        }
        return sqLiteMasterDao;
    }

    private static List<SQLiteMaster> getSQLiteMasterListByTableName(ConnectionSource connectionSource, String tableName) {
        Dao<SQLiteMaster, String> sqLiteMasterDao = getSQLiteMasterDao(connectionSource);
        // reset clears any earlier where clause or settings left on the builder before the new
        // query is built.
        QueryBuilder<SQLiteMaster, String> queryBuilder = sqLiteMasterDao.queryBuilder();
        queryBuilder.reset();
        try {
            // Selects every sqlite_master row whose tbl_name equals tableName: the table row
            // itself plus the rows for its indexes and any other objects attached to it. If the
            // query fails, null is returned, and upgradeTablePlanA then falls through to creating
            // the table.
            Where<SQLiteMaster, String> where = queryBuilder.where();
            where.eq(SQLiteMaster.COLUMN_TBL_NAME, tableName);
            List<SQLiteMaster> list = queryBuilder.query();
            return list;
        } catch (SQLException sqlException) {
            Log.i(TAG, "APF" + sqlException.getMessage());
        }
        return null;
    }

    /**
     * 创建数据表
     *
     * @param db               SQLiteDatabase -不使用 作为参数是为了兼容升级接口 <b></b>
     * @param connectionSource DB 连接点
     * @param dataClass        数据类型
     * @return TableUtils.createTable 的返回值
     * @throws SQLException
     */
    public static <T> int createTable(SQLiteDatabase db, ConnectionSource connectionSource,
                                      Class<T> dataClass) throws SQLException {
        // db is not used; the value returned by ORMLite's createTable is passed straight back.
        return TableUtils.createTable(connectionSource, dataClass);
    }

    /**
     * 升级数据表
     * NOTE：仅仅增加新字段,新索引<b></b>
     *
     * @param db               SQLiteDatabase
     * @param connectionSource DB 连接点
     * @param dataClass        数据类型
     * @return 升级状态
     * @throws SQLException
     */
    public static <T, ID> boolean upgradeTable(SQLiteDatabase db, ConnectionSource connectionSource,
                                               Class<T> dataClass) throws SQLException {
        // 【逻辑升级 ： 自己判断表字段是不是需要处理】
        // 开销大操作
        return upgradeTablePlanA(db, connectionSource, dataClass);
    }

    /**
     * 逻辑升级 : 表间的相关数据不会被删除
     *
     * @param db               SQLiteDatabase
     * @param connectionSource DB 连接点
     * @param dataClass        数据类型
     * @return 升级状态
     * @throws SQLException
     */
    private static <T, ID> boolean upgradeTablePlanA(SQLiteDatabase db,
                                                     ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        // ALTER statements and index statements are kept in separate lists so that all new columns
        // exist before any CREATE INDEX that may refer to them is run.
        List<String> statementList = new ArrayList<String>();
        List<String> indexStatemens = new ArrayList<String>();
        DatabaseType databaseType = connectionSource.getDatabaseType();
        Dao<T, ID> dao = DaoManager.createDao(connectionSource, dataClass);
        // The DAO is cast to BaseDaoImpl to reach its TableInfo, which supplies the table name and
        // the field types compared below.
        BaseDaoImpl<T, ID> daoImpl = (BaseDaoImpl<T, ID>) dao;
        TableInfo<T, ID> tableInfo = daoImpl.getTableInfo();
        String tableName = tableInfo.getTableName();
        // sqlite_master表中不做处理
        if ("sqlite_master".equals(tableName)) {
            return false;
        }

        List<SQLiteMaster> sqliteMasterList = getSQLiteMasterListByTableName(connectionSource, tableName);

        // A non-empty result means SQLite already knows objects for this table name. A null or
        // empty result leads to creating the table instead.
        if (sqliteMasterList != null && sqliteMasterList.size() > 0) {
            Map<String, List<String>> curIndexNameMap = new HashMap<String, List<String>>();
            Map<String, List<String>> newIndexNameMap = new HashMap<String, List<String>>();
            SQLiteMaster table = null;
            // Sorts the rows by type: the "table" row is kept for column checks, index rows are
            // parsed into curIndexNameMap, and any other type is ignored.
            for (SQLiteMaster sqliteMaster : sqliteMasterList) {
                if ("table".equals(sqliteMaster.getType())) {
                    table = sqliteMaster;
                    continue;
                }

                if ("index".equals(sqliteMaster.getType())) {
                    if (!TextUtils.isEmpty(sqliteMaster.getSql())) {
                        String indexName = sqliteMaster.getName();
                        String indexSql = sqliteMaster.getSql();
                        if (!TextUtils.isEmpty(indexSql)) {
                            // Extracts the indexed columns. For example, "CREATE INDEX `u_idx` ON
                            // `user` ( `name`, `age` )" loses its spaces and backticks to become
                            // "CREATEINDEXu_idxONuser(name,age)", the text between the first '('
                            // and the first ')' is "name,age", and that gives ["name","age"].
                            // Index rows with empty sql are not parsed.
                            String substring = indexSql.replace(" ", "")
                                    .replace("`", "");
                            String columnsStr = substring.substring(
                                    substring.indexOf('(') + 1,
                                    substring.indexOf(')'));
                            String[] columnArr = columnsStr.split(",");
                            List<String> columnList = new ArrayList<String>();
                            for (String column : columnArr) {
                                columnList.add(column);
                            }
                            curIndexNameMap.put(indexName, columnList);
                        }
                    }
                    continue;
                }
            }

            // If only non-table rows matched, nothing is changed and false is returned.
            if (table == null) {
                return false;
            }

            String indexName;
            FieldType[] fieldTypes = tableInfo.getFieldTypes();

            for (FieldType fieldType : fieldTypes) {
                // The column check is a text match against the table's stored CREATE statement;
                // see SQLiteMaster.isColumnExisted.
                boolean isColumnExisted = table.isColumnExisted(fieldType
                        .getColumnName());
                boolean isForeignCollection = fieldType
                        .isForeignCollection();
                // Foreign collection fields have no column of their own, so they never produce an
                // ALTER statement.
                if (!isColumnExisted && !isForeignCollection) {
                    /*
                     * ALTER TABLE 表名 ADD COLUMN 字段
					 */
                    StringBuilder sb = new StringBuilder();
                    sb.append("ALTER TABLE ").append(tableName)
                            .append(" ").append("ADD COLUMN")
                            .append(" ");
                    List<String> additionalArgs = new ArrayList<String>();
                    List<String> statementsBefore = new ArrayList<String>();
                    List<String> statementsAfter = new ArrayList<String>();
                    List<String> queriesAfter = new ArrayList<String>();
                    String columnDefinition = fieldType
                            .getColumnDefinition();
                    // Without a custom column definition, the database type appends the escaped
                    // column name, its SQL type and its options. With a custom definition, that
                    // text is appended as is after the escaped name.
                    if (columnDefinition == null) {
                        databaseType.appendColumnArg(tableInfo.getTableName(), sb, fieldType,
                                additionalArgs, statementsBefore,
                                statementsAfter, queriesAfter);
                    } else {
                        databaseType.appendEscapedEntityName(sb,
                                fieldType.getColumnName());
                        sb.append(' ').append(columnDefinition).append(' ');
                    }
                    statementList.add(sb.toString());
                    sb.setLength(0);
                }
                // A field's index name is queued only when no existing index has that name. Fields
                // that share a name are grouped, so two fields a and b tagged "u_idx" produce one
                // index over (a, b). An existing index with the same name is left unchanged even
                // if its columns differ.
                indexName = fieldType.getIndexName();
                if (!TextUtils.isEmpty(indexName)) {
                    List<String> columnList = curIndexNameMap.get(indexName);
                    if (columnList == null || columnList.size() == 0) {
                        List<String> columnNewlList = newIndexNameMap
                                .get(indexName);
                        if (columnNewlList == null) {
                            columnNewlList = new ArrayList<String>();
                            newIndexNameMap.put(indexName, columnNewlList);
                        }
                        columnNewlList.add(fieldType.getColumnName());
                    }
                }
            }
            // 增加字段语句
            if (statementList != null && statementList.size() > 0) {
                for (String tempStr : statementList) {
                    // Statements run one at a time. The first one that fails throws SQLException,
                    // and the statements already run stay applied unless the caller wraps this in
                    // a transaction.
                    dao.executeRaw(tempStr);
                }
            }

            addCreateIndexStatements(databaseType, tableName, newIndexNameMap,
                    indexStatemens);
            //增加索引语句
            if (indexStatemens != null && indexStatemens.size() > 0) {
                for (String tempStr : indexStatemens) {
                    dao.executeRaw(tempStr);
                }
            }
        } else {
            // The table has no sqlite_master rows, so it is created in full from the entity
            // mapping.
            createTable(db, connectionSource, dataClass);
        }

        // true covers both an upgraded table and a newly created one.
        return true;
    }

    /**
     * set create index statement for the parsed index name map.
     *
     * @param statementsBefore 追加语句
     */
    private static <T, ID> void addCreateIndexStatements(DatabaseType databaseType, String tableName,
                                                         Map<String, List<String>> newIndexNameMap,
                                                         List<String> statementsBefore) throws SQLException {
        // Builds one statement per map entry, for example CREATE INDEX IF NOT EXISTS `u_idx` ON
        // `user` ( `a`, `b` ), escaped the way the database type requires. The map is a HashMap,
        // so the order of the statements is unspecified.
        StringBuilder sb = new StringBuilder();
        for (Entry<String, List<String>> entry : newIndexNameMap.entrySet()) {
            sb.append("CREATE ");

            sb.append("INDEX ");
            if (databaseType.isCreateIndexIfNotExistsSupported()) {
                sb.append("IF NOT EXISTS ");
            }
            databaseType.appendEscapedEntityName(sb, entry.getKey());
            sb.append(" ON ");
            databaseType.appendEscapedEntityName(sb, tableName);

            sb.append(" ( ");
            // The first flag makes sure the ", " separator goes only between column names.
            boolean first = true;
            for (String columnName : entry.getValue()) {
                if (first) {
                    first = false;
                } else {
                    sb.append(", ");
                }
                databaseType.appendEscapedEntityName(sb, columnName);
            }
            sb.append(" )");
            statementsBefore.add(sb.toString());
            // Clearing the builder lets it be reused for the next index statement.
            sb.setLength(0);
        }
    }

    /**
     * 移除表
     *
     * @param connectionSource DB 连接点
     * @param dataClass        Table 实体
     * @param ignoreErrors     是否忽略异常
     * @return 交给TableUtils处理
     * @throws SQLException
     */
    public static <T, ID> int dropTable(ConnectionSource connectionSource,
                                        Class<T> dataClass, boolean ignoreErrors) throws SQLException {
        // Delegates to ORMLite; ignoreErrors is passed on unchanged.
        return TableUtils.dropTable(connectionSource, dataClass, ignoreErrors);
    }
}
