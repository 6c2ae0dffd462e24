/*
 * Manages the data layer's SQLite databases: one process-wide instance opens a default database
 * file, opens and caches extra named databases on demand, and evolves their schemas from JSON
 * descriptions. Callers get the default database through getDb or getExtendDb, or a named one
 * through the overloads that take dbName; a named database that cannot be opened, or whose name
 * fails validation, yields the default one instead. Table changes flow from updateTableDict
 * through per-table version checks in table_dict to create, alter or rebuild steps, and
 * updateIndexDict does the same for indexes through index_dict. Names of opened custom databases
 * live in an in-memory map and are written to shared preferences so getCustomDbInfo can list them.
 */
package com.nd.smartcan.datalayer.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.DbDict;
import com.nd.smartcan.commons.util.database.ExtendSQLiteDb;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Suppresses the lint warning for locale-less case conversion such as the toUpperCase() call in
 * createTable.
 */
@SuppressLint("DefaultLocale")
public class DbManager {
    private static final String TAG = "DbManager";

    private final static String DBNAME = "datalayer.db";
    /**
     * Volatile so the double-checked locking in instance() never hands out a reference to a partly
     * constructed manager.
     */
    private static volatile DbManager mInstance = null;

    /**
     * Default database over datalayer.db; it stays null when both the writable and the readable
     * open fail in the constructor, and every fallback path in getCustomDb returns it.
     */
    private SQLiteDatabaseWrapper mDb = null;
    /**
     * Cache of opened custom databases keyed by the validated name without the .db suffix; read
     * and written only while holding the DbManager.class lock in getCustomDb, so a name that
     * opened once is served from here on later calls.
     */
    private Map<String, ExtendSQLiteDb> mCustomDbMap = new HashMap<String, ExtendSQLiteDb>();
    /**
     * Shared-preferences key under which saveCustomDbInfo stores the JSON array of cached database
     * names and getCustomDbInfo reads it back.
     */
    private final static String KEY_MAF_CUSTOM_DB = "key_maf_custom_db";
    /**
     * Created lazily on first serialisation or parse, then reused by both saveCustomDbInfo and
     * getCustomDbInfo.
     */
    private static ObjectMapper objectMapper = null;

    private DbManager() {
        // The helper's version is fixed at Integer.MAX_VALUE and its callbacks are empty, so it
        // only opens or creates the file; tables come later through the dictionary methods.
        DbManager.DBOpenHelper dbHelper = new DbManager.DBOpenHelper(SdkManager.sharedManager().getApp().getApplicationContext(), DBNAME, null, Integer.MAX_VALUE);
        // A writable handle is preferred; the readable one is a fallback, and if that fails too
        // only a warning is logged and mDb remains null.
        try {
            mDb = new SQLiteDatabaseWrapper(dbHelper.getWritableDatabase());
        } catch (SQLiteException e) {
            try {
                mDb = new SQLiteDatabaseWrapper(dbHelper.getReadableDatabase());
            } catch (SQLiteException e1) {
                Logger.w(TAG, " 打开非加密数据库异常" + e1.getMessage());
            }
        }
    }

