/*
 * Keeps an SQLite cache of API responses. Detail records are stored as JSON text in
 * cp_detail_cache. List responses are spread into one cache table per API, whose columns are
 * created and widened from the returned field names. Those rows are tied to request rows in
 * cp_list_request_mstr through ordered link rows in cp_list_requestd_det. The constructor
 * registers the bookkeeping table definitions. Most operations then pick a database and a matching
 * lock from the Api's extendInfo "dbName" entry, run their SQL under that lock, and log most
 * failures instead of throwing. Rows are scoped by the instance's entity id and the current member
 * id. Nested maps and lists are stored as marker-prefixed JSON strings. Encrypted columns are
 * stored Base64-encoded and flagged through an _encrypt integer, which querySqlToList expands back
 * into per-column flags when reading.
 */
package com.nd.smartcan.datalayer.cache;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.database.ExtendSQLiteDb;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.Base64;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.datalayer.db.DbConfManager;
import com.nd.smartcan.datalayer.db.DbManager;
import com.nd.smartcan.datalayer.tools.DbUtil;
import com.nd.smartcan.datalayer.tools.MemberWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 缓存代理数据库操作
 *
 */
@SuppressLint({"DefaultLocale", "UseSparseArrays"})
public final class CacheProxyDb {
    /**
     * 列表转JSON存储时的前缀
     */
    private static final String CACHE_LIST_TRANLATED_SUFFIX = "\u00a9\u00a9\u00a9";
    /**
     * 字典转JSON存储时的前缀
     */
    private static final String CACHE_MAP_TRANLATED_SUFFIX = "\u2122\u2122\u2122\u2122";

    /**
     * 新框架DAO前缀
     */
    public static final String NEW_DAO_PRE = "new_way_Dao_";

    /**
     * 私有化实例
     */
    private static volatile CacheProxyDb mInstance = null;

    /**
     * 属性域。
     */
    public static String kNdCacheFieldData = "data";
    // These three, together with kNdCacheFieldData, are column names that detailCacheField and
    // listCacheField paste into their select and then read back by name. They are public and not
    // final, so reassigning one changes which column every such lookup reads.
    public static String kNdCacheFieldExpire = "expire";
    public static String kNdCacheFieldGlobalVar = "global";
    public static String kNdCacheFieldTick = "tick";

    // updateListCache writes the last item's sort-field value into the caller's gvar map under
    // _last_seq, before the map is serialised into the global column.
    public static final String kNdGlobalFieldLastSeq = "_last_seq";
    public static final String kNdGlobalFieldTotal = "_total";

    /**
     * 全局变量
     */
    private static Map<Integer, CacheProxyDb> mInstanceMap = null;

    /**
     * 获得单例
     *
     * @return 对象实例
     */
    public static CacheProxyDb instance() {
        // Double-checked locking on the volatile field makes sure only one default instance is
        // built, and it always uses entity id 0. That instance is separate from anything
        // registered in mInstanceMap.
        if (mInstance == null) {
            synchronized (CacheProxyDb.class) {
                if (mInstance == null) {
                    mInstance = new CacheProxyDb(0);
                }
            }
        }
        return mInstance;
    }

    // The map is created lazily on first access. This method returns null when nothing was
    // registered for entityId; it never creates an instance itself.
    public static CacheProxyDb getCacheDbFromMap(int entityId) {
        if (mInstanceMap == null) {
            mInstanceMap = new HashMap<>();
        }
        CacheProxyDb db = mInstanceMap.get(entityId);
        return db;
    }

    // Registers db under entityId and replaces any instance registered earlier for the same id.
    public static void addCacheDbToMap(int entityId, CacheProxyDb db) {
        if (mInstanceMap == null) {
            mInstanceMap = new HashMap<>();
        }
        mInstanceMap.put(entityId, db);
    }

    /**
     * 锁对象。
     */
    final Lock mDefaultSyncLock = new ReentrantLock();
    // Holds one lock per named database, created on first request in getSyncLock. Work on
    // different named databases therefore does not block each other, while every call without a
    // dbName shares mDefaultSyncLock.
    private HashMap<String, Lock> lockMap = new HashMap<String, Lock>();

    // Written into the entity_id and _entity_id columns on insert and used by the entity-filtered
    // deletes. This lets instances with different ids share the same tables while each works on
    // its own rows in those queries.
    private int mEntityId = 0;
    // Running millisecond totals for value conversion, existence checks and SQL work inside
    // updateListCacheTableOpt. Each total is logged and reset to zero whenever that method runs
    // with write set to true, which updateListCache does on rows 0, 1100, 2200 and so on.
    private long changeTime = 0, sqlTime = 0, selectTime = 0;

    /**
     * 构造函数。
     */
    private CacheProxyDb(int entityId) {
        // The entity id is fixed at construction, and every later insert and entity-scoped delete
        // of this instance uses it.
        mEntityId = entityId;


        // Each table entry lists its columns as name, type and default triples. An entry named
        // "primary key" carries a comma-separated column list in place of a type. req in
        // cp_list_request_mstr is the autoincrement id that cp_list_requestd_det.request_seq
        // points to, and cache_seq points to _cache_seq in the per-API cache tables.
        String cs = "[\n" +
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
                "  },\n" +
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
                "        ]\n" +
                "\n" +
                "  },\n" +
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
                "]\n\n";
        // Registering here, inside the private constructor, means the bookkeeping tables are
        // declared before any method of the instance queries them.
        DbConfManager.shareInstance().updateTable(cs);
    }


    /**
     * 获取缓存数据库对象。
     *
     * @param api API对象
     * @return 缓存数据库对象
     */
    private ExtendSQLiteDb getDb(Api api) {
        // A missing or blank dbName selects the default extended database; any other name selects
        // that named database. For example, extendInfo {"dbName":"orders"} resolves to
        // getExtendDb("orders").
        String dbName = getDBName(api);
        if (null == dbName || dbName.trim().isEmpty()) {
            return DbManager.instance().getExtendDb();
        }
        return DbManager.instance().getExtendDb(dbName);
    }

    @Nullable
    private String getDBName(Api api) {
        // Returns a name only when extendInfo holds a String under "dbName". A null api, a null
        // extendInfo or a non-String value all give null, which getDb and getSyncLock treat as the
        // default database.
        if (null != api) {
            if (null != api.extendInfo) {
                Object dbNameObj = api.extendInfo.get("dbName");
                if (null != dbNameObj && dbNameObj instanceof String) {
                    return dbNameObj.toString();
                }
            }
        }
        return null;
    }

    // Uses the same blank-name test as getDb, so a call always pairs a database with the lock kept
    // for that same database.
    private Lock getSyncLock(Api api) {
        String dbName = getDBName(api);
        if (null == dbName || dbName.trim().isEmpty()) {
            return mDefaultSyncLock;
        }
        Lock lock = lockMap.get(dbName);
        if (null == lock) {
            lock = new ReentrantLock();
            lockMap.put(dbName, lock);
        }
        return lock;
    }

    /**
     * 计算当前时间+expire秒对应的时间戳(秒数)。
     *
     * @param expire 过期秒数
     * @return 时间戳（秒）
     */
    public long expireTime(long expire) {
        // Returns an absolute expiry in epoch seconds. For example, if the clock reads 1000
        // seconds and expire is 60, the stored value is 1060, which isDateExpire treats as expired
        // from second 1060 on.
        return System.currentTimeMillis() / 1000 + expire;
    }

    /**
     * 更新明细缓存内容。
     *
     * @param request API请求KEY对应的KEY
     * @param api     API对象
     * @param key     API记录的KEY
     * @param data    API记录的缓存内容（JSON）
     * @param expire  有效期（秒）
     * @param tick    更新次数
     */
    public void updateDetailCache(String request, Api api, String key, final String data,
                                  final long expire, long tick) {
        // The lock is taken before the try block and released in finally. An exception in the SQL,
        // including a null api reaching api.ns, is logged without leaving the lock held.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        long expireTime = expireTime(expire);
        try {
            Object[] initialBindArgs = new Object[]{
                    request, mEntityId, this.memberId(), api.ns, api.name, key, data, expireTime, tick
            };

            // cp_detail_cache has the primary key (request, member_id), so replace overwrites any
            // earlier row for the same request and member, including its expire and tick values.
            getDb(api).execSQL("replace into cp_detail_cache (request,entity_id,member_id,api_ns,api_name,key,data,expire,tick) values(?,?,?,?,?,?,?,?,?)", initialBindArgs);
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 异步更新明细缓存内容。
     *
     * @param request API请求KEY对应的KEY
     * @param api     API对象
     * @param key     API记录的KEY
     * @param data    API记录的缓存内容（JSON）
     * @param expire  有效期（秒）
     * @param tick    更新次数
     */
    @TargetApi(3)
    public void updateDetailCacheAsync(final String request, final Api api, final String key, final String data, final long expire, final long tick) {
        // Runs updateDetailCache on AsyncTask's default background executor. The caller gets no
        // result or completion signal, and any failure is only logged.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    updateDetailCache(request, api, key, data, expire, tick);
                } catch (Exception e) {
                    LogHandler.w(getClass().getSimpleName(), "getDb().updateDetailCache() error 不影响使用" + e.getMessage());
                }
                return null;
            }
        };
        asyncTask.execute();
    }

    // Builds "insert into T ( a,b) values (?,?)" in the map's keySet iteration order, turning dots
    // into double underscores. The caller must bind values in that same order;
    // updateListCacheTableOpt does this by walking the same dbCacheMap. For example, keys {id,
    // user.name} give columns id,user__name.
    private String getCacheDaoDetailSql(Map<String, Object> map, String tableName) {
        Set<String> keys = map.keySet();

        StringBuffer column = new StringBuffer();
        column.append(String.format("insert into %1$s ( ", tableName));

        StringBuffer values = new StringBuffer();
        values.append(" values (");

        int size = keys.size();
        int loop = 0;
        for (String key : keys) {
            ++loop;
            column.append(toDbField(key));
            values.append("?");
            if (loop != size) {
                column.append(",");
                values.append(",");

            }
        }
        column.append(")");
        column.append(values.append(")"));
        String sql = column.toString();
        return sql;

    }

    /**
     * 更新执行清单缓存内容。
     *
     * @param request API请求KEY对应的KEY
     * @param api     API对象
     * @param list    API记录的缓存内容（JSON列表）
     * @param gvar    全局变量（JSON字典）
     * @param reqinfo 请求参数（JSON字典，包含：expire,tick,page,lastSeq,incrementMode,keyField,sortField,encrypt）
     */
    public void updateListCache(String request, Api api, final List<Object> list,
                                Map<String, Object> gvar, Map<String, Object> reqinfo) {
        // reqinfo must contain incrementMode. A missing value makes the Boolean unboxing throw
        // before any lock is taken; the other fields fall back to 0 or "".
        long expire = MapHelper.getLongValueByKey(reqinfo, "expire", 0);
        long tick = MapHelper.getLongValueByKey(reqinfo, "tick", 0);
        int page = MapHelper.getIntValueByKey(reqinfo, "page", 0);
        String lastSeq = MapHelper.getStringValueByKey(reqinfo, "lastSeq", "");
        boolean increment = (Boolean) reqinfo.get("incrementMode");

        //判断是否为增量模式
        if (increment) {
            lastSeq = "";
            page = 0;
        }
        String keyField = MapHelper.getStringValueByKey(reqinfo, "keyField", "");
        String sortField = MapHelper.getStringValueByKey(reqinfo, "sortField", "");
        //列表最后一条记录的排序字段值；无排序字段或列表为空时为空串
        String lastSeqRequested = "";
        // For example, with sortField "id" and a last item {"id":42}, lastSeqRequested becomes
        // "42". A last item without that field gives "0".
        if (!StringUtils.isEmpty(sortField) && list.size() != 0) {
            lastSeqRequested = MapHelper.getStringValueByKey((Map<String, Object>) list.get(list.size() - 1), sortField, "0");
        }
        // This mutates the caller's gvar map. If serialising it fails, globalJson stays null and
        // the request row is still written, with a null global value.
        gvar.put(kNdGlobalFieldLastSeq, lastSeqRequested);
        String globalJson = null;
        try {
            globalJson = JsonUtils.map2jsonStr(gvar);
        } catch (IOException e1) {
            Logger.w(this.getClass(), "updateListCache IOException：" + e1.getMessage());
        }

        // The lock is taken only after the JSON work, so the serialisation above runs outside the
        // critical section.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();

        long expireTime = expireTime(expire);
        //为true时表示需要开启新事务
        boolean inTransaction = true;
        try {
            int reqSeq = 0;
            //只有不是增量模式的时候，且是第一页
            if (!increment && page == 0) {
                deleteListCacheWithRequest(request, api);
            }
            String sql = "select req from cp_list_request_mstr where request=? and last_seq=? and page=" + page + " and _member_id=" + memberId();
            Cursor cursor = getDb(api).rawQuery(sql, new String[]{request, lastSeq});
            if (cursor != null) {
                // When the request row already exists, a non-incremental call rewrites its header
                // and deletes its link rows, so the new list order fully replaces the old one. In
                // increment mode the old links stay and new ones are added next to them.
                if (cursor.moveToFirst()) {
                    reqSeq = cursor.getInt(cursor.getColumnIndex("req"));
                    //非增量模式
                    if (!increment) {
                        Object[] initialBindArgs = new Object[]{
                                api.ns, api.name, expireTime, tick, globalJson, request, lastSeq, page
                        };

                        getDb(api).execSQL("update cp_list_request_mstr set api_ns=?,api_name=?,expire=?,tick=?,global=? where request=? and last_seq=? and page=? ", initialBindArgs);

                        sql = "delete from cp_list_requestd_det where request_seq=" + reqSeq;
                        getDb(api).execSQL(sql);
                    }
                    Logger.d("dbInsertPer", "begin-6/15-----updateListCache  !incrementMode");
                } else {
                    // A request row created in increment mode always starts with tick 0, whatever
                    // the caller passed.
                    if (increment) {
                        tick = 0;
                    }
                    Object[] initialBindArgs = new Object[]{
                            request, lastSeq, page, mEntityId, api.ns, api.name, expireTime, tick, globalJson, memberId()
                    };

                    getDb(api).execSQL("insert into cp_list_request_mstr (request,last_seq,page,entity_id,api_ns,api_name,expire,tick,global,_member_id) values(?,?,?,?,?,?,?,?,?,?)", initialBindArgs);

                    // The autoincrement req of the new row is read back by re-running the lookup.
                    // If it is not found, reqSeq stays 0 and the links are written against request
                    // 0.
                    sql = "select req from cp_list_request_mstr where request=? and last_seq=? and page=" + page + " and _member_id=" + memberId();
                    Cursor c = getDb(api).rawQuery(sql, new String[]{request, lastSeq});
                    if (c != null) {
                        if (c.moveToFirst()) {
                            reqSeq = c.getInt(c.getColumnIndex("req"));
                        }
                        PlutoSqliteInstrumentation.cursorClose(c);
                    }
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }

            // An empty or null list only updates the request header; no cache rows or links are
            // written.
            if (list != null && list.size() > 0) {
                List<String> encrypt = (List<String>) MapHelper.getObjectByKey(reqinfo, "encrypt");
                Map<String, String> encryptMap = list2Map(encrypt);
                long cacheSeq = 0;
                long i = 0;

                // Compiled once and rebound for every row. Because (request_seq, cache_seq) is the
                // key, the same cached row appearing twice in one list keeps a single link,
                // holding the later order.
                SQLiteStatement requestMdDestatemnet = getDb(api).compileStatement("insert or replace into cp_list_requestd_det (request_seq,cache_seq,list_order) values(?,?,?)"); //注意指定列明
                long size = list.size();         //合并对象字段用来匹配  最终创建表（因为顺序可能不同）

                String cacheTable = tableNameForApi(api);

                Map<String, SQLiteStatement> keyCountMap = new HashMap<String, SQLiteStatement>();
                Map<String, Object> dbCacheMap = new HashMap<>();
                // Merges the keys of all items so the insert column list covers every field seen
                // in any item. Later items overwrite earlier values, which only affects type
                // guessing. For example, items {a:1} and {b:"x"} give columns a and b, and the
                // first row binds b as NULL.
                for (i = 0; i < size; i++) {
                    Map<String, Object> itemMap = (Map<String, Object>) list.get((int) i);
                    dbCacheMap.putAll(itemMap);
                }
                dbCacheMap.put("_encrypt", 0);
                String cacheSql = "";
                String currentKeyValue = "";
                SQLiteStatement cacheTableSta = null;
                String[] columnNames = null;
                int successCount = 0;
                // Rows are written inside transactions that are reopened after each batch commit,
                // driven by the inTransaction flag.
                for (i = 0; i < size; i++) {
                    //启动事物
                    if (inTransaction) {
                        getDb(api).beginTransaction();
                        inTransaction = false;
                    }

                    Map<String, Object> itemMap = (Map<String, Object>) list.get((int) i);

                    // Every row carries _encrypt so that column is always bound. getEncryptData
                    // replaces its value with the flag integer computed for the whole table.
                    itemMap.put("_encrypt", 0);
                    SQLiteStatement countStaemttemp = null;
                    //第一行时根据合并后的字段建表并编译插入语句
                    if (i == 0) {
                        String firstKeyValue = currentKeyValue;
                        dbCacheMap.put("_entity_id", mEntityId);
                        dbCacheMap.put("_member_id", this.memberId());
                        dbCacheMap.put("_key", firstKeyValue);
                        dbCacheMap.put("_tick", tick);
                        //根据返回json形成表格 与字段
                        checkTableFieldForApi(api, dbCacheMap, keyField, encrypt);
                        checkKeyField(api, keyField);
                        columnNames = getColumnNames(tableNameForApi(api), api);
                        cacheSql = getCacheDaoDetailSql(dbCacheMap, cacheTable);
                        cacheTableSta = getDb(api).compileStatement(cacheSql);
                    }
                    //更新表里每个字段值
                    if (!StringUtils.isEmpty(keyField)) {
                        // Every item must contain keyField. A missing value throws a
                        // NullPointerException, which ends the loop through the outer catch; the
                        // finally block still commits the rows already written in the open
                        // transaction.
                        currentKeyValue = itemMap.get(keyField).toString();
                        countStaemttemp = keyCountMap.get(keyField);
                        if (countStaemttemp == null) {
                            // The key field name goes into the SQL text; only the entity, key
                            // value and member are bound. A single key field is used per call, so
                            // the map holds at most one statement.
                            String cacheSql2 = String.format("select count(*) from %1$s where _entity_id=? and " + keyField + "=? and _member_id=? ", cacheTable);
                            countStaemttemp = getDb(api).compileStatement(cacheSql2);
                            keyCountMap.put(keyField, countStaemttemp);
                        }
                    }
                    itemMap.put("_entity_id", mEntityId);
                    itemMap.put("_member_id", this.memberId());
                    itemMap.put("_key", currentKeyValue);
                    itemMap.put("_tick", tick);
                    boolean showLog = (i % 1100 == 0);
                    // Returns the _cache_seq of the inserted or updated row, or 0 when both
                    // attempts fail. A 0 still gets a link row pointing at cache_seq 0.
                    cacheSeq = updateListCacheRowOpt(itemMap, api, keyField, encryptMap, columnNames, cacheTable, showLog, cacheTableSta, dbCacheMap, countStaemttemp);
                    //更新 list_reqd 对应id
                    requestMdDestatemnet.bindLong(1, reqSeq);
                    requestMdDestatemnet.bindLong(2, cacheSeq);
                    // list_order uses the count of successful link inserts, not i, so a failed
                    // link insert leaves no gap in the order.
                    requestMdDestatemnet.bindLong(3, successCount);
                    long ok = requestMdDestatemnet.executeInsert();
                    if (ok != -1) {
                        successCount++;
                    }

                    //批量完成 每1100项或者是最后一项
                    if ((i != 0 && i % 1100 == 0) || i == size - 1) {
                        //并提交
                        getDb(api).setTransactionSuccessful();
                        try {
                            getDb(api).endTransaction();
                            inTransaction = true;
                        } catch (Exception ex) {
                            LogHandler.w(this.getClass().getSimpleName(), "getDb().endTransaction() error 不影响使用" + ex.getMessage());
                        }
                    }
                }
                //sql插入语句结束
                cacheTableSta.close();
                requestMdDestatemnet.close();
                if (keyCountMap != null && keyCountMap.size() > 0) {
                    Set<String> sets = keyCountMap.keySet();
                    for (String tempKey : sets) {
                        if (keyCountMap.get(tempKey) != null) {
                            keyCountMap.get(tempKey).close();
                        }
                    }
                    keyCountMap.clear();
                }
            }
        } catch (Exception ep) {
            Logger.w(this.getClass(), "updateListCache：" + ep.getMessage());
        } finally {
            // If an exception left a batch open, it is still marked successful before ending. Rows
            // handled before the failure are therefore kept rather than rolled back.
            if (!inTransaction) {
                getDb(api).setTransactionSuccessful();
                try {
                    getDb(api).endTransaction();
                } catch (Exception ex) {
                    LogHandler.w(this.getClass().getSimpleName(), "getDb().endTransaction() error 不影响使用" + ex.getMessage());
                }
            }
            syncLock.unlock();
        }
    }

    /**
     * 异步更新执行清单缓存内容。
     *
     * @param request API请求KEY对应的KEY
     * @param api     API对象
     * @param list    API记录的缓存内容（JSON列表）
     * @param gvar    全局变量（JSON字典）
     * @param reqinfo 请求参数（JSON字典，包含：expire,tick,page,lastSeq,incrementMode,keyField,sortField,encrypt）
     */
    @TargetApi(3)
    public void updateListCacheAsync(final String request, final Api api, final List<Object> list, final Map<String, Object> gvar, final Map<String, Object> reqinfo) {
        // Same pattern as updateDetailCacheAsync: runs on AsyncTask's background executor with no
        // completion signal, and failures are only logged.
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    updateListCache(request, api, list, gvar, reqinfo);
                } catch (Exception e) {
                    LogHandler.w(getClass().getSimpleName(), "getDb().updateListCache() error 不影响使用" + e.getMessage());
                }
                return null;
            }
        };
        asyncTask.execute();
    }

    /**
     * 插入或更新列表缓存记录（自动处理表不存在或字段缺失情况，缓存在各API独立的表中）；<br>
     * 记录内容的字表为object或list，以JSON字符串记录。<br>
     * 注意：同一表flds应一致，并类型尽可能一致。
     *
     * @param map         记录内容
     * @param api         API对象
     * @param keyfld      数据返回键值字段
     * @param tick        更新次数
     * @param flddict     编码加密列表
     * @param columnNames 缓存表的列名
     * @return 缓存序列
     */
    private int updateListCacheRow(Map<String, Object> map, Api api, String keyfld, long tick, List<String> flddict, String[] columnNames) {
        // On an SQLiteException it adds any missing columns to the table and tries once more. A
        // second failure of any kind returns 0.
        String apiCacheTable = tableNameForApi(api);
        String apiCacheTable2 = apiCacheTable;
        try {
            return updateListCacheTable(map, api, keyfld, tick, flddict, apiCacheTable, columnNames);
        } catch (SQLiteException se) {
            // retry once
            checkTableFieldForApi(api, map, keyfld, flddict);
            try {
                return updateListCacheTable(map, api, keyfld, tick, flddict, apiCacheTable2, columnNames);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    // Any exception triggers one widening-and-retry pass. updateListCacheTableOpt itself returns 0
    // for non-SQLite exceptions, so in practice the retry follows a rethrown SQLiteException. The
    // same compiled statements are reused for the second attempt.
    private int updateListCacheRowOpt(Map<String, Object> map, Api api, String keyfld, Map<String, String> flddict, String[] columnNames, String cacheTable, boolean write, SQLiteStatement insertCacheTableSta, Map<String, Object> dbCacheMap, @Nullable SQLiteStatement countStategetemp) {
        try {
            return updateListCacheTableOpt(map, api, cacheTable, keyfld, flddict, columnNames, write, insertCacheTableSta, dbCacheMap, countStategetemp);
        } catch (Exception se) {
            // retry once
            checkTableFieldForApi(api, map, keyfld, flddict);
            try {
                return updateListCacheTableOpt(map, api, cacheTable, keyfld, flddict, columnNames, write, insertCacheTableSta, dbCacheMap, countStategetemp);
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    // Pages below 600 return 1 and others return 0; for example page 599 gives 1 and page 600
    // gives 0.
    public int chkTemporaryYn(long page) {
        return page < 600 ? 1 : 0;
    }

    // Converts nested values to prefixed JSON strings, then updates the row if its key already
    // exists for this entity and member, and otherwise inserts through the precompiled statement.
    // The return value is the row's _cache_seq, or 0 on failure.
    private int updateListCacheTableOpt(Map<String, Object> map, Api api, String table, String keyfld, Map<String, String> flddict, String[] columnNames, boolean write, SQLiteStatement insertSta, Map<String, Object> dbCacheMap, @Nullable SQLiteStatement countSta) throws SQLiteException {
        long startTime = System.currentTimeMillis();
        Set<String> keys = map.keySet();
        // put on an existing key only replaces the value, so iterating keySet while doing it does
        // not change the map's structure. For example, {"tags":["a"]} becomes the list marker
        // followed by the JSON text ["a"].
        for (String key : keys) {
            Object child = map.get(key);
            if (child instanceof Map) {
                try {
                    map.put(key, CACHE_MAP_TRANLATED_SUFFIX + JsonUtils.map2jsonStr((Map<String, Object>) child));
                } catch (Exception e) {
                    map.put(key, child.toString());
                    Logger.w(this.getClass(), e.getMessage() + "");
                }
            } else if (child instanceof List) {
                //如果是list转list 则无法识别
                try {
                    map.put(key, CACHE_LIST_TRANLATED_SUFFIX + JsonUtils.obj2json(child));
                } catch (Exception e) {
                    map.put(key, child.toString());
                    Logger.w(this.getClass(), e.getMessage() + "");
                }
            }
        }
        long endTime = System.currentTimeMillis();
        changeTime += (endTime - startTime);
        if (write) {
            Logger.i("dbInsertPer", "JsonUtils.obj2json(val) or JsonUtils.map2jsonStr 1100 耗时 changeTime " + changeTime);
            changeTime = 0;
        }

        long cacheSeq = 0;
        try {
            if (!StringUtils.isEmpty(keyfld)) {
                //判断记录是否存在
                String keyv = map.get(keyfld).toString();
                // Without a count statement, count stays 9999, so the code goes straight to the
                // _cache_seq lookup.
                long count = 9999;
                if (countSta != null) {
                    countSta.bindLong(1, mEntityId);
                    countSta.bindString(2, keyv);
                    countSta.bindLong(3, Long.valueOf(memberId()));
                    count = countSta.simpleQueryForLong();
                }
                if (count > 0) {
                    //更新
                    String sql = String.format("select _cache_seq from %1$s where _entity_id=%2$d and %3$s=? and _member_id='%4$s'", table, mEntityId, keyfld, memberId());
                    Cursor c = getDb(api).rawQuery(sql, new String[]{keyv});
                    if (c != null) {
                        if (c.moveToFirst()) {
                            cacheSeq = c.getInt(0);

                            StringBuffer updateSql = new StringBuffer();
                            updateSql.append(String.format("update %1$s set _member_id='%2$s',_key=?,", table, memberId()));
                            // keys is the map's live key set, so these removals shrink it too. The
                            // bind array and fieldSize both reflect the smaller map. _member_id
                            // and _key are set separately in the SQL prefix, while _entity_id and
                            // _tick are updated as ordinary fields.
                            map.remove("_cache_seq");
                            map.remove("_member_id");
                            map.remove("_key");

                            Object[] initialBindArgs = new Object[map.size() + 1];
                            initialBindArgs[0] = keyv;
                            int fieldSize = keys.size();
                            int fieldIndex = 0;
                            for (final String field : keys) {
                                updateSql.append(toDbField(field) + "=?");
                                // Encrypted fields are stored as Base64 of the member-keyed
                                // ciphertext. _encrypt gets the table-wide flag integer, and every
                                // other value is bound as it is.
                                if (flddict != null && flddict.get(field) != null) { //数据开始加密
                                    initialBindArgs[fieldIndex + 1] = Base64.encode(DbUtil.toEncrypt(map.get(field), memberId()));
                                } else if ("_encrypt".equals(field)) {
                                    initialBindArgs[fieldIndex + 1] = DbUtil.generateEncryptInt(columnNames, flddict);
                                } else {
                                    initialBindArgs[fieldIndex + 1] = map.get(field);
                                }

                                fieldIndex++;
                                if (fieldIndex != fieldSize) {
                                    updateSql.append(",");
                                }
                            }
                            updateSql.append(String.format(" where _cache_seq=%1$d and _member_id='%2$s'", cacheSeq, memberId()));
                            getDb(api).execSQL(updateSql.toString(), initialBindArgs);
                            PlutoSqliteInstrumentation.cursorClose(c);
                            return (int) cacheSeq;
                        }
                        PlutoSqliteInstrumentation.cursorClose(c);
                    }
                }
            }
            long selectEndTime = System.currentTimeMillis();
            selectTime += selectEndTime - endTime;
            if (write) {
                Logger.d("dbInsertPer", "判断是否需要更新 1100 耗时 selectTime " + selectTime);
                selectTime = 0;
            }

            // Values are bound in dbCacheMap key order, which matches the column list that
            // getCacheDaoDetailSql built. A field the row lacks gets 0 or "0" for the bookkeeping
            // columns and NULL otherwise. Values other than Long, Integer and Double are bound as
            // their toString text; for example, Boolean true is stored as "true".
            Iterator<String> iterator = dbCacheMap.keySet().iterator();
            int index = 1;
            while (iterator.hasNext()) {
                String filed = iterator.next();
                Object val = map.get(filed);
                if (val == null) {
                    //其他的构造用于排序字段
                    if ("_entity_id".equals(filed)) {
                        insertSta.bindLong(index, 0);
                    } else if ("_member_id".equals(filed)) {
                        insertSta.bindLong(index, 0);
                    } else if ("_key".equals(filed)) {
                        insertSta.bindString(index, "0");
                    } else if ("_tick".equals(filed)) {
                        insertSta.bindLong(index, 0);
                    } else {
                        insertSta.bindNull(index);
                    }
                } else {
                    Object valObj = getEncryptData(flddict, columnNames, filed, val);

                    if (valObj instanceof Long) {
                        insertSta.bindLong(index, (Long) valObj);
                    } else if (valObj instanceof Integer) {
                        insertSta.bindLong(index, (int) valObj);
                    } else if (valObj instanceof Double) {
                        insertSta.bindDouble(index, (double) valObj);
                    } else {
                        insertSta.bindString(index, valObj.toString());
                    }
                }
                ++index;
            }
            // The cache tables declare _cache_seq as INTEGER PRIMARY KEY, so the returned rowid is
            // that row's _cache_seq. -1 means no row was inserted, and the keyed path then looks
            // up the existing row's sequence instead.
            long ret = insertSta.executeInsert();
            if (ret != -1) {
                return (int) ret;
            }
            if (!StringUtils.isEmpty(keyfld)) {
                //判断记录是否存在
                Logger.d("dbInsertPer", "is update not insert  should select _cache_seq ");
                String keyv2 = map.get(keyfld).toString();
                String sql2 = String.format("select _cache_seq from %1$s where _entity_id=%2$d and %3$s=? and _member_id='%4$s'", table, mEntityId, keyfld, memberId());
                Cursor c = getDb(api).rawQuery(sql2, new String[]{keyv2});
                if (c != null) {
                    if (c.moveToFirst()) {
                        cacheSeq = c.getInt(0);
                        PlutoSqliteInstrumentation.cursorClose(c);
                        return (int) cacheSeq;
                    }
                    PlutoSqliteInstrumentation.cursorClose(c);
                }
            }
            return 0;
        } catch (SQLiteException se) {
            // An SQLiteException is rethrown so the caller can widen the table and retry. Other
            // errors, such as a class cast on mixed column types, return 0 with no retry.
            Logger.w("dbInsertPer", "插入缓存数据执行sql语句出现问题，会重试" + se.getMessage());
            throw se;
        } catch (Exception e) {
            Logger.w("dbInsertPer", "注意同一个表的数据类型一定要一致。 " + e.getMessage());
            return 0;
        } finally {
            // SQL time is measured from after the value conversion, including the update and
            // lookup branches, and is logged and reset on write rows.
            sqlTime += System.currentTimeMillis() - endTime;
            if (write) {
                Logger.d("dbInsertPer", "执行具体的数据插入操作 1100 耗时 sqlTime " + sqlTime);
                sqlTime = 0;
            }
        }
    }

    // Checks only whether the field is present in the map, not what value it maps to.
    private boolean isEncrypt(Map<String, String> flddict, String field) {
        return flddict != null && flddict.containsKey(field);
    }

    // The value of _encrypt is computed from all column names and flddict, not from val. Every row
    // written in one call therefore gets the same flag integer.
    private Object getEncryptData(Map<String, String> flddict, String[] columnNames, String field, Object val) {
        if (flddict != null && flddict.get(field) != null) //数据开始加密
        {
            return Base64.encode(DbUtil.toEncrypt(val, memberId()));
        } else if ("_encrypt".equals(field)) {
            return DbUtil.generateEncryptInt(columnNames, flddict);
        } else {
            return val;
        }

    }

    /**
     * 插入或更新列表缓存记录（缓存在各API独立的表中）；<br>
     * 记录内容的字表为object或list，以JSON字符串记录。<br>
     * 注意：同一表flds应一致，并类型尽可能一致。
     *
     * @param map         记录内容
     * @param api         API
     * @param keyfld      数据返回键值字段
     * @param tick        更新次数
     * @param flddict     编码加密列表
     * @param table       缓存表
     * @param columnNames 缓存表的列名
     * @return 缓存序列
     */
    private int updateListCacheTable(Map<String, Object> map, Api api, String keyfld, long tick, List<String> flddict, String table, String[] columnNames) throws SQLiteException {
        // Unlike the Opt variant, this one builds and runs new SQL text for each row and takes the
        // encrypted fields as a list. It writes _tick as a literal from the tick argument and
        // reads the new id with last_insert_rowid.
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Object child = map.get(key);
            if (child instanceof Map) {
                try {
                    map.put(key, CACHE_MAP_TRANLATED_SUFFIX + JsonUtils.map2jsonStr((Map<String, Object>) child));
                } catch (Exception e) {
                    map.put(key, child.toString());
                    Logger.w(this.getClass(), e.getMessage() + "");
                }
            } else if (child instanceof List) {
                try {
                    map.put(key, CACHE_LIST_TRANLATED_SUFFIX + JsonUtils.obj2json(child));
                } catch (Exception e) {
                    map.put(key, child.toString());
                    Logger.w(this.getClass(), e.getMessage() + "");
                }
            }
        }

        long cacheSeq = 0;
        try {
            String keyv = "";
            if (!StringUtils.isEmpty(keyfld))
            {
                //判断记录是否存在
                keyv = map.get(keyfld).toString();
                String sql = String.format("select _cache_seq from %1$s where _entity_id=%2$d and %3$s=? and _member_id='%4$s'", table, mEntityId, keyfld, memberId());
                Cursor c = getDb(api).rawQuery(sql, new String[]{keyv});
                if (c != null) {
                    if (c.moveToFirst()) {
                        cacheSeq = c.getInt(0);

                        StringBuffer updateSql = new StringBuffer();
                        // Each field adds "name=?," and _tick is appended last, so the trailing
                        // comma is absorbed. Bind slot 0 is the key value for _key, and the fields
                        // follow in keySet order.
                        updateSql.append(String.format("update %1$s set _member_id='%2$s',_key=?,", table, memberId()));
                        int row = 0;
                        Object[] initialBindArgs = new Object[map.size() + 1];
                        initialBindArgs[0] = keyv;
                        for (final String field : keys) {
                            updateSql.append(toDbField(field) + "=?,");

                            if (flddict != null && flddict.contains(field)) //数据开始加密
                            {
                                initialBindArgs[++row] = Base64.encode(DbUtil.toEncrypt(map.get(field), memberId()));
                            } else if ("_encrypt".equals(field)) {
                                initialBindArgs[++row] = DbUtil.generateEncryptInt(columnNames, flddict);
                            } else {
                                initialBindArgs[++row] = map.get(field);
                            }
                        }

                        //附于最后处理
                        updateSql.append(String.format("_tick='%1$d' where _cache_seq=%2$d and _member_id='%3$s'", tick, cacheSeq, memberId()));
                        getDb(api).execSQL(updateSql.toString(), initialBindArgs);
                        PlutoSqliteInstrumentation.cursorClose(c);
                        return (int) cacheSeq;
                    }
                    PlutoSqliteInstrumentation.cursorClose(c);
                }
            }

            // _entity_id and _member_id are written as literals and _key is bound from keyv. keyv
            // is "" when there is no key field, so every such row shares _key "".
            StringBuffer insertSql = new StringBuffer();
            insertSql.append(String.format("insert into %1$s (_entity_id,_member_id,_key,", table));

            StringBuffer insertSql2 = new StringBuffer();
            insertSql2.append(String.format(" values (%1$d,'%2$s',?,", mEntityId, memberId()));


            Object[] initialBindArgs = new Object[map.size() + 1];
            initialBindArgs[0] = keyv;

            Iterator<String> iterator = keys.iterator();
            int index = 1;
            while (iterator.hasNext()) {
                String filed = iterator.next();
                insertSql.append(toDbField(filed) + ",");
                insertSql2.append("?,");

                if (flddict != null && flddict.contains(filed)) //数据开始加密
                {
                    initialBindArgs[index] = Base64.encode(DbUtil.toEncrypt(map.get(filed), memberId()));
                } else if ("_encrypt".equals(filed)) {
                    initialBindArgs[index] = DbUtil.generateEncryptInt(columnNames, flddict);
                } else {
                    initialBindArgs[index] = map.get(filed);
                }

                index++;
            }

            insertSql.append("_tick)");
            insertSql2.append(tick + ")");
            insertSql.append(insertSql2);
            getDb(api).execSQL(insertSql.toString(), initialBindArgs);
            // last_insert_rowid belongs to the connection; selecting it from the table returns
            // that same value on each row, so the first row is enough.
            Cursor cursor = getDb(api).rawQuery("select last_insert_rowid() from " + table, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cacheSeq = cursor.getInt(0);
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                    return (int) cacheSeq;
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
                Logger.e(this.getClass(), "no rowid found");
            }
        } catch (SQLiteException se) {
            throw se;
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        }

        // Reached only when the insert path fails with a non-SQLite exception after no key match;
        // cacheSeq is 0 then.
        return (int) cacheSeq;
    }

    /**
     * 基于API内容特征交叉数字典，形成缓存表名。
     * 注意：返JSON中不存在的字段，对应的类型对于NULL值较小的类型（如int，默认值为0）有异常。
     *
     * @param api    API
     * @param map    缓存内容
     * @param keyfld 主键字段，无传''
     * @return 缓存表名称
     */
    private String cacheTableForApi(Api api, Map<String, Object> map, String keyfld) {
        // Returns the existing table unchanged. Otherwise it creates the table with the fixed
        // bookkeeping columns followed by one nullable column per guessed field, plus an index on
        // entity, key and member.
        String table = tableNameForApi(api);
        if (DbManager.instance().existTable(getDb(api), table)) {

            return table;
        } else {

            Map<String, String> dicts = guessDict(map);
            StringBuffer cs = new StringBuffer("create table " + table + " (_cache_seq INTEGER PRIMARY KEY AUTOINCREMENT ," + "_entity_id int not null default 0,_member_id int not null default 0,_key varchar not null default 0,_last_update timestamp not null default (datetime('now', 'localtime')),_tick int not null default 0");
            for (String filed : dicts.keySet()) {
                // These five names are already declared in the fixed prefix and are skipped to
                // avoid duplicate columns. Other underscore fields, such as _encrypt, become
                // ordinary guessed columns.
                if ("_entity_id".equals(filed) || "_member_id".equals(filed) ||
                        "_key".equals(filed) || "_last_update".equals(filed) ||
                        "_tick".equals(filed)) {
                    continue;
                }

                cs.append(String.format(",%1$s %2$s default null", filed, dicts.get(filed)));
            }
            cs.append(")");
            getDb(api).execSQL(cs.toString());
            String indexSql = "create index if not exists " + table + "_key" + " on " + table + "(_entity_id," + "_key" + ", _member_id)";
            getDb(api).execSQL(indexSql);

        }

        return table;
    }


    /**
     * 表结构自动更新。
     *
     * @param api    API对象
     * @param map    缓存内容
     * @param keyfld 主键字段；无传''
     * @param flddic 编码加密列表
     * @return 表名称
     */
    private String checkTableFieldForApi(Api api, Map<String, Object> map, String keyfld, List<String> flddic) {
        Map<String, String> flddict = list2Map(flddic);
        return checkTableFieldForApi(api, map, keyfld, flddict);
    }

    // For a table that already exists, it only adds the columns that are missing. Encrypted fields
    // are forced to varchar because their stored values are Base64 text. Columns already present
    // are never retyped here.
    private String checkTableFieldForApi(Api api, Map<String, Object> map, String keyfld, Map<String, String> flddict) {
        String table = tableNameForApi(api);
        if (!DbManager.instance().existTable(getDb(api), table)) {
            //新建表
            return cacheTableForApi(api, map, keyfld);
        } else {
            Map<String, String> dicts = guessDict(map);
            for (String _key : dicts.keySet()) {                 //加入额外字段
                if (!DbManager.existColumn(getDb(api), table, _key)) {
                    //需要添加 所有变长字段
                    StringBuffer sb = new StringBuffer();
                    sb.append("alter table " + table + " add ");
                    sb.append(_key + " ");       //字段 关键加入null关键字
                    // For an encrypted field colType is always "varchar", so the
                    // alterEncryptColumn call that follows returns without running SQL.
                    String colType = isEncrypt(flddict, _key) ? "varchar" : dicts.get(_key);
                    sb.append(colType + " default null");
                    getDb(api).execSQL(sb.toString());
                    alterEncryptColumn(table, _key, flddict, colType, api);
                }
            }
        }

        return table;
    }

    /**
     * 检查字段是否唯一，按需重建索引。
     *
     * @param api
     * @param keyfld
     */
    private void checkKeyField(Api api, String keyfld) {
        // An empty key field means rows are never matched by key, so no unique index is needed.
        if (StringUtils.isEmpty(keyfld)) {
            return;
        }
        String table = tableNameForApi(api);
        String indexName = table + "_i_" + keyfld;
        String indexDef = getIndexSql(api, indexName, table);
        // The index is rebuilt when it is missing or its stored SQL does not end with ",
        // _member_id)". For table cache_user_list and key id, the wanted index is
        // cache_user_list_i_id on (_entity_id,id, _member_id).
        if (TextUtils.isEmpty(indexDef) || !indexDef.toLowerCase().endsWith(", _member_id)")) {
            //检查是否存在需要删除的索引
            String lastKeyField = getKeyField(api);
            // When cp_req_dict already records a different key field for this API, the old index
            // is dropped, this entity's cached rows are deleted, and the new field is recorded.
            // When there is no recorded entry, only the index is created.
            if (!StringUtils.isEmpty(lastKeyField)) {
                String sql = "drop index if exists " + table + "_i_" + lastKeyField;
                getDb(api).execSQL(sql);
                if (!keyfld.equalsIgnoreCase(lastKeyField)) {
                    //删除老数据。
                    String delSql = String.format("delete from %1$s where _entity_id=%2$d ", table, mEntityId);
                    getDb(api).execSQL(delSql);
                    Object[] bindArgs = new Object[]{
                            api.ns, api.name, keyfld
                    };

                    getDb(api).execSQL("replace into cp_req_dict(api_ns,api_name,key_field) values(?,?,?) ", bindArgs);
                }
            }
            String sql = "create unique index if not exists " + indexName + " on " + table + "(_entity_id," + keyfld + ", _member_id)";
            getDb(api).execSQL(sql);
        }
    }

    // Returns the first recorded key field for the API's ns and name, or "" when none exists.
    private String getKeyField(Api api) {
        String sql = "select key_field from cp_req_dict where api_ns=? and api_name=?";
        Cursor cursor = getDb(api).rawQuery(sql, new String[]{api.ns, api.name});
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String field = cursor.getString(0);
                PlutoSqliteInstrumentation.cursorClose(cursor);
                return field;
            }
            PlutoSqliteInstrumentation.cursorClose(cursor);
        }
        return "";
    }


    /**
     * 获取指定表索引内容
     *
     * @param api       API对象
     * @param indexName 索引名称
     * @param tableName 数据库表的名称
     * @return 索引的建立语句，不存在为“”
     */
    private String getIndexSql(Api api, String indexName, String tableName) {
        // Reads the CREATE INDEX text from sqlite_master. It returns "" when there is no match;
        // getString may give null for indexes SQLite creates itself, which the caller's
        // TextUtils.isEmpty check also treats as absent.
        String indexDef = "";
        Cursor cursor = getDb(api).rawQuery("SELECT sql FROM sqlite_master WHERE type = 'index' and name = ? and tbl_name = ?",
                new String[]{indexName, tableName});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    indexDef = cursor.getString(0);//获取第一列的值,第一列的索引从0开始
                }
            } finally {
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        }
        return indexDef;
    }

    /**
     * 更新缓存标记；用于NOT-MODIFIED支持。
     *
     * @param tick    更新次数
     * @param request API请求
     * @param api     API对象
     */


    public void updateTickforListRequest(long tick, final String request) {
        // A null api makes every step use the default database and default lock.
        updateTickforListRequest(tick, request, null);
    }

    public void updateTickforListRequest(final long tick, final String request, Api api) {
        doUpdateTickForListRequest(tick, request, api);
    }

    private void doUpdateTickForListRequest(long tick, String request, Api api) {
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            // Updates every page and lastSeq row of the request for the current member.
            String sql = "update cp_list_request_mstr set tick=" + tick + " where request=? and _member_id=" + memberId();
            getDb(api).execSQL(sql, new Object[]{request});
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    // Applies the expiry to every row of the API in the given bookkeeping table, across all
    // requests and members.
    public void updateExpireforList(long expire, Api api) {
        this.updateExpire("cp_list_request_mstr", expire, api);
    }

    public void updateExpireforDetail(long expire, Api api) {
        this.updateExpire("cp_detail_cache", expire, api);
    }

    public void updateExpireforListRequest(long expire, String request) {
        updateExpireforListRequest(expire, request, null);
    }

    public void updateExpireforListRequest(long expire, String request, Api api) {
        this.updateExpire("cp_list_request_mstr", expire, request, api);
    }

    public void updateExpireforDetailRequest(long expire, String request) {
        updateExpireforDetailRequest(expire, request, null);
    }

    public void updateExpireforDetailRequest(long expire, String request, Api api) {
        this.updateExpire("cp_detail_cache", expire, request, api);
    }

    /**
     * 更新缓存过期时间
     *
     * @param table   缓存所在表
     * @param expire  过期时间
     * @param request API请求
     * @param api     API对象
     */
    private void updateExpire(String table, long expire, String request, Api api) {
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        long expireTime = this.expireTime(expire);

        try {
            // Only request is matched, so rows of every member with that request get the new
            // expiry.
            String sql = "update " + table + " set expire=" + expireTime + " where request=?";
            getDb(api).execSQL(sql, new Object[]{request});
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 同上
     *
     * @see CacheProxyDb#updateExpire(String, long, String, Api)
     */
    private void updateExpire(String table, long expire, Api api) {
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        long expireTime = this.expireTime(expire);
        Logger.d(getClass(), "最终过期时间 expire = " + expireTime);
        try {
            // expire is relative seconds. For example, passing 0 stores the current second, which
            // isDateExpire reports as expired right away.
            final String sql = "update " + table + " set expire=" + expireTime + "  where api_ns=? and api_name=?";
            getDb(api).execSQL(sql, new Object[]{api.ns, api.name});
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 判断详情请求缓存是否存在。
     *
     * @param request API请求
     * @return true存在，false不存在
     */

    @Deprecated
    public boolean existDetailRequest(String request) {
        return existDetailRequest(request, null);
    }

    @Deprecated
    public boolean existDetailRequest(String request, Api api) {
        // The deprecated forms take the lock; the UnLock forms below run the same query without
        // it.
        final boolean lock = true;
        return existDetailRequest(request, lock, api);
    }

    public boolean existDetailRequestUnLock(String request) {
        return existDetailRequestUnLock(request, null);
    }

    public boolean existDetailRequestUnLock(String request, Api api) {
        final boolean lock = false;
        return existDetailRequest(request, lock, api);
    }

    // Counts this member's detail rows for the request. A query error is logged and reported as
    // false.
    private boolean existDetailRequest(String request, boolean lock, Api api) {
        Lock syncLock = null;
        if (lock) {
            syncLock = getSyncLock(api);
            syncLock.lock();
        }
        boolean ret = false;
        try {
            String sql = "select count(*) from cp_detail_cache where request=? and member_id='" + this.memberId() + "'";
            Cursor cursor = getDb(api).rawQuery(sql, new String[]{request});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        ret = true;
                    }
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            if (lock && null != syncLock) {
                syncLock.unlock();
            }
        }
        return ret;
    }

    /**
     * 判断请求缓存是否过期。
     *
     * @param exp 过期时间戳
     * @return true过期，false未过期
     */
    public boolean isDateExpire(long exp) {
        // The comparison is inclusive: exp equal to the current second counts as expired, and an
        // exp of 0 is always expired.
        return (exp <= System.currentTimeMillis() / 1000);
    }

    /**
     * 判断详情是否过期。
     *
     * @param request API请求
     * @return true过期，false未过期
     */
    @Deprecated
    public boolean detailRequestExpired(String request) {
        return detailRequestExpired(request, null);
    }

    @Deprecated
    public boolean detailRequestExpired(String request, Api api) {
        return doDetailRequestExpired(request, api);
    }

    @Deprecated
    private boolean doDetailRequestExpired(String request, Api api) {
        // detailCacheField returns "" rather than null when no row exists. Long.valueOf("") then
        // throws, so a missing row is also reported as expired through the catch.
        String exp = detailCacheField(kNdCacheFieldExpire, request, api, "0");
        if (exp == null) {
            //无缓存
            return true;
        } else {
            //判断是否已经过期了
            try {
                return isDateExpire(Long.valueOf(exp));
            } catch (Exception e) {
                return true;
            }
        }
    }

    public boolean detailRequestExpiredUnLock(String request) {
        return detailRequestExpiredUnLock(request, null);
    }

    public boolean detailRequestExpiredUnLock(String request, Api api) {
        return doDetailRequestExpiredUnLock(request, api);
    }

    private boolean doDetailRequestExpiredUnLock(String request, Api api) {
        String exp = detailCacheFieldUnLock(kNdCacheFieldExpire, request, api, "0");
        if (exp == null) {
            //无缓存
            return true;
        } else {
            //判断是否已经过期了
            try {
                return isDateExpire(Long.valueOf(exp));
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * 获取详情API请求缓存的更新次数；用于NOT-MODIFIED支持
     *
     * @param request API请求
     */
    public String tickForDetailRequest(String request) {
        // The key argument "0" is ignored because the lookup goes by request, and the lock is
        // taken.
        return detailCacheField(kNdCacheFieldTick, request, null, "0");
    }

    /**
     * 获取详情的缓存内容（字段data）。
     *
     * @param request API请求
     * @return 返回缓存内容（data字段）， 不存在为“”
     */

    @Deprecated
    public String detailCacheForRequest(String request) {
        return detailCacheField(kNdCacheFieldData, request);
    }

    public String detailCacheForRequestUnLock(String request) {
        return detailCacheFieldUnLock(kNdCacheFieldData, request);
    }

    /**
     * 从缓存获取详情记录 ，返回缓存内容（data字段）
     *
     * @param request API请求对象
     * @param api     API对象
     * @return 返回缓存内容（data字段）
     */

    @Deprecated
    public String detailCacheForRequest(String request, Api api) {
        return detailCacheField(kNdCacheFieldData, request, api, "0");
    }

    public String detailCacheForRequestUnLock(String request, Api api) {
        return detailCacheFieldUnLock(kNdCacheFieldData, request, api, "0");
    }

    /**
     * 获取指定API和记录key的详情缓存内容（data字段）
     *
     * @param api  记录的key
     * @param apii API对象
     * @return 缓存内容
     */
    @Deprecated
    public String detailCache(String api, Api apii) {
        // The String parameter named api is used as the record key, and apii is the Api.
        return detailCacheField(kNdCacheFieldData, apii, api);
    }

    public String detailCacheUnLock(String api, Api apii) {
        return detailCacheFieldUnLock(kNdCacheFieldData, apii, api);
    }

    /**
     * 从缓存获取详情属性记录 ，返回缓存字段值
     *
     * @param field   字段名称
     * @param request API请求
     * @return 返回属性记录的值
     */

    @Deprecated
    public String detailCacheField(String field, String request) {
        return detailCacheField(field, request, null, "0");
    }

    public String detailCacheFieldUnLock(String field, String request) {
        return detailCacheFieldUnLock(field, request, null, "0");
    }

    /**
     * 从缓存获取详情属性记录 ，返回缓存字段对应的值
     *
     * @param field 字段名称
     * @param api   API对象
     * @param key   记录的key
     * @return 返回属性记录的值
     */

    @Deprecated
    public String detailCacheField(String field, Api api, String key) {
        // With request null, the lookup goes by ns, name and key, so api must not be null here.
        return detailCacheField(field, null, api, key);
    }

    public String detailCacheFieldUnLock(String field, Api api, String key) {
        return detailCacheFieldUnLock(field, null, api, key);
    }

    /**
     * 获取缓存表中特定字段的值。<br>
     * 可通过API请求获取，或通过API与key获取；request不为null时优先按request查询。
     *
     * @param field   待获取的字段
     * @param request API请求
     * @param api     API对象
     * @param key     记录的key；request不为null时忽略此参数
     * @return 缓存中字段值
     */

    @Deprecated
    public String detailCacheField(String field, String request, Api api, String key) {
        final boolean lock = true;
        return detailCacheField(field, request, api, key, lock);
    }

    public String detailCacheFieldUnLock(String field, String request, Api api, String key) {
        final boolean lock = false;
        return detailCacheField(field, request, api, key, lock);
    }

    // The field name is pasted into the SQL and read back by column name. The result is "" when
    // there is no row or an error occurs, and may be null when the column itself is NULL.
    private String detailCacheField(String field, String request, Api api, String key, boolean lock) {
        Lock syncLock = null;
        if (lock) {
            syncLock = getSyncLock(api);
            syncLock.lock();
        }
        String ret = "";
        try {
            String sql = null;
            String[] selectionArgs;
            if (null != request) {
                // A non-null request takes precedence, and key is then ignored.
                sql = "select " + field + " from cp_detail_cache where request=? and member_id='" + this.memberId() + "'";
                selectionArgs = new String[]{request};
            } else {
                sql = "select " + field + " from cp_detail_cache where api_ns=? and api_name=? and key=? and member_id='" + this.memberId() + "'";
                selectionArgs = new String[]{api.ns, api.name, key};
            }
            Cursor cursor = getDb(api).rawQuery(sql, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ret = cursor.getString(cursor.getColumnIndex(field));
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            if (lock && null != syncLock) {
                syncLock.unlock();
            }
        }
        return ret;
    }

    /**
     * @param field
     * @param api
     * @param keys
     * @return
     */
    public List<String> detailCacheFieldList(String field, Api api, List<String> keys) {
        // Builds the IN list from Arrays.toString without quoting; for example, ["3","7"] gives
        // "3, 7", so keys must be usable as SQL literals. Only "[]" has length 2 or less. Results
        // come in database order, with no member filter, and keys that match nothing are skipped.
        List<String> list = new ArrayList<String>();
        if (keys == null || keys.isEmpty()) {
            return list;
        }
        Object arr = Arrays.toString(keys.toArray());
        if (arr == null || arr.toString().length() <= 2) {
            return list;
        }
        String keysStr = arr.toString().substring(1, arr.toString().length() - 1);
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            String sql = "select " + field + " from cp_detail_cache where api_ns='" + api.ns + "' and api_name='" + api.name + "' and key in (" + keysStr + ")";
            Cursor cursor = getDb(api).rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String data = cursor.getString(0);
                    list.add(data);
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), "detailCacheFieldList:" + e.getMessage());
        } finally {
            syncLock.unlock();
        }
        return list;
    }

    /**
     * 批量查询一个接口内的多条数据
     *
     * @param api
     * @param keys
     * @return
     */
    public List<String> detailCacheList(Api api, List<String> keys) {
        return detailCacheFieldList(kNdCacheFieldData, api, keys);
    }

    /**
     * 指定请求条件的缓存是否存在。
     *
     * @param request API请求KEY
     * @param lastSeq last_seq查询键值
     * @param page    页
     * @return true存在，false不存在
     */


    @Deprecated
    public boolean existListRequest(String request, String lastSeq, int page) {
        return existListRequest(request, lastSeq, page, null);
    }

    @Deprecated
    public boolean existListRequest(String request, String lastSeq, int page, Api api) {
        final boolean lock = true;
        return existListRequest(request, lastSeq, page, lock, api);
    }

    public boolean existListRequestUnLock(String request, String lastSeq, int page) {
        return existListRequestUnLock(request, lastSeq, page, null);
    }

    public boolean existListRequestUnLock(String request, String lastSeq, int page, Api api) {
        final boolean lock = false;
        return existListRequest(request, lastSeq, page, lock, api);
    }

    // Checks for a request row with this exact lastSeq, page and member, under the lock only when
    // lock is true.
    private boolean existListRequest(String request, String lastSeq, int page, boolean lock, Api api) {
        Lock syncLock = null;
        if (lock) {
            syncLock = getSyncLock(api);
            syncLock.lock();
        }
        boolean ret = false;
        try {
            String sql = "select count(*) from cp_list_request_mstr where request=? and last_seq=? and page=" + page + " and _member_id='" + this.memberId() + "'";
            Cursor cursor = getDb(api).rawQuery(sql, new String[]{request, lastSeq});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (cursor.getInt(0) > 0) {
                        ret = true;
                    }
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            if (lock && null != syncLock) {
                syncLock.unlock();
            }
        }

        return ret;
    }

    /**
     * 清单API请求缓存是否过期。
     *
     * @param request API请求KEY
     * @return true过期，false未过期
     */


    @Deprecated
    public boolean listRequestExpired(String request) {
        return listRequestExpired(request, null);
    }

    @Deprecated
    public boolean listRequestExpired(String request, Api api) {
        final boolean lock = true;
        return listRequestExpired(request, lock, api);
    }

    public boolean listRequestExpiredUnLock(String request) {
        return listRequestExpiredUnLock(request, null);
    }

    public boolean listRequestExpiredUnLock(String request, Api api) {
        final boolean lock = false;
        return listRequestExpired(request, lock, api);
    }

    private boolean listRequestExpired(String request, boolean lock, Api api) {
        // Always checks the request row with lastSeq "" and page 0. Other pages' expiry values are
        // never consulted.
        String exp = listCacheField(kNdCacheFieldExpire, request, "", 0, lock, api);
        if (StringUtils.isEmpty(exp)) {
            //无缓存
            return true;
        } else {
            //判断是否已经过期了
            try {
                return isDateExpire(Long.valueOf(exp));
            } catch (Exception e) {
                return true;
            }
        }
    }

    /**
     * 获取列表请求清单缓存的更新次数；用于NOT-MODIFIED支持。
     *
     * @param request API请求KEY
     * @return 更新次数
     */
    public String tickForListRequest(String request) {
        return tickForListRequest(request, null);
    }

    public String tickForListRequest(String request, Api api) {
        // Like listRequestExpired, reads the tick of the lastSeq "" page 0 row.
        return listCacheField(kNdCacheFieldTick, request, "", 0, api);
    }

    /**
     * 查询缓存诮求指定last_seq和page的缓存更新次数。
     *
     * @param request API请求KEY
     * @param lastSeq last_seq
     * @param page    页
     * @return 更新次数
     */
    public String tickForListRequest(String request, String lastSeq, int page) {
        return tickForListRequest(request, lastSeq, page, null);
    }

    public String tickForListRequest(String request, String lastSeq, int page, Api api) {
        return listCacheField(kNdCacheFieldTick, request, lastSeq, page, api);
    }

    /**
     * 获取列表请求指定条件的全局缓存内容。
     *
     * @param request API请求KEY
     * @param lastSeq last_seq
     * @param page    页
     * @return 全局缓存内容
     */

    @Deprecated
    public Map<String, Object> globalVarForListRequest(String request, String lastSeq, int page) {
        return globalVarForListRequest(request, null, lastSeq, page);
    }

    @Deprecated
    public Map<String, Object> globalVarForListRequest(String request, Api api, String lastSeq, int page) {
        final boolean lock = true;
        return globalVarForListRequest(request, lastSeq, page, lock, api);
    }

    public Map<String, Object> globalVarForListRequestUnlock(String request, String lastSeq, int page) {
        return globalVarForListRequestUnlock(request, null, lastSeq, page);
    }

    public Map<String, Object> globalVarForListRequestUnlock(String request, Api api, String lastSeq, int page) {
        final boolean lock = false;
        return globalVarForListRequest(request, lastSeq, page, lock, api);
    }

    // Parses the stored global JSON into a map and returns null when the column is empty or
    // missing.
    private Map<String, Object> globalVarForListRequest(String request, String lastSeq, int page, boolean lock, Api api) {
        String s = listCacheField(kNdCacheFieldGlobalVar, request, lastSeq, page, lock, api);
        if (!StringUtils.isEmpty(s)) {
            return new Json2Std(s).getResultMap();
        } else {
            return null;
        }
    }

    /**
     * 从指定诮求指定条件返SEQ回指定字段对应的缓存值。
     *
     * @param field   待获取的字段
     * @param request API请求KEY
     * @return 缓存内容
     */

    @Deprecated
    public String listCacheField(String field, String request, String lastSeq, int page) {
        return listCacheField(field, request, lastSeq, page, null);
    }

    @Deprecated
    public String listCacheField(String field, String request, String lastSeq, int page, Api api) {
        final boolean lock = true;
        return listCacheField(field, request, lastSeq, page, lock, api);
    }


    public String listCacheFieldUnLock(String field, String request, String lastSeq, int page) {
        return listCacheFieldUnLock(field, request, lastSeq, page, null);
    }

    public String listCacheFieldUnLock(String field, String request, String lastSeq, int page, Api api) {
        final boolean lock = false;
        return listCacheField(field, request, lastSeq, page, lock, api);
    }


    // field is pasted into the select and read back by name. The result is "" when there is no row
    // or an error occurs.
    private String listCacheField(String field, String request, String lastSeq, int page, boolean lock, Api api) {
        Lock syncLock = null;
        if (lock) {
            syncLock = getSyncLock(api);
            syncLock.lock();
        }
        String ret = "";
        try {
            String sql = String.format("select %1$s from cp_list_request_mstr where request=? and last_seq=? and page=%2$d and _member_id='%3$s'", field, page, this.memberId());
            Cursor cursor = getDb(api).rawQuery(sql, new String[]{request, lastSeq});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ret = cursor.getString(cursor.getColumnIndex(field));
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            if (lock && null != syncLock) {
                syncLock.unlock();
            }
        }
        return ret;
    }

    /**
     * 获取列表请求指定last_seq和page的缓存数据。
     *
     * @param request  API请求KEY
     * @param api      API对象，包含清单时
     * @param lastSeq  last_seq
     * @param page     页编号
     * @param pagesize 每页记录数；为0时pagesize表达全部记录
     * @return 缓存内容
     */

    @Deprecated
    public List<Map<String, Object>> arrayOfListRequest(String request, Api api, String lastSeq, int page, int pagesize) {
        return arrayOfListRequest(request, api, lastSeq, page, pagesize, true);
    }

    public List<Map<String, Object>> arrayOfListRequestUnlock(String request, Api api, String lastSeq, int page, int pagesize) {
        return arrayOfListRequest(request, api, lastSeq, page, pagesize, false);
    }


    // req becomes -1 when no request row matches, which no autoincrement id equals, so the join
    // returns nothing. A null cursor leaves req at 0.
    private List<Map<String, Object>> arrayOfListRequest(String request, Api api, String lastSeq, int page, int pagesize, Boolean lock) {
        Lock syncLock = null;
        if (lock) {
            syncLock = getSyncLock(api);
            syncLock.lock();
        }

        ArrayList<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
        try {
            //取得请求记录
            String sql = String.format("select req from cp_list_request_mstr where request=? and last_seq=? and page=%1$d and _member_id='%2$s'", page, this.memberId());
            Cursor cursor = getDb(api).rawQuery(sql, new String[]{request, lastSeq});
            long req = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    req = cursor.getInt(cursor.getColumnIndex("req"));
                } else {
                    req = -1;
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }

            sql = "";
            if (existCacheTable(api)) {
                String cacheTable = tableNameForApi(api);
                // The page selects the request row and also sets the offset. For example, page 2
                // with pagesize 20 gives limit 20 offset 40, and pagesize 0 returns every linked
                // row in list_order.
                if (pagesize != 0) {
                    sql = String.format("select %1$s.* from %2$s,cp_list_requestd_det where cache_seq=%3$s._cache_seq and request_seq=%4$d order by list_order limit %5$d offset %6$d", cacheTable, cacheTable, cacheTable, req, pagesize, page * pagesize);
                } else {
                    sql = String.format("select %1$s.* from %2$s,cp_list_requestd_det where cache_seq=%3$s._cache_seq and request_seq=%4$d order by list_order ", cacheTable, cacheTable, cacheTable, req);
                }
                querySqlToList(ret, sql, api);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            if (lock && null != syncLock) {
                syncLock.unlock();
            }

        }

        return ret;
    }

    /**
     * 获取并转化缓存表（按请求顺序，应用字段映射）记录列表。
     *
     * @param result 容纳结果
     * @param sql    SQL语句
     * @param api    API对象
     * @throws IOException
     */
    private void querySqlToList(List<Map<String, Object>> result, String sql, Api api) throws IOException {
        querySqlToList(result, sql, null, api);
    }

    // For each row it turns the _encrypt value into a per-column flag string, decrypts the flagged
    // columns, parses marker-prefixed JSON back into lists or maps, and restores dotted names.
    // Bookkeeping columns such as _cache_seq stay in each item; only _encrypt is left out.
    private void querySqlToList(List<Map<String, Object>> result, String sql, String[] selectionArgs, Api api) throws IOException {
        Cursor c = getDb(api).rawQuery(sql, selectionArgs);
        boolean isFailed = false;
        if (c != null) {
            try {
                String encryptBinaryStr = null;
                // 全部字段
                String[] columnNames = c.getColumnNames();
                while (c.moveToNext()) {
                    Map<String, Object> item = new HashMap<String, Object>();

                    int index = c.getColumnIndex("_encrypt");
                    if (index > -1) {
                        int data = c.getInt(index);
                        encryptBinaryStr = DbUtil.getEncryptBinaryStr(columnNames.length, data);
                    }

                    for (int i = 0; i < columnNames.length; i++) {
                        String colName = columnNames[i];
                        if ("_encrypt".equals(colName)) {
                            continue;
                        }
                        Object colVal = null;
                        String strColVal = null;
                        // The flag index i is the cursor's column position, so the flags must come
                        // from the same column order. updateListCache reads that order with select
                        // * on the table, matching the select * and table.* queries that use this
                        // method.
                        if (null != encryptBinaryStr && '1' == encryptBinaryStr.charAt(i)) {
                            int colIndex = c.getColumnIndex(colName);
                            String encryptedVal = c.getString(colIndex);
                            if (encryptedVal != null) {
                                strColVal = DbUtil.toDecrypt(Base64.decode(encryptedVal), memberId());
                                colVal = strColVal;
                                // A null result, or output equal to the stored text, counts as a
                                // failed decryption, and the raw value is still put into the item.
                                if (colVal == null || strColVal.equals(encryptedVal)) {
                                    isFailed = true;
                                    Logger.d(getClass(), "解密失败");
                                }
                            }
                        } else {
                            int colIndex = c.getColumnIndex(colName);
                            strColVal = c.getString(colIndex);
                            colVal = strColVal;
                        }

                        //应用字段映射(自动兼容)
                        if (colVal != null && strColVal.startsWith(CACHE_LIST_TRANLATED_SUFFIX)) {
                            colVal = JsonUtils.json2list(strColVal.substring(CACHE_LIST_TRANLATED_SUFFIX.length()));
                        } else if (colVal != null && strColVal.startsWith(CACHE_MAP_TRANLATED_SUFFIX)) {
                            colVal = JsonUtils.json2map(strColVal.substring(CACHE_MAP_TRANLATED_SUFFIX.length()));
                        }
                        item.put(formDbField(colName), colVal);
                    }

                    result.add(item);
                }
            } catch (Exception e) {
                Logger.w(this.getClass(), "catch Exception : " + e.getMessage());
            } finally {
                PlutoSqliteInstrumentation.cursorClose(c);
            }
        }
        // Any decryption failure sets expire to the current second for all list requests of the
        // API, so they are treated as expired on the next check.
        if (isFailed == true) {
            updateExpireforList(0, api);
            Logger.d(getClass(), "解密失败，设置缓存过期时间");
        }
    }

    /**
     * 获取清单API请求的缓存记录内容（基于key查询，返回第一行缓存表对应的字典）。
     *
     * @param key 键值
     * @param api API对象
     * @return
     */
    public Map<String, Object> dataForListRequest(final String key, Api api) {
        // Returns the first cached row whose _key matches, with no entity or member filter. It
        // returns null when the table does not exist or nothing matches.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            if (existCacheTable(api)) {
                String cacheTable = tableNameForApi(api);
                String sql = String.format("select * from %1$s where _key=?", cacheTable);
                List<Map<String, Object>> v = new ArrayList<Map<String, Object>>();
                querySqlToList(v, sql, new String[]{key}, api);
                return v.isEmpty() ? null : v.get(0);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
        return null;
    }

    /**
     * 删除指定分类的缓存数据，含清单API请求与详情请求缓存
     *
     * @param api
     */
    public void dictExpire(Api api) {
        // The two deletes take the lock separately, so other work can run between them.
        deleteDetailCache(api);
        deleteListCache(api);
    }

    /**
     * 删除指定key们的清单请求缓存数据
     *
     * @param keys    字段值，sql参数
     * @param request API请求KEY
     * @param api     API对象
     */
    public void deleteListCache(String keys, String request, Api api) {
        // keys is pasted into an IN list and must already be SQL literals, for example "'a','b'".
        // Link rows are removed first because their subquery still needs the cached rows.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        Log.d("dbInsertPer", "deleteListCache  mSyncLock.lock();");
        try {
            if (existCacheTable(api)) {
                String table = tableNameForApi(api);
                String sql = String.format("delete from cp_list_requestd_det where request_seq=(select req from cp_list_request_mstr where request=?) and cache_seq in ( select _cache_seq from %1$s where _entity_id=%2$d and _key in (%3$s) )", table, mEntityId, keys);
                getDb(api).execSQL(sql, new Object[]{request});
                Log.d("dbInsertPer", "deleteListCache  cp_list_requestd_det");
                sql = String.format("delete from %1$s where _entity_id=%2$d and _key in (%3$s) ", table, mEntityId, keys);
                getDb(api).execSQL(sql);
                Log.d("dbInsertPer", "deleteListCache  delete from %1$s");
            }
            return;
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
            Log.d("dbInsertPer", "deleteListCache  end ");
        }
    }

    /**
     * 删除特定请求条件的清单请求缓存。
     *
     * @param request API请求KEY
     */
    public void deleteListCacheWithRequest(String request) {
        deleteListCacheWithRequest(request, null);
    }

    /**
     * 删除特定请求条件的清单请求缓存。
     *
     * @param request API请求KEY
     * @param api     API对象
     */
    public void deleteListCacheWithRequest(String request, Api api) {
        doDeleteListCacheWithRequest(request, api);
    }

    // Takes no lock itself. Called from updateListCache it runs under that method's lock, but
    // through the public wrappers it runs without one. Links are deleted before headers because
    // the link delete selects req from the headers.
    private void doDeleteListCacheWithRequest(String request, Api api) {
        String sql = String.format("delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where request=? and _member_id=%1$s)", this.memberId());
        getDb(api).execSQL(sql, new Object[]{request});
        String sql2 = String.format("delete from cp_list_request_mstr where request=? and _member_id=%1$s", this.memberId());
        getDb(api).execSQL(sql2, new Object[]{request});
    }

    /**
     * 删除清单API缓存数据；含跟词缓存数据。
     *
     * @param api
     */
    public void deleteListCache(Api api) {
        deleteListCache(api, true);
    }

    /**
     * 删除清单API缓存数据；含跟词缓存数据。
     *
     * @param api
     * @param updateList 为true时缓存表无记录则删除该表
     */
    private void deleteListCache(Api api, boolean updateList) {
        // Deletes links, then headers, then this entity's cached rows. The table is dropped only
        // when no rows of any entity remain.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            //删除跟词详情
            String sql = String.format("delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where entity_id=%1$d and api_ns=? and api_name=?)", mEntityId);
            getDb(api).execSQL(sql, new Object[]{api.ns, api.name});
            //删除请求
            String sql_mstr = String.format("delete from cp_list_request_mstr where entity_id=%1$d and api_ns=? and api_name=?", mEntityId);
            getDb(api).execSQL(sql_mstr, new Object[]{api.ns, api.name});
            //删除缓存表
            if (existCacheTable(api)) {
                String table = tableNameForApi(api);
                sql = String.format("delete from %1$s where _entity_id=%2$d ", table, mEntityId);
                getDb(api).execSQL(sql);
                if (updateList) {
                    //判断是否还有记录
                    sql = String.format("select count(*) from %1$s ", table);
                    Cursor cursor = getDb(api).rawQuery(sql, null);
                    if (cursor != null) {
                        // count(*) always yields exactly one row, so moveToFirst needs no check.
                        cursor.moveToFirst();
                        if (cursor.getInt(0) == 0) {
                            sql = String.format("drop table if exists %1$s ", table);
                            getDb(api).execSQL(sql);
                        }
                        PlutoSqliteInstrumentation.cursorClose(cursor);
                    }
                }
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 删除详情API请求缓存数据
     *
     * @param api
     */
    public void deleteDetailCache(Api api) {
        // Removes every member's detail rows for this entity and API.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            String sql = String.format("delete from cp_detail_cache where entity_id=%1$d and api_ns=? and api_name=?", mEntityId);
            getDb(api).execSQL(sql, new Object[]{api.ns, api.name});
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 删除指定字典没用到的缓存数据。
     *
     * @param api
     * @param dicEntityId
     */
    private void deleteUnUsedListCache(Api api, int dicEntityId) {
        // Deletes this entity's cached rows that no remaining request of the same entity and API
        // still links to. It is meant to run after the expired requests are gone, and it takes no
        // lock itself.
        if (existCacheTable(api)) {
            String table = tableNameForApi(api);
            String sql = String.format("delete from %1$s where _entity_id=%2$d and _cache_seq not in (select cache_seq from cp_list_requestd_det,cp_list_request_mstr where entity_id=%3$d and request_seq=cp_list_request_mstr.req and api_ns=? and api_name=?)", table, dicEntityId, dicEntityId);
            getDb(api).execSQL(sql, new Object[]{api.ns, api.name});

        }
    }

    /**
     * 删除已过期的临时缓存数据。在后台工作线程中调用。
     */
    public void deleteExpiredTempCache() {
        deleteExpiredTempCache(null);
    }

    /**
     * 删除已过期的临时缓存数据。在后台工作线程中调用。
     */
    public void deleteExpiredTempCache(Api api) {
        doDeleteExpiredTempCache(api);
    }

    // Uses a cutoff 30 days before now: a request whose expire is 31 days past is purged, while
    // one 29 days past is kept. Detail rows are purged with the same cutoff after the list loop.
    private void doDeleteExpiredTempCache(Api api) {
        Lock syncLock = getSyncLock(api);

        syncLock.lock();

        long time_calendar = System.currentTimeMillis() / 1000;
        try {
            try {
                //过期超过30天
                time_calendar -= 2592000L;

                String sql = "select req,entity_id, api_ns, api_name from cp_list_request_mstr where expire<" + time_calendar;
                Cursor cursor = getDb(api).rawQuery(sql, null);
                int req, dicEntityId;
                // One Api object is reused for every row. It inherits the caller's extendInfo so
                // deleteUnUsedListCache targets the same database that getDb(api) resolves.
                Api expiredApi = new Api();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        req = cursor.getInt(cursor.getColumnIndex("req"));
                        dicEntityId = cursor.getInt(cursor.getColumnIndex("entity_id"));
                        expiredApi.ns = cursor.getString(cursor.getColumnIndex("api_ns"));
                        expiredApi.name = cursor.getString(cursor.getColumnIndex("api_name"));
                        if (null != api && null != api.extendInfo) {
                            expiredApi.extendInfo = api.extendInfo;
                        }
                        //删除请求关联缓存内容
                        String sql_detail = String.format("delete from cp_list_requestd_det where request_seq=%1$d", req);
                        getDb(api).execSQL(sql_detail);

                        //删除请求
                        String sql_mstr = String.format("delete from cp_list_request_mstr where req=%1$d", req);
                        getDb(api).execSQL(sql_mstr);
                        deleteUnUsedListCache(expiredApi, dicEntityId);
                    }
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                    //删除详情缓存
                    sql = "delete from cp_detail_cache where expire<" + time_calendar;
                    getDb(api).execSQL(sql);
                }
            } catch (Exception e) {
                Logger.w(this.getClass(), e.getMessage() + "");
            }
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 删除默认数据库及新框架各数据库中已过期的临时缓存数据
     */
    public void deleteAllExpiredTempCache() {
        // Cleans the default database, then every custom database whose name starts with
        // NEW_DAO_PRE. The shared extendInfo map is overwritten for each name before a new Api is
        // built, and each pass takes that database's own lock.
        deleteExpiredTempCache();
        Set<String> extendDbs = DbManager.instance().getCustomDbInfo(NEW_DAO_PRE, false);
        if (null == extendDbs || extendDbs.isEmpty()) {
            return;
        }

        Map<String, Object> extendInfo = new HashMap<String, Object>();
        for (String dbName : extendDbs) {
            extendInfo.put("dbName", dbName);
            doDeleteExpiredTempCache(new Api("", "", false, extendInfo));
        }
    }

    /**
     * 根据API返回缓存表名称。
     *
     * @param api API
     * @return 缓存表名
     */
    public String tableNameForApi(Api api) {
        String table;

        // For example, ns "user", name "list" and languageSensitive with language "zh-CN" give
        // cache_user_list_zh_CN, so each language gets its own table.
        String lang = api.languageSensitive ? "_" + ClientResourceUtils.getMafAcceptLanguage().replaceAll("-", "_") : "";
        table = "cache_" + api.ns + "_" + api.name + lang;
        return table;
    }

    /**
     * 判断指定名称的缓存表是否存在。
     *
     * @param table 表名称
     * @return true存在，false不存在
     */
    public boolean existCacheTable(String table) {
        // Checks only the default database, unlike the Api overloads.
        return DbManager.instance().existTable(table);
    }

    /**
     * 判断指定API对应的缓存表是否存在。
     *
     * @param api API对象
     * @return true存在，false不存在
     */
    public boolean existCacheTable(Api api) {
        String table = tableNameForApi(api);
        return DbManager.instance().existTable(getDb(api), table);
    }

    /*
    判断指定API名称对应的表格是否存在。
    @api API对象。
    @tableName 待判断的表格名称
    @return true存在，false不存在。
    */
    public boolean existCacheTable(Api api, String tableName) {
        return DbManager.instance().existTable(getDb(api), tableName);
    }

    /**
     * 基于返回值，自动生成表结构；按字段猜测数据类型，不精准（如int可能为bool、double等）
     *
     * @param map 缓存内容
     * @return 字段映射表
     */
    public Map<String, String> guessDict(Map<String, Object> map) {
        // Integer maps to int and Double to double; everything else, including Long, Boolean, null
        // and serialised JSON, maps to varchar. Keys are converted to column form, so
        // {"user.age":3} gives {"user__age":"int"}.
        Map<String, String> fieldDict = new HashMap<String, String>();

        for (String key : map.keySet()) {
            Object val = map.get(key);

            if (val instanceof Integer) {
                fieldDict.put(toDbField(key), "int");
            } else if (val instanceof Double) {
                fieldDict.put(toDbField(key), "double");
            } else {
                fieldDict.put(toDbField(key), "varchar");
            }
        }

        return fieldDict;
    }

    /**
     * 基于查询条件和分页信息返回列表数据（不限定member_id）。
     *
     * @param condition 查询条件（where搜索值；如id=1，为空时查询全部）
     * @param api       API对象
     * @param page      页编号
     * @param pagesize  每页记录条数；为0时返回全部记录
     * @return 缓存内容列表
     */
    public List<Map<String, Object>> listResultWithCondition(String condition, Api api, int page, int pagesize) {
        return listResultWithCondition(condition, api, false, page, pagesize);
    }

    // An empty or null result counts as 0. Otherwise the text is parsed with Integer.parseInt.
    public int listResultCountWithCondition(String condition, Api api, boolean memberSpecified) {

        String result = listResultFieldWithCondition("count(*)", condition, api, memberSpecified);

        if (TextUtils.isEmpty(result)) {
            return 0;
        }

        return Integer.parseInt(result);
    }

    /**
     * 查询指定条件指定缓存列的第一个值
     *
     * @param field           查询的列名称
     * @param condition
     * @param api
     * @param memberSpecified 是否包含member
     * @return
     */
    public String listResultFieldWithCondition(String field, String condition, Api api, boolean memberSpecified) {
        // condition is raw SQL appended after the optional member filter, and an empty one becomes
        // 1=1. No lock is taken. On an empty result getString throws, and the catch returns "".
        String ret = "";
        try {
            if (StringUtils.isEmpty(condition)) {
                condition = " 1=1 ";
            }

            String rowCondition = "";
            if (memberSpecified) {
                // Member filtering also admits rows stored with member id '0'.
                rowCondition = String.format(" _member_id in ('%1$s','0') and ", this.memberId());
            }
            if (!existCacheTable(api)) {
                return ret;
            }
            String cacheTable = tableNameForApi(api);
            String sql = String.format("select %1$s from %2$s where %3$s %4$s ", toDbField(field), cacheTable, rowCondition, condition);
            Cursor c = getDb(api).rawQuery(sql, null);
            if (c != null) {
                c.moveToNext();
                ret = c.getString(0);
                PlutoSqliteInstrumentation.cursorClose(c);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        }
        return ret;
    }

    /**
     * 基于查询条件和分页信息返回列表数据。
     *
     * @param condition       查询条件（where搜索值；如id=1，为空时查询全部）
     * @param api             API对象
     * @param memberSpecified 是否限定member_id
     * @param page            页编号
     * @param pagesize        每页记录条数；为0时返回全部记录
     * @return 缓存内容列表
     */
    public List<Map<String, Object>> listResultWithCondition(String condition, Api api, boolean memberSpecified, int page, int pagesize) {
        // For example, page 1 with pagesize 10 gives limit 10 offset 10. A pagesize of 0 replaces
        // the query with one that has no limit.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        ArrayList<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
        try {
            if (StringUtils.isEmpty(condition)) {
                condition = " 1=1 ";
            }

            String rowCondition = "";
            if (memberSpecified) {
                rowCondition = String.format(" _member_id in ('%1$s','0') and ", this.memberId());
            }
            String sql;
            if (existCacheTable(api)) {
                String cacheTable = tableNameForApi(api);
                sql = String.format("select * from %1$s where %2$s %3$s limit %4$d offset %5$d ", cacheTable, rowCondition, condition, pagesize, page * pagesize);

                if (pagesize == 0) {
                    sql = String.format("select * from %1$s where  %2$s %3$s", cacheTable, rowCondition, condition);
                }
                querySqlToList(ret, sql, api);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }

        return ret;
    }

    /**
     * 返回当前用户标识。
     *
     * @return 当前帐号标识
     */
    private String memberId() {
        return MemberWrapper.instance().getId();
    }

    /**
     * 设置指定API请求为过期，下次调用重新加载。
     *
     * @param api
     */
    public void setExpireForApi(Api api) {
        // An expire of 0 is never later than the current time, so every list and detail entry of
        // the API reads as expired, for all members.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            Object[] bindArgs = new Object[] {
                    api.ns, api.name
            };

            getDb(api).execSQL("update cp_list_request_mstr set expire=0 where api_ns=? and api_name=?", bindArgs);
            getDb(api).execSQL("update cp_detail_cache set expire=0 where api_ns=? and api_name=?", bindArgs);
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 删除特定svc请求的缓存数据。详情与清单数据均删，包含过期及有效数据。
     *
     * @param apiNs API namespace
     */
    public void deleteCacheForApiNs(String apiNs) {
        deleteCacheForApiNs(apiNs, null);
    }

    public void deleteCacheForApiNs(String apiNs, Api api) {
        doDeleteCacheForApiNs(apiNs, api);
    }

    // Link rows go first because their delete selects req from cp_list_request_mstr, which the
    // second step removes.
    private void doDeleteCacheForApiNs(String apiNs, Api api) {
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            deleteCacheForApiNs("cp_list_requestd_det", apiNs, api);
            deleteCacheForApiNs("cp_list_request_mstr", apiNs, api);
            deleteCacheForApiNs("cp_detail_cache", apiNs, api);
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    // The default statement covers cp_list_request_mstr. The link table and the detail table,
    // whose member column is named differently, get their own statements.
    private void deleteCacheForApiNs(String table, String apiNs, Api api) {
        String sql = "delete from " + table + " where api_ns=? and _member_id=" + this.memberId();
        if ("cp_list_requestd_det".equals(table)) {
            sql = "delete from cp_list_requestd_det where request_seq in (select req from cp_list_request_mstr where api_ns=? and _member_id=" + this.memberId() + ")";
        } else if ("cp_detail_cache".equals(table)) {
            sql = "delete from cp_detail_cache where api_ns=? and member_id='" + this.memberId() + "'";
        }
        getDb(api).execSQL(sql, new Object[]{apiNs});
    }

    /**
     * 指定KEY的API缓存更新通知。
     *
     * @param api
     * @param param JSON {param:data}
     */
    public void addInformWithApiNs(Api api, String param) {
        // Updates the param when a row for the ns and name exists and inserts one otherwise. The
        // lookup ignores entity_id, and the insert leaves it at its default.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            String sql = "select count(*) from cp_inform where api_ns=? and api_name=?";
            Cursor cursor = getDb(api).rawQuery(sql, new String[]{api.ns, api.name});
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    // 匹配
                    Object[] bindArgs = new Object[] {
                            param, api.ns, api.name
                    };
                    getDb(api).execSQL("update cp_inform set param=? where api_ns=? and api_name=?", bindArgs);

                } else {
                    Object[] bindArgs = new Object[] {
                            api.ns, api.name, param
                    };
                    getDb(api).execSQL("insert into cp_inform(api_ns,api_name,param) values(?,?,?)", bindArgs);
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 删除指定API的数据通知。
     *
     * @param api
     */
    public void deleteInformWithApiNs(Api api) {
        // Removes the notice for the API's ns and name across all entity ids.
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        try {
            Object[] bindArgs = new Object[] {
                    api.ns, api.name
            };

            getDb(api).execSQL("delete from cp_inform where api_ns=? and api_name=?", bindArgs);
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
    }

    /**
     * 返回全部通知内容。
     *
     * @return List<Map<String, Object>> api_ns,api_name,api_param
     */
    public List<Map<String, Object>> informList() {
        return informList((Api) null);
    }

    /**
     * 返回全部通知内容。
     *
     * @param api
     * @return List<Map<String, Object>> api_ns,api_name,api_param
     */
    public List<Map<String, Object>> informList(Api api) {
        return doInformList(api);
    }

    // Returns every stored notice regardless of entity. The param column is exposed under the key
    // api_param.
    private List<Map<String, Object>> doInformList(Api api) {
        Lock syncLock = getSyncLock(api);
        syncLock.lock();
        List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
        try {
            String sql = "select * from cp_inform ";
            Cursor cursor = getDb(api).rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Map<String, Object> dict = new HashMap<String, Object>();
                        dict.put("api_ns", cursor.getString(cursor.getColumnIndex("api_ns")));
                        dict.put("api_name", cursor.getString(cursor.getColumnIndex("api_name")));
                        dict.put("api_param", cursor.getString(cursor.getColumnIndex("param")));
                        ret.add(dict);
                    } while (cursor.moveToNext());
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
        } catch (Exception e) {
            Logger.w(this.getClass(), e.getMessage() + "");
        } finally {
            syncLock.unlock();
        }
        return ret;
    }

    /**
     * 将字段名转换为数据表字段。
     *
     * @param field 字段名称
     * @return 表字段名
     */
    private String toDbField(String field) {
        // For example, "user.name" becomes "user__name". formDbField reverses this, so a field
        // that already contained "__" comes back with a dot.
        return field.replace(".", "__");
    }

    /**
     * 将数据表字段转变为字段名。
     *
     * @param field 表字段名
     * @return 字段名称
     */
    private String formDbField(String field) {
        return field.replace("__", ".");

    }

    /**
     * 修改表列字段类型
     *
     * @param tableName
     * @param field
     * @param flddict
     * @param type
     * @param api
     */
    private void alterEncryptColumn(String tableName, String field, Map<String, String> flddict, String type, Api api) {
        // Returns without SQL when flddict is null or empty, or when the type is already varchar.
        // Otherwise only fields listed in flddict get the alter statement.
        if (flddict == null || flddict.isEmpty() || "varchar".equals(type)) {
            return;
        }
        if (flddict.containsKey(field)) {
            String sql = "alter table " + tableName + " alter column " + toDbField(field) + " varchar not null";
            getDb(api).execSQL(sql);
        }

    }

    /**
     * 将列表转换为以元素为键和值的映射。
     *
     * @param flddic 字段列表
     * @return 字段映射，列表为null时返回null
     */
    private Map<String, String> list2Map(List<String> flddic) {
        // Duplicate entries collapse into one. A null list stays null, which every caller treats
        // as no encrypted fields.
        if (null != flddic) {
            Map<String, String> flddict = new HashMap<String, String>();
            for (String f : flddic) {
                flddict.put(f, f);
            }
            return flddict;
        }
        return null;
    }

    // Runs select * only to read the column order from the cursor. It returns null when no cursor
    // is produced.
    private String[] getColumnNames(String tableName, Api api) {
        String sql = "select * from " + tableName;
        Cursor c = getDb(api).rawQuery(sql, null);
        if (c != null) {
            String[] names = c.getColumnNames();
            PlutoSqliteInstrumentation.cursorClose(c);
            return names;
        }

        return null;
    }


}