    public static DbManager instance(){
        // The unsynchronised first check skips locking once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each building a manager.
        if(mInstance == null){
            synchronized(DbManager.class){
                if(mInstance == null){
                    mInstance = new DbManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the same default wrapper as getExtendDb(); the two getters differ only in the
     * declared interface.
     */
    public ISQLiteDb getDb(){
        return mDb;
    }

    public ExtendSQLiteDb getExtendDb(){
        return mDb;
    }

    /**
     * Same as the Context overload with no context, so the application context held by SdkManager
     * is used.
     */
    public ExtendSQLiteDb getExtendDb(String dbName){
        return getCustomDb(null, dbName);
    }

    public ExtendSQLiteDb getExtendDb(Context context, String dbName){
        return getCustomDb(context, dbName);
    }

    /**
     * Named-database lookup typed as ISQLiteDb; an invalid name or a failed open falls back to the
     * default database.
     */
    public ISQLiteDb getDb(String dbName){
        return getCustomDb(null, dbName);
    }

    private ExtendSQLiteDb getCustomDb(Context context, String dbName){
        // The class lock covers the cache lookup, the open, the table initialisation and the
        // registry write, so concurrent requests for one name see a single open and a consistent
        // map.
        synchronized (DbManager.class){
            Context appContext = null;
            // 数据库名只能由英文和 _ 组成
            if (isDbInfoValid(dbName)){
                // A cached handle is returned as is, without running initCustomDb again.
                if(mCustomDbMap.containsKey(dbName)){
                    return mCustomDbMap.get(dbName);
                }
                // Either branch ends with an application context; a null context falls back to the
                // one held by SdkManager.
                if(context != null){
                    appContext = context.getApplicationContext();
                } else {
                    appContext = SdkManager.sharedManager().getApp().getApplicationContext();
                }

                // The file name is the validated name plus .db, e.g. dbName "im_cache" opens
                // im_cache.db.
                DbManager.DBOpenHelper dbHelper = new DbManager.DBOpenHelper(appContext, dbName + ".db", null, Integer.MAX_VALUE);
                // Initialisation runs before registration, so by the time a name appears in the
                // cache its default tables have been attempted.
                try {
                    SQLiteDatabaseWrapper customDb = new SQLiteDatabaseWrapper(dbHelper.getWritableDatabase());
                    initCustomDb(customDb, dbName);
                    saveCustomDbInfo(dbName, customDb);
                    return customDb;
                } catch (SQLiteException e) {
                    try {
                        // Read-only fallback: initCustomDb may then fail to write tables, but it
                        // catches and logs its own exceptions, so the handle is still cached and
                        // returned.
                        SQLiteDatabaseWrapper customDb = new SQLiteDatabaseWrapper(dbHelper.getReadableDatabase());
                        initCustomDb(customDb, dbName);
                        saveCustomDbInfo(dbName, customDb);
                        return customDb;
                    } catch (SQLiteException e1) {
                        Logger.w(TAG, " 打开非加密数据库异常" + e1.getMessage());
                    }
                }
            }else{
                Logger.w(TAG, "moduleName 或 dbName 不合法，只能是英文和\"_\"组成");
            }
            // Reached for an invalid name or when both opens fail; the caller receives the default
            // database.
            Logger.i(TAG, "未找到自定义数据库，返回默认数据库");
            return mDb;
        }
    }

    /**
     * 验证数据库名合法性
     * @param dbName
     */
    private boolean isDbInfoValid(String dbName){
        // Null is rejected up front; otherwise the whole name must be one or more ASCII letters or
        // underscores, e.g. "im_cache" passes while "cache2", "my-db" and the empty string fail.
        if(dbName != null){
            String regEx = "^[A-Za-z_]+$";
            Pattern pat = Pattern.compile(regEx);
            Matcher matcher = pat.matcher(dbName);
            boolean validDbName = matcher.matches();
            return validDbName;
        }else{
            return false;
        }
    }

    private void initCustomDb(ExtendSQLiteDb db, String dbName){
        // A null handle is ignored; getCustomDb passes the wrapper it has just opened.
        if(db == null){
            return;
        }
        Cursor cursor = null;
        try{
            // Counts tables in sqlite_master; a freshly created Android database already holds the
            // android_metadata table, which is why a count of one still means empty and gets the
            // default table set, while a database with more tables is left alone.
            cursor = db.rawQuery(" select count(*) as c from sqlite_master where type = 'table' ", null);
            if(cursor.moveToNext()){
                int tabels = cursor.getInt(0);
                if(tabels <= 1){
                    //如果表个数小于等于1
                    DbDict dict = DbDict.getInstance(db);
                    // Each default table has a name, a version and columns, where a column entry
                    // is name, type and default value, an AUTOINCREMENT type marks an integer
                    // primary key, a "primary key" entry lists key columns, and optional index
                    // entries give a name, version and column list; this is the same column shape
                    // createTable reads.
                    String tableDictJson =  "[\n" +
                            " {\"table_name\":\"cp_list_request_mstr\",\n" +
                            "   \"version\":20141216,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"req\",\"AUTOINCREMENT\",\"0\"],\n" +
                            "\t[\"entity_id\",\"int\",\"0\"],\n" +
                            "\t[\"api_ns\",\"varchar\",\"''\"],\n" +
                            "\t[\"api_name\",\"varchar\",\"''\"],\n" +
                            "\t[\"request\",\"varchar\",\"''\"],\n" +
                            "\t[\"page\",\"int\",\"0\"],\n" +
                            "\t[\"last_seq\",\"varchar\",\"0\"],\n" +
                            "\t[\"global\",\"varchar\",\"0\"],\n" +
                            "\t[\"expire\",\"int\",\"0\"],\n" +
                            "\t[\"tick\",\"int\",\"0\"],\n" +
                            "\t[\"_member_id\",\"int\",\"0\"]\n" +
                            "\t],\n" +
                            "   \"index\":[\n" +
                            "        {\"name\":\"list_request_cache\",\n" +
                            "        \"version\":20140610,\n" +
                            "        \"columns\":\"entity_id,api_ns,api_name\"\n" +
                            "        },\n" +
                            "        {\"name\":\"list_request_expire\",\n" +
                            "        \"version\":20140610,\n" +
                            "        \"columns\":\"expire\"\n" +
                            "        },\n" +
                            "        {\"name\":\"list_request_key\",\n" +
                            "        \"version\":20130523,\n" +
                            "        \"columns\":\"request\"\n" +
                            "        }\n" +
                            "        ]\n" +
                            "  },\n" +
                            " {\"table_name\":\"cp_list_requestd_det\",\n" +
                            "   \"version\":20140523,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"request_seq\",\"int\",\"0\"],\n" +
                            "\t[\"cache_seq\",\"int\",\"0\"],\n" +
                            "\t[\"list_order\",\"int\",\"0\"],\n" +
                            "\t[\"primary key\",\"request_seq,cache_seq\",\"\"]\n" +
                            "\t]\n" +
                            "  },\n" +
                            " {\"table_name\":\"cp_detail_cache\",\n" +
                            "   \"version\":20140616,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"request\",\"varchar\",\"''\"],\n" +
                            "\t[\"entity_id\",\"int\",\"0\"],\n" +
                            "\t[\"member_id\",\"int\",\"0\"],\n" +
                            "\t[\"api_ns\",\"varchar\",\"''\"],\n" +
                            "\t[\"api_name\",\"varchar\",\"''\"],\n" +
                            "\t[\"key\",\"int\",\"0\"],\n" +
                            "\t[\"data\",\"text\",\"''\"],\n" +
                            "\t[\"expire\",\"int\",\"0\"],\n" +
                            "\t[\"tick\",\"int\",\"0\"],\n" +
                            "\t[\"primary key\",\"request,member_id\",\"\"]\n" +
                            "\t],\n" +
                            "   \"index\":[\n" +
                            "        {\"name\":\"detail_cache_key\",\n" +
                            "        \"version\":20140523,\n" +
                            "        \"columns\":\"entity_id,api_ns,api_name,key\"\n" +
                            "        },\n" +
                            "        {\"name\":\"detail_cache_expire\",\n" +
                            "        \"version\":20140523,\n" +
                            "        \"columns\":\"expire\"\n" +
                            "        }\n" +
                            "        ]\n" +
                            "  },\n" +
                            " {\"table_name\":\"cp_req_dict\",\n" +
                            "   \"version\":20140523,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"api_ns\",\"varchar\",\"''\"],\n" +
                            "\t[\"api_name\",\"varchar\",\"''\"],\n" +
                            "\t[\"key_field\",\"varchar\",\"''\"],\n" +
                            "\t[\"primary key\",\"api_ns,api_name\",\"\"]\n" +
                            "\t]\n" +
                            "  },\n" +
                            " {\"table_name\":\"cp_inform\",\n" +
                            "   \"version\":20140523,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"entity_id\",\"int\",\"0\"],\n" +
                            "\t[\"api_ns\",\"varchar\",\"''\"],\n" +
                            "\t[\"api_name\",\"varchar\",\"''\"],\n" +
                            "\t[\"param\",\"varchar\",\"''\"],\n" +
                            "\t[\"primary key\",\"entity_id,api_ns,api_name\",\"\"]\n" +
                            "\t]\n" +
                            "  },\n" +
                            " {\"table_name\":\"addOns\",\n" +
                            "   \"version\":20170804,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"seq\",\"AUTOINCREMENT\",\"0\"],\n" +
                            "\t[\"name\",\"varchar\",\"''\"],\n" +
                            "\t[\"local_version\",\"varchar\",\"''\"],\n" +
                            "\t[\"latest_version\",\"varchar\",\"''\"],\n" +
                            "\t[\"base_url\",\"varchar\",\"''\"],\n" +
                            "\t[\"stat\",\"int\",\"0\"],\n" +
                            "\t[\"autoinstall\",\"int\",\"0\"],\n" +
                            "\t[\"initialized\",\"int\",\"0\"],\n" +
                            "\t[\"addon_file\",\"varchar\",\"0\"],\n" +
                            "\t[\"added\",\"datetime\",\"(datetime('now', 'localtime'))\"]\n" +
                            "\t]\n" +
                            "  },\n" +
                            " {\"table_name\":\"keymap\",\n" +
                            "   \"version\":20140523,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"entity_id\",\"int\",\"0\"],\n" +
                            "\t[\"plugin\",\"varchar\",\"''\"],\n" +
                            "\t[\"key\",\"varchar\",\"''\"],\n" +
                            "\t[\"value\",\"varchar\",\"''\"],\n" +
                            "\t[\"primary key\",\"entity_id,plugin,key\",\"\"]\n" +
                            "\t]\n" +
                            "  },\n"+
                            " {\"table_name\":\"pendingRequest_mstr\",\n" +
                            "   \"version\":20170804,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"seq\",\"AUTOINCREMENT\",\"0\"],\n" +
                            "\t[\"entity_id\",\"int\",\"0\"],\n" +
                            "\t[\"api_ns\",\"varchar\",\"''\"],\n" +
                            "\t[\"api_name\",\"varchar\",\"''\"],\n" +
                            "\t[\"cp_api_ns\",\"varchar\",\"''\"],\n" +
                            "\t[\"cp_api_name\",\"varchar\",\"''\"],\n" +
                            "\t[\"needLogin\",\"int\",\"0\"],\n" +
                            "\t[\"member_id\",\"int\",\"0\"]\n" +
                            "\t],\n" +
                            "   \"index\":[\n" +
                            "        {\"name\":\"pendingRequest_index\",\n" +
                            "        \"version\":20170804,\n" +
                            "        \"columns\":\"entity_id,api_ns,api_name\"\n" +
                            "        }\n" +
                            "        ]\n\n" +
                            "  },\n"+
                            " {\"table_name\":\"pendingRequest_det\",\n" +
                            "   \"version\":20170804,\n" +
                            "   \"columns\":[\n" +
                            "\t[\"seq\",\"AUTOINCREMENT\",\"0\"],\n" +
                            "\t[\"pendingType\",\"int\",\"''\"],\n" +
                            "\t[\"key\",\"varchar\",\"'0'\"],\n" +
                            "\t[\"ref\",\"varchar\",\"''\"],\n" +
                            "\t[\"url\",\"varchar\",\"''\"],\n" +
                            "\t[\"fields\",\"text\",\"''\"],\n" +
                            "\t[\"method\",\"varchar\",\"''\"],\n" +
                            "\t[\"deleted\",\"int\",\"0\"],\n" +
                            "\t[\"options\",\"text\",\"''\"],\n" +
                            "\t[\"added\",\"datetime\",\"(datetime('now', 'localtime'))\"]\n" +
                            "\t]\n" +
                            "  }\n" +
                            "]\n" +
                            "\n";
                    // The description is applied through DbDict for this database rather than
                    // through this class's own updateTableDict.
                    dict.updateTableDict(tableDictJson);
                    Logger.i(TAG, "init this custom db.");
                }else{
                    Logger.i(TAG, "don't need to init this custom db.");
                }
            }
        } catch(Exception e) {
            // Any failure is only logged; getCustomDb still caches and returns the database.
            Logger.e(TAG, "自定义数据库初始化失败 异常原因是 " + e.getMessage());
        } finally {
            if(cursor != null) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
    }


    private void saveCustomDbInfo(String dbName, ExtendSQLiteDb customDb) {
        // Called only from getCustomDb under the class lock, which guards this map update.
        mCustomDbMap.put(dbName, customDb);

        SharedPreferencesUtil spu = new SharedPreferencesUtil(SdkManager.sharedManager().getApp().getApplicationContext());
        if (objectMapper ==null) {
            objectMapper = new ObjectMapper();
        }
        try {
            // The whole key set is rewritten each time, so the stored value is a JSON array of
            // every name cached in this process, e.g. ["im_cache","news"]; a name cached in an
            // earlier run but not yet opened in this one drops out of the stored list.
            spu.applyPutString(KEY_MAF_CUSTOM_DB,objectMapper.writeValueAsString(mCustomDbMap.keySet()));
        } catch (IOException e) {
            Logger.w(TAG, "catch IOException : "+e.getMessage());
        }
    }

    /**
     * Returns null when nothing is stored or the stored text cannot be parsed; a null or blank
     * filter returns the full parsed set.
     */
    public Set<String> getCustomDbInfo(String filter,boolean stratwith) {
        SharedPreferencesUtil spu = new SharedPreferencesUtil(SdkManager.sharedManager().getApp().getApplicationContext());
        String mafDbFiles = spu.getString(KEY_MAF_CUSTOM_DB);
        Set<String> mafDbSet = null;
        if (mafDbFiles == null || mafDbFiles.trim().isEmpty()) {
            return null;
        }
        if (objectMapper ==null) {
            objectMapper = new ObjectMapper();
        }
        try {
            // Jackson picks the concrete Set class; its elements are then used as strings in the
            // loop below.
            mafDbSet = objectMapper.readValue(mafDbFiles, Set.class);
            if (filter == null || filter.trim().length() == 0) {
                return mafDbSet;
            } else {
                Set<String> retDbSet = new LinkedHashSet<String>();
                // With a filter, stratwith picks the side of a prefix test: for the stored set
                // {im_a, im_b, news} and filter "im", true yields {im_a, im_b} and false yields
                // {news}, in the parsed set's iteration order.
                for (String db : mafDbSet) {
                    boolean with = db.startsWith(filter);
                    if (stratwith) {
                        if (with) {
                            retDbSet.add(db);
                        }
                    } else {
                        if (!with) {
                            retDbSet.add(db);
                        }
                    }
                }
                return retDbSet;
            }

        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }
    /**
     * 判断是否存在表中某个字段
     *
     * @param table
     * @param column
     * @return
     */
    public static boolean existColumn(ISQLiteDb db, String table, String column) {
        Cursor cursor = null;
        Boolean result = false;
        try {
            cursor = db.rawQuery("PRAGMA table_info('" + table + "')", null);
            if(cursor != null){
                int c = cursor.getColumnIndex("name");

                while (cursor.moveToNext()) {
                    if (StringUtils.equalsIgnoreCase(cursor.getString(c), column)) {
                        result = true;
                        break;
                    }
                }
            }

        } finally {
            if (cursor!=null){
                PlutoSqliteInstrumentation.cursorClose(cursor);
                cursor=null;
            }
        }
        return result;
    }

    /**
     * 根据表名取已经存有的数据字典
     *
     * @param tableName
     *            表名
     * @return 数据字典
     */
    private List<List<String>> dictForTable(ISQLiteDb db, String tableName) {
        Cursor cursor = null;
        StringBuffer sql = null;
        // Reads the column list last stored in table_dict.data for this table as lists of name,
        // type and default; no row, or any failure while parsing, gives an empty list, which makes
        // alterTable treat every column as new.
        List<List<String>> resultArray = new ArrayList<List<String>>();
        try {

            sql = new StringBuffer();
            sql.append("select data from table_dict where tableName='").append(tableName).append("'");
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                Json2Std std = new Json2Std(cursor.getString(0));
                for (int i = 0; i < std.getResultArray().size(); i++) {
                    resultArray.add((List<String>) std.getResultArray().get(i));
                }
            }

            if (cursor != null) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
                cursor = null;
            }
        } catch (Exception e) {
            Logger.w(getClass(), "APF" + e.getMessage());
        }

        return resultArray;
    }

    /**
     * 更新表字典
     *
     * @param data
     *            json字符串
     */
    public void updateTableDict(String data) {
        // Applies a JSON array of table descriptions to the default database.
        updateTableDict(mDb, data);
    }

    public void updateTableDict(ISQLiteDb db, String data) {
        doUpdateTableDict(db, data);
    }

    private void doUpdateTableDict(ISQLiteDb db, String data) {
        try {
            // Empty or null input does nothing; JSON that fails to parse is printed and no table
            // is touched, since the whole array is parsed before any element is applied.
            if (StringUtils.isEmpty(data)) {
                return;
            }
            JSONArray json = new JSONArray(data);
            // Each element is applied on its own; updateTableDictEach catches its own failures, so
            // one bad table description does not stop the ones after it.
            for (int index = 0; index < json.length(); index++) {
                updateTableDictEach(db, json.get(index).toString());
            }

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    /**
     * 表字典处理
     *
     * @param userString
     */
    private void updateTableDictEach(ISQLiteDb db, String userString) {
        Cursor cursor = null;
        StringBuffer sql = null;
        try {
            // The element is parsed twice: std supplies the columns value through
            // getStringValueByKey as the string later stored in table_dict.data, and std2 supplies
            // the same value as a list for the schema code.
            Json2Std std = new Json2Std(userString);
            Json2Std std2 = new Json2Std(userString);

            String tableName = MapHelper.getStringValueByKey(std2.getResultMap(), "tableName", null);
            // A missing version comes back null; on the update path Integer.valueOf then throws,
            // and the catch below logs it.
            String version = MapHelper.getStringValueByKey(std2.getResultMap(), "version", null);
            List<Object> columns = MapHelper.getListByKey(std2.getResultMap(), "columns");
            // 存入数据库中的数据
            String _columns = MapHelper.getStringValueByKey(std.getResultMap(), "columns", null);


            List<List<String>> columnsArray = new ArrayList<List<String>>();

            // Each column entry is expected to be a list of name, type and default, or "primary
            // key" followed by a comma-separated column list.
            for (int i = 0; i < columns.size(); i++) {
                columnsArray.add((List<String>) columns.get(i));
            }

            sql = new StringBuffer();
            sql.append("select version from table_dict where tableName='").append(tableName).append("'");

            // table_dict holds one row per managed table with its stored version; if table_dict
            // itself does not exist the query throws and the failure is logged below.
            cursor = db.rawQuery(sql.toString(), null);
            // No row yet: the schema is changed first and the description recorded afterwards, so
            // a schema failure leaves no dictionary row and the next call tries again.
            if (cursor != null && cursor.getCount() == 0) {
                modifyTableSchema(db, tableName, columnsArray);
                sql.setLength(0);
                sql.append("insert into table_dict(tableName,data,version) values(?,?,?)");
                db.execSQL(sql.toString(), new Object[] { tableName, _columns, version });
            } else {
                // An existing row changes the schema only when the incoming version is strictly
                // greater, e.g. stored 20140523 and incoming 20140616 leads to an update, while an
                // equal or lower version leaves both the schema and the row unchanged.
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) < Integer.valueOf(version)) {
                    modifyTableSchema(db, tableName, columnsArray);
                    sql.setLength(0);
                    sql.append("update table_dict set data=?,version=? where tableName=?");
                    db.execSQL(sql.toString(), new Object[] { _columns, version, tableName });
                }
            }

            if (cursor != null) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
                cursor = null;
            }
        } catch (Exception e) {
            Logger.w(getClass(), "APF" + e.getMessage());
        }
    }


    /**
     * 表结构修改
     *
     * @param tableName
     *            表名
     * @param columns
     *            字段
     */
    private void modifyTableSchema(ISQLiteDb db, String tableName, List<List<String>> columns) {
        // A missing table is created from the full column list; an existing one is diffed against
        // the stored dictionary.
        if (!existTable(db, tableName)) {
            createTable(db, tableName, columns);
        } else {
            alterTable(db, tableName, columns);
        }
    }


    /**
     * 建表
     *
     * @param tableName
     *            表名
     * @param columns
     *            字段
     */
    private void createTable(ISQLiteDb db, String tableName, List<List<String>> columns) {
        // An empty column list creates nothing.
        if (columns.size() == 0) {
            return;
        }
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE " + tableName + " (");
        for (int i = 0; i < columns.size(); i++) {
            // A "primary key" entry emits only a table constraint and skips the separator step, so
            // it must be the last entry; when it is, the column before it has already received its
            // comma.
            if (columns.get(i).get(0).trim().equals("primary key")) {
                sql.append(" primary key(" + columns.get(i).get(1).toString() + ")");
                continue;
            }
            // AUTOINCREMENT is matched ignoring case and becomes an integer PRIMARY KEY column,
            // which SQLite uses as the rowid; every other column is NOT NULL with its default text
            // inserted verbatim.
            if (columns.get(i).get(1).toUpperCase().equals("AUTOINCREMENT")) {
                sql.append(columns.get(i).get(0).toString());
                sql.append(" ");
                sql.append(" integer PRIMARY KEY ");
            } else {
                sql.append(columns.get(i).get(0).toString());
                sql.append(" ");
                sql.append(columns.get(i).get(1).toString());
                sql.append(" not null default ");
                sql.append(columns.get(i).get(2).toString());
            }
            // For [seq, AUTOINCREMENT, 0] and [name, varchar, ''] the statement becomes CREATE
            // TABLE t (seq  integer PRIMARY KEY ,name varchar not null default '');
            if (i != (columns.size() - 1)) {
                sql.append(",");
            }

        }
        sql.append(");");

        db.execSQL(sql.toString());
    }


    /**
     * 修改表结构
     *
     * @param tableName
     *            表名
     * @param columns
     *            字段
     */
    private void alterTable(ISQLiteDb db, String tableName, List<List<String>> columns) {
        // Diff by entry name against the stored dictionary: adds collects names absent from it,
        // and alters collects names present with a different second field.
        List<List<String>> dictForTable = dictForTable(db, tableName);
        List<List<String>> adds = new ArrayList<List<String>>();
        List<List<String>> alters = new ArrayList<List<String>>();
        List<List<String>> deletes = new ArrayList<List<String>>();

        for (int i = 0; i < columns.size(); i++) {
            boolean add = true;
            for (int j = 0; j < dictForTable.size(); j++) {
                if (columns.get(i).get(0).equals(dictForTable.get(j).get(0))) {
                    // For a "primary key" entry the second field is the key column list, so
                    // changing "request,member_id" to "request" lands in alters.
                    if (!columns.get(i).get(1).equals(dictForTable.get(j).get(1))) {
                        alters.add(columns.get(i));
                    }
                    add = false;
                    break;
                }
            }
            if (add) {
                adds.add(columns.get(i));
            }
        }

        for (int i = 0; i < dictForTable.size(); i++) {
            boolean delete = true;
            for (int j = 0; j < columns.size(); j++) {
                if (dictForTable.get(i).get(0).equals(columns.get(j).get(0))) {
                    delete = false;
                    break;
                }
            }
            if (delete) {
                deletes.add(dictForTable.get(i));
            }
        }

        // Only a changed or added "primary key" entry leads to a rebuild. Other entries in alters
        // issue no statement here.
        boolean rebuildPrimaryKey = false;
        if (alters.size() > 0) {
            for (int i = 0; i < alters.size(); i++) {
                if (alters.get(i).get(0).trim().equals("primary key")) {
                    // The rebuild runs once, after the new columns are added.
                    rebuildPrimaryKey = true;
                }
            }
        }

        if (adds.size() > 0) {
            for (int i = 0; i < adds.size(); i++) {
                StringBuffer sql = new StringBuffer();
                if(adds.get(i).get(0).trim().equals("primary key"))
                {
                    // A new "primary key" entry is applied by rebuilding the table below.
                    rebuildPrimaryKey = true;
                    continue;
                }
                // Each new column is added as NOT NULL with its default, e.g. [stat, int, 0] gives
                // alter table addOns add stat int  not null default 0; SQLite only accepts an
                // added NOT NULL column when it has a non-null default.
                sql.append("alter table " + tableName + " add ").append(adds.get(i).get(0) + " ").append(adds.get(i).get(1) + " ").append(" not null default " + adds.get(i).get(2));
                db.execSQL(sql.toString());
            }
        }

        // Runs after the adds so that every column the rebuilt table copies already exists in the
        // renamed table.
        if (rebuildPrimaryKey) {
            alterTablePrimaryKey(db, tableName, columns);
        }
    }

    private void alterTablePrimaryKey(ISQLiteDb db, String tableName, List<List<String>> columns)
    {
        // Builds a comma-separated list of every non-key entry name in description order; the
        // leading comma is removed afterwards, which throws if the description has no such entry.
        StringBuffer keyColumns = new StringBuffer();
        for(int i = 0; i < columns.size(); i++)
        {
            if(!columns.get(i).get(0).equalsIgnoreCase("primary key"))
            {
                keyColumns.append(",");
                keyColumns.append(columns.get(i).get(0));
            }
        }
        keyColumns.deleteCharAt(0);
            // The old table is renamed to DbDictTemp plus a random number below 999999, recreated
            // from the full description, refilled, and then the renamed copy is dropped.
            String tempTableName = "DbDictTemp" + new Random().nextInt(999999);
            StringBuffer sql = new StringBuffer();
            sql.append("alter table " + tableName + " rename to " + tempTableName);
            db.execSQL(sql.toString());

            createTable(db, tableName, columns);

            sql.setLength(0);
            // The insert has no column list, so it relies on createTable producing columns in the
            // same order as keyColumns; for [a, int, 0], [b, int, 0], [primary key, a, ""] it
            // becomes insert into t select a,b from DbDictTemp42.
            sql.append("insert into " + tableName + " select " + keyColumns.toString() + " from " + tempTableName);
            db.execSQL(sql.toString());

            sql.setLength(0);
            // The drop comes only after the insert succeeds, so a failed copy throws first and
            // leaves both tables in place.
            sql.append("drop table " + tempTableName);
            db.execSQL(sql.toString());
    }
    /**
     * 更新索引字典
     *
     * @param data
     *            json字符串
     */
    public void updateIndexDict(String data) {
        // Applies a single index description to the default database: one JSON object with
        // indexName, tableName, version and columns, not an array as on the table path.
        updateIndexDict(mDb, data);
    }

    public void updateIndexDict(ISQLiteDb db, String data) {
        doUpdateIndexDict(db, data);
    }

    private void doUpdateIndexDict(ISQLiteDb db, String data) {
        Json2Std std = new Json2Std(data);

        String indexName = MapHelper.getStringValueByKey(std.getResultMap(), "indexName", null);
        String tableName = MapHelper.getStringValueByKey(std.getResultMap(), "tableName", null);
        String version = MapHelper.getStringValueByKey(std.getResultMap(), "version", null);
        String columns = MapHelper.getStringValueByKey(std.getResultMap(), "columns", null);

        Cursor cursor = null;
        StringBuffer sql = null;

        try {
            sql = new StringBuffer();
            // index_dict plays the same role for indexes that table_dict plays for tables: one row
            // per index with its stored version.
            sql.append("select version from index_dict where indexName='").append(indexName).append("'");
            cursor = db.rawQuery(sql.toString(), null);

            // A new index is built and then recorded; an existing row is rebuilt only when the
            // incoming version is strictly greater, e.g. stored 20140523 and incoming 20140610.
            if (cursor != null && cursor.getCount() == 0) {
                modifyIndex(db, indexName, tableName, columns);

                sql.setLength(0);
                db.execSQL(sql.append("insert into index_dict(indexName,tableName,columns,version) values(?,?,?,?)").toString(),
                        new Object[] { indexName, tableName, columns, version });
            } else {
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) < Integer.valueOf(version)) {
                    modifyIndex(db, indexName, tableName, columns);

                    sql.setLength(0);
                    db.execSQL(sql.append("update index_dict set columns=?,version=?,tableName=? where indexName=?").toString(),
                            new Object[] { columns, version, tableName, indexName });
                }
            }

            if (cursor != null) {
                PlutoSqliteInstrumentation.cursorClose(cursor);
                cursor = null;
            }
        } catch (Exception e) {
            Logger.w(getClass(), "APF" + e.getMessage());
        }
    }

    /**
     * 修改索引
     *
     * @param indexName
     *            索引名
     * @param tableName
     *            表名
     * @param columns
     *            字段
     */
    private void modifyIndex(ISQLiteDb db, String indexName, String tableName, String columns) {
        StringBuffer sql = new StringBuffer();

        try {
            // Dropping first lets a changed column list take effect; when the index does not exist
            // yet the drop fails, which is logged and does not stop the create.
            db.execSQL(sql.append("drop index " + indexName).toString());
        } catch (Exception e) {
            Logger.w(getClass(), "APF" + e.getMessage());
        }

        try {
            sql.setLength(0);
            // For indexName list_request_expire, tableName cp_list_request_mstr and columns expire
            // this runs create index list_request_expire on cp_list_request_mstr (expire).
            db.execSQL(sql.append("create index " + indexName).append(" on " + tableName).append(" (" + columns + ")").toString());
        } catch (Exception e) {
            Logger.w(getClass(), "APF" + e.getMessage());
        }
    }

    public boolean existTable(String tableName) {
        return existTable(mDb, tableName);
    }

    public boolean existTable(ISQLiteDb db, String tableName) {
        return doExistTable(db, tableName);
    }

    /**
     * 判断表是否存在
     *
     * @param tableName
     * @return
     */
    private boolean doExistTable(ISQLiteDb db, String tableName) {
        // A null database or empty name counts as not existing, without a query.
        if (db == null || TextUtils.isEmpty(tableName)) {
            return false;
        }

        // Counts sqlite_master rows of type table with this exact name, bound as a parameter; a
        // zero count returns false and a non-zero count true, with the cursor closed on both
        // paths.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master where type='table' and name=?", new String[] { tableName });

        if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 0) {
            if(cursor!=null){
                PlutoSqliteInstrumentation.cursorClose(cursor);
                cursor=null;
            }
            return false;
        } else {
            if(cursor!=null){
                PlutoSqliteInstrumentation.cursorClose(cursor);
                cursor=null;
            }
            return true;
        }
    }

    public boolean existIndex(String indexName) {
        return existIndex(mDb, indexName);
    }

    public boolean existIndex(ISQLiteDb db, String indexName) {
        return doExistIndex(db, indexName);
    }

    private boolean doExistIndex(ISQLiteDb db, String indexName) {
        if (db == null || TextUtils.isEmpty(indexName)) {
            return false;
        }

        // Same check as doExistTable, but for rows of type index.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master where type='index' and name=?", new String[] { indexName });

        if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 0) {
            if(cursor!=null){
                PlutoSqliteInstrumentation.cursorClose(cursor);
                cursor=null;
            }
            return false;
        } else {
            if(cursor!=null){
                PlutoSqliteInstrumentation.cursorClose(cursor);
                cursor=null;
            }
            return true;
        }
    }


    /**
     * Both callbacks are empty, so opening through this helper only creates or opens the file and
     * records its user version; with the version fixed, later opens reach neither callback.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {

        public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

    }
}
