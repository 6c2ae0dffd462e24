/*
 * Stores server responses in a local SQLite cache and reads them back, passing every database call
 * through one ICacheImp. saveDataToCache checks the info map, deletes any listed keys, then sends
 * the body to updateListCache or updateDetailCache according to cache_mode. In increment mode it
 * may then refresh the tick and expire of the list master row. List mode writes each row into the
 * caller's business table, keeps one master row per request, lastSeq, page, member and api in
 * cp_list_request_mstr, and links each cached row to that master in cp_list_requestd_det with its
 * list order. Detail mode replaces a single JSON row in cp_detail_cache, and the other public
 * methods forward lookups, expiry checks and deletes to ICacheImp.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.frame.smtDao.DaoUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 专门处理业务相关的缓存操作
 */
public final class BusinessCache {
    private static final String TAG = "BusinessCache";

    /**
     * Every query and statement in this class goes through cacheImp.getDb(), so all methods of one
     * instance share that database and its transaction state.
     */
    private final ICacheImp cacheImp;

    public BusinessCache(Context context, String database) {
        // Builds the single ICacheImp that every method of this instance delegates to, bound to
        // the given database name.
        cacheImp = new ICacheImp(context, database);
    }

    /**
     * 将服务端的数据存入缓存表
     *
     * @param tableName  表名
     * @param body       包含数据列表，或者数据详情的Map结构
     * @param global     全局变量
     * @param info       此次请求的辅助信息
     * @param columnDict 字段类型字典,Map<columnName,columnType>格式字段
     * @return 存储是否成功
     */
    public boolean saveDataToCache(String tableName,
                                   List<Map<String, Object>> body,
                                   Map<String, Object> global,
                                   Map<String, Object> info,
                                   Map<String, String> columnDict) {

        // request, member_id, tick and cache_mode all come from info, so a null info returns false
        // before anything is deleted or written.
        if (info == null) {
            Logger.w(TAG, "saveDataToCache : info is null");
            return false;
        }

        String want_delete_keys = null;
        // Optional; toString means any value type is accepted, and a missing entry skips the key
        // deletion below.
        if (info.get("want_delete_keys")!=null) {
            want_delete_keys = info.get("want_delete_keys").toString();
        }

        String request;
        if (info.get("request") != null) {
            request = info.get("request").toString();
        } else {
            Logger.w(TAG, "saveDataToCache : REQUEST is null");
            return false;
        }
        int memberId; // --_member_id

        Object oValueMId = info.get("member_id");  // -- _member_id
        // member_id must be a boxed Integer: a Long such as 5L or a String "5" fails the
        // instanceof check, so the save returns false with nothing written.
        if (oValueMId != null && oValueMId instanceof Integer) {
            memberId = (Integer) info.get("member_id"); // -- _member_id
        } else {
            Logger.w(TAG, "saveDataToCache : MEMBER_ID is null");
            return false;
        }

        int entityId = 0;
        Object oValuEntityId = info.get("entity_id");
        // entity_id is optional; a missing or non-Integer value leaves 0, which is then stored
        // with every row.
        if (oValuEntityId != null && oValuEntityId instanceof Integer) {
            entityId = (Integer) info.get("entity_id");
        }
        Object oValue = info.get("tick");
        long tick;
        // tick must be a boxed Long here, so an Integer 100 is rejected, even though the list and
        // detail paths later parse tick again from its string form.
        if (oValue != null && oValue instanceof Long) {
            tick = (Long) info.get("tick");
        } else {
            Logger.w(TAG, "saveDataToCache : tick is null");
            return false;
        }

        // name and ns default to "" so they can always be bound as SQL arguments and matched
        // against the stored api_name and api_ns.
        String apiName = info.get("name") == null ? "" : info.get("name").toString();
        String apiNs = info.get("ns") == null ? "" : info.get("ns").toString();
        boolean b = false;

        //删除缓存列表
        if (want_delete_keys != null && !DaoUtils.isBusinessEmpty(want_delete_keys)) {
            // Deletion runs before cache_mode is checked, so the listed keys are removed even when
            // cache_mode is missing and the method then returns false.
            this.deleteListCache(want_delete_keys, request, tableName, entityId, apiName, apiNs);
        }

        Object oValCacheMode = info.get("cache_mode");
        String cacheMode;
        if (oValCacheMode != null) {
            cacheMode = oValCacheMode.toString();//data:list_mode,detail_mode
        } else {
            Logger.w(TAG, "saveDataToCache : cacheMode is null");
            return false;
        }

        // Any cache_mode other than these two leaves b false and writes no data, but the
        // increment-mode tick and expire updates below still run.
        if (TextUtils.equals(cacheMode, "list_mode")) {//列表缓存
            b = updateListCache(tableName, request, body, global, info, entityId, memberId, columnDict);
        } else if (TextUtils.equals(cacheMode, "detail_mode")) {//详情缓存
            b = updateDetailCache(request, body, info, entityId, memberId);
        }

        boolean incrementMode = false;
        if (info.get("incrementMode") != null) { // -- 增量模式标记
            // The value must be a Boolean; it is cast directly, not parsed.
            incrementMode = (Boolean) info.get("incrementMode");
        }

        // In increment mode updateListCache stores a newly inserted master row with tick 0 and
        // leaves an existing one unchanged, so these two calls are the only place that moves its
        // tick and expire forward.
        if (incrementMode) {//如果是增量模式，需要更新tick，expire
            boolean shouldUpdateTick = false; // -- 是否更新Tick
            if (info.get("should_update_tick") != null) {
                shouldUpdateTick = (Boolean) info.get("should_update_tick");
            }
            if (shouldUpdateTick) {
                // do update tick
                this.cacheImp.doUpdateTickForListRequest(tick, request, memberId, apiName, apiNs);
            }
            boolean shouldUpdateExpire = false; // -- 是否更新Expire
            if (info.get("should_update_expire") != null) {
                shouldUpdateExpire = (Boolean) info.get("should_update_expire");
            }
            if (shouldUpdateExpire) {
                // The raw expire value is passed here, while updateListCache and updateDetailCache
                // store the absolute time from expireTime(expire).
                int expire = (int) info.get("expire");
                this.cacheImp.updateMstrExpire(request, expire, apiName, apiNs);
            }
        }
        // Reports only the list or detail write; the results of the tick and expire updates are
        // not included.
        return b;
    }

    /**
     * 更新详情缓存
     *
     * @param request   请求服务名
     * @param body      请求得到的数据
     * @param info      请求附带的辅助信息
     * @param entityId  entityId
     * @param memberId  memberId
     * @return 更新是否成功
     */
    private boolean updateDetailCache(String request,
                             List<Map<String, Object>> body,
                             Map<String, Object> info,
                             int entityId,
                             int memberId) {
        // Any exception, from JSON conversion or from SQL, is logged and turns into a false
        // result.
        try {
            // With a null or empty body these defaults still write a row keyed "0" with empty
            // data.
            String key = "0";
            String data = "";
            if (body != null && body.size() > 0) {//根据详情请求，body只会有一条数据
                Map<String, Object> row0 = body.get(0);
                data = JsonUtils.map2jsonStr(row0);
                key = MapHelper.getStringValueByKey(info, "keyField", "");
                // keyField names a field of the first row: keyField "id" with row {"id": 42} gives
                // key "42"; an empty keyField or a missing value gives "0".
                key = TextUtils.isEmpty(key) ? "0" : (row0.get(key) == null ? "0" : row0.get(key).toString());
            }

            String apiNs = info.get("ns") == null ? "" : info.get("ns").toString();
            String apiName = info.get("name") == null ? "" : info.get("name").toString();

            Object oValeExpire = info.get("expire");
            long expire;

            if(oValeExpire != null){
                // Parsed from the string form, so "3600" and 3600 both give 3600; text that cannot
                // be parsed gives 0.
                expire = StringUtils.parseStringToLong(oValeExpire.toString(),0); //-- 过期时间字段
            }else{ // 没有过期字段时，需要将过期时间置为0
                expire = 0;
            }
            // Becomes an absolute time in seconds: expire 3600 at epoch second T gives T+3600, and
            // a missing expire gives T, which is already due.
            expire = expireTime(expire);

            Object oValueTick = info.get("tick");
            long tick;
            if(oValueTick != null){
                tick = StringUtils.parseStringToLong(oValueTick.toString(), 0L);
            }else{
                tick = 0;
            }
            // The bind array must follow this column order exactly; replace into overwrites a row
            // that clashes on a unique constraint instead of failing.
            String insertSql = "replace into cp_detail_cache (request,entity_id,member_id,api_ns,api_name,key,data,expire,tick) values(?,?,?,?,?,?,?,?,?)";
            Object[] binds = new Object[]{
                    request,
                    entityId,
                    memberId,
                    apiNs,
                    apiName,
                    key,
                    data,
                    expire,
                    tick
            };
            this.cacheImp.getDb().execSQL(insertSql, binds);//replace into是直接覆盖原来有的数据
            return true;
        }catch (Exception e){
            Logger.w(getClass(), "" + e.getMessage());
        }
        return false;
    }

    /**
     * 更新列表缓存
     *
     * @param dataTable    数据表名
     * @param request      请求服务名
     * @param rows         请求得到的list
     * @param globalParam  全局变量
     * @param param        请求附带的辅助信息
     * @param entityId     entityIdentifier
     * @param memberId     memeberIdentifier
     * @param columnDict   column字典（保存表的时候需要）
     * @return 更新是否成功
     */
    private boolean updateListCache(String dataTable, String request,
                                    List<Map<String, Object>> rows,
                                    Map<String, Object> globalParam,
                                    Map<String, Object> param,
                                    int entityId,
                                    int memberId,
                                    Map<String, String> columnDict){
        //数据检查
        if (request == null || globalParam == null) {
            // Only request and globalParam are checked; param is read below without a null check.
            Logger.w(TAG, "updateListCache : param can not be null");
            return false;
        }
        Logger.i(TAG,"begin-1/15-----updateListCache ");
        // expire, tick, page and pageSize are parsed from their string forms, with defaults 0, 0,
        // 0 and 100 when missing or unparsable.
        Object oValue = param.get("expire");
        long expire; //-- 过期时间字段
        if(oValue != null){
            expire = StringUtils.parseStringToLong(oValue.toString(), 0);
        }else{
            expire = 0;
        }
        oValue = param.get("tick");
        long tick;
        if(oValue != null){
            tick = StringUtils.parseStringToLong(oValue.toString(), 0L);
        }else{
            tick = 0L;
        }
        oValue = param.get("page");
        int page = 0; // -- 页号索引
        if(oValue != null){
            page = StringUtils.parseStringToInt(oValue.toString(), 0);
        }
        oValue = param.get("pageSize");
        int pageSize = 100; // -- 页面大小
        if(oValue != null){
            pageSize = StringUtils.parseStringToInt(oValue.toString(), 100);
        }
        String lastSeq = param.get("lastSeq")==null?"":param.get("lastSeq").toString(); // -- 最后序列号
        oValue = param.get("incrementMode");
        boolean incrementMode = false; // -- 增量模式标记
        if(oValue != null){
            incrementMode = (Boolean)param.get("incrementMode");
        }

        String apiNs = (param.get("ns") == null ? "" : param.get("ns").toString());
        String apiName = param.get("name")==null?"":param.get("name").toString();

        // Increment mode always addresses the master row with lastSeq "" and page 0, so every
        // increment of a request, member and api adds to one list instead of opening new pages.
        if (incrementMode) {
            lastSeq = "";
            page = 0;
        }
        // 从rows 里面提取出key 与 orderby 字段场景缓存表索引，以提高查找的效率
        Logger.i(TAG,"begin-2/15-----updateListCache  incrementMode"+ incrementMode);
        // keyField drives the per-row update-or-insert lookup; sortField only decides the
        // _last_seq value written into global.
        String keyField = MapHelper.getStringValueByKey(param,"keyField","");
        String orderByField = MapHelper.getStringValueByKey(param,"sortField","");
        String lastCacheSeq = "";
        // lastCacheSeq is the sort-field value of the last row, or "0" if that row lacks the
        // field. It stays "" when no sort field is set or rows is null or empty.
        if(!StringUtils.isEmpty(orderByField) && rows != null && rows.size() != 0){
            // With sortField "seq" and a last row {"seq": 57} this gives "57"; "0" if that row
            // lacks the field.
            lastCacheSeq = MapHelper.getStringValueByKey(rows.get(rows.size() - 1), orderByField, "0");
        }
        // Changes the caller's globalParam map, which then goes into the JSON stored on the master
        // row.
        globalParam.put("_last_seq", lastCacheSeq); // put最后的序号
        String global = null;
        try {
            // If serialization fails, global stays null and null is written to the master row's
            // global column.
            global = JsonUtils.map2jsonStr(globalParam);
        }catch (IOException e){
            Logger.w(getClass(), "updateListCache IOException：" + e.getMessage());
        }
        long listSeq = 0;

        //由于增加了关键词索引，在遍历Rows时，在同一个sql语句里可能发生no such table或者 no such column的错误
        Logger.i(TAG,"begin-3/15-----updateListCache  begin mSyncLock.lock()");
        Logger.i(TAG,"begin-4/15-----updateListCache  end mSyncLock.lock()");
        // Absolute expiry in seconds, computed once and used for both the update and the insert of
        // the master row.
        long validExpire = expireTime(expire);
        // First list_order of this page: page 2 with pageSize 20 gives 40, so the rows of that
        // page are linked as orders 40, 41, 42 and so on.
        long num = pageSize * page;

        // Becomes false right after beginTransaction and true again after each batch's
        // endTransaction; the finally block relies on it to close a transaction left open.
        boolean inTx = true; // true 表示当前没有开启事务，需要先 beginTransaction
        try {
            // A full load that starts at page 0 first drops the cached data of this request,
            // member and api, so rows from an earlier, longer list do not survive.
            if (!incrementMode && page == 0) {
                cacheImp.deleteCacheData(request, memberId, apiName, apiNs);
            }

            SQLiteStatement detailStmt = null,linkStmt = null;
            HashMap<String, SQLiteStatement> stmtSelectMap = null;

            // page and memberId are concatenated as integers; the four string values are bound
            // through selectReqArgs.
            String selectReqSql = "select req from cp_list_request_mstr" +
                 " where request=?" +
                " and last_seq=?" +
                " and page=" + page + "" +
                " and _member_id=" + memberId + "" +
                " and api_name=?" +
                " and api_ns=?";
            String[] selectReqArgs = new String[]{request, lastSeq, apiName, apiNs};
            Cursor cursor = cacheImp.getDb().rawQuery(selectReqSql, selectReqArgs);
            Logger.i(TAG,"begin-5/15-----updateListCache  cp_list_request_mstr");
            // The req id of the master row; it stays 0 if the cursor is null, and links are then
            // written against 0.
            int requestSeq = 0;
            if (cursor != null) {
                // The master row exists: outside increment mode its expire, tick and global are
                // refreshed and its links removed so the page is relinked in the new order; in
                // increment mode the old links are kept and new ones are added.
                if (cursor.moveToFirst()) {
                    int requestIndex = cursor.getColumnIndex("req");
                    requestSeq = cursor.getInt(requestIndex);
                    if (!incrementMode) { // 非增量时，需要更新，因为至少有global和Tick不同了。
                        String updateReqSql = "update cp_list_request_mstr set expire=?,tick=?,global=? where request=? and last_seq=? and page=? and _member_id=? and api_name=? and api_ns=?";
                        Object[] binds = new Object[]{validExpire, tick, global, request, lastSeq, page, memberId, apiName, apiNs};
                        this.cacheImp.getDb().execSQL(updateReqSql, binds);
                        String deleteDetailSql = "delete from cp_list_requestd_det where request_seq=" + requestSeq;
                        this.cacheImp.getDb().execSQL(deleteDetailSql);
                    }
                    Logger.i(TAG,"begin-6/15-----updateListCache  !incrementMode");
                } else {
                    if (incrementMode) {
                        // A master row first created in increment mode is stored with tick 0;
                        // saveDataToCache sets the real tick afterwards when should_update_tick is
                        // true.
                        tick = 0L;
                    }
                    String insertReqSql = "insert into cp_list_request_mstr (request,last_seq,page,entity_id,api_ns,api_name,expire,tick,global,_member_id) values(?,?,?,?,?,?,?,?,?,?)";
                    Object[] binds = new Object[]{request, lastSeq, page, entityId, apiNs, apiName, validExpire, tick, global, memberId};
                    this.cacheImp.getDb().execSQL(insertReqSql, binds);
                    selectReqSql = "select req from cp_list_request_mstr" +
                         " where request=?" +
                        " and last_seq=?" +
                        " and page=" + page + "" +
                        " and _member_id=" + memberId + "" +
                        " and api_name=?" +
                        " and api_ns=?";
                    // Runs the same lookup again after the insert to read the req id assigned to
                    // the new master row.
                    Cursor reqCursor = cacheImp.getDb().rawQuery(selectReqSql, selectReqArgs);
                    if (reqCursor != null) {
                        requestSeq = reqCursor.moveToFirst() ? reqCursor.getInt(reqCursor.getColumnIndex("req")) : 0;
                        PlutoSqliteInstrumentation.cursorClose(reqCursor);
                    }
                    Logger.i(TAG,"begin-7/15-----updateListCache  incrementMode");
                }
                PlutoSqliteInstrumentation.cursorClose(cursor);
            }
            Logger.i(TAG,"begin-8/15-----updateListCache  end mSyncLock.lock()");

            // An empty or null rows list writes no business rows or links, but the master row has
            // already been stored, and the method still returns true.
            if (rows != null && rows.size() > 0) {
                String linkSql = "insert or replace into cp_list_requestd_det (request_seq,cache_seq,list_order) values(?,?,?)";
                linkStmt = cacheImp.getDb().compileStatement(linkSql);

                long total = rows.size(); //内存中真正的 total 与写数据库的数量 total不同
                stmtSelectMap = new HashMap<>();
                long i = num; //写数据库的当前位置游标
                listSeq = i;
                Map<String, Object> row = null;
                long cacheSeq = 0;
                // The union of every row's fields: in increment mode rows can carry different
                // fields, and the table columns and the single insert statement must cover all of
                // them.
                Map<String, Object> fullRow = new HashMap<>(); //此处fullRow 真实数据完整的字段对应，而不是增量稀疏矩阵中的数据。
                // Later rows overwrite earlier values for the same key; only the set of keys
                // matters when the SQL is built.
                for(int j = 0; j < total; j++){
                    fullRow.putAll(rows.get(j));
                }
                fullRow.put("_encrypt", 0); // 客户端方的解密标记位
                long size = total;
                String keyFieldValue = "";
                SQLiteStatement stmtSelect = null;
                List<String> tableColumns = null;
                for (i = 0; i < size; i++) {
                    // A transaction opens at the first row and again at the first row after each
                    // batch commit.
                    if (inTx) {
                        Log.i(TAG,"begin-9/15-----updateListCache  cacheImp.getDb().beginTransaction();");
                        cacheImp.getDb().beginTransaction();
                        inTx = false;
                    }
                    row = rows.get((int) i);
                    // The caller's row maps are changed in place: they gain _encrypt here and the
                    // synthetic fields below.
                    row.put("_encrypt", 0); // 客户端方的解密标记位
                    // The first row only: the synthetic fields are added to fullRow so the table
                    // check and the insert SQL include them, then the table, key index and column
                    // list are prepared and the insert statement is compiled once for the whole
                    // loop.
                    if (i == 0) { //每次请求只检查一次表10-1/15
                        fullRow.put("_entity_id", entityId); // 附加字段
                        fullRow.put("_member_id", memberId); // 列表缓存需要
                        // keyFieldValue is still "" at this point; only the presence of the _key
                        // column matters for fullRow.
                        fullRow.put("_key", keyFieldValue);// 为相应业务字段值
                        fullRow.put("_tick", tick); // 列表缓存需要
                        //检查表 10-1/15
                        checkTableFieldForApi(dataTable, fullRow, columnDict);
                        //为每个业务检查 _key _extra 是否被建了索引，如果没有建索引将其建立索引 10-1/15
                        cacheImp.checkKeyFieldIndex(dataTable, keyField, apiNs, apiName, entityId);
                        tableColumns = cacheImp.getTableColumns(dataTable);
                        Logger.i(TAG,"begin-10-1/15-----updateListCache  检查缓存表及key字段 ");
                        String detailSql = getCacheDaoDetailSql(fullRow, dataTable);
                        detailStmt = cacheImp.getDb().compileStatement(detailSql);
                        Logger.i(TAG,"begin-10-2/15----- detailSql detailStmt ok ");
                    }
                    if (!StringUtils.isEmpty(keyField)) {
                        keyFieldValue = row.get(keyField).toString();
                        // keyField is fixed for the whole call, so the map holds at most one
                        // compiled count statement, reused for every row.
                        stmtSelect = stmtSelectMap.get(keyField);
                        if (stmtSelect == null) {
                            String sqlSelectByKey = String.format("select count(*) from %1$s " + "where _entity_id=? and " + keyField + "=? and _member_id=? ", dataTable);
                            stmtSelect = cacheImp.getDb().compileStatement(sqlSelectByKey);
                            stmtSelectMap.put(keyField, stmtSelect);
                        }
                    } else {
                        stmtSelect = null;
                    }
                    // Every row carries the entity, member, key value and tick; _key is "" when no
                    // keyField is set.
                    row.put("_entity_id", entityId); // 列表缓存需要 扩展侧
                    row.put("_member_id", memberId); // 列表缓存需要
                    row.put("_key", keyFieldValue);// 为相应业务字段值
                    row.put("_tick", tick); // 列表缓存需要

                    // Returns the row's _cache_seq, either of the updated existing row or of the
                    // new insert, or -1 on failure.
                    cacheSeq = updateListCacheRowOpt(detailStmt, dataTable, stmtSelect, keyField, row, entityId, memberId, columnDict, tableColumns, fullRow);
                    if (i % 1100 == 0 && i != 0) {
                        Logger.i(TAG,"begin-11/15-----updateListCache  " + 1100 + " updateListCacheRow stmt");
                    }
                    // Links the master row to the cached row at position listSeq.
                    linkStmt.bindLong(1, requestSeq);
                    linkStmt.bindLong(2, cacheSeq);
                    linkStmt.bindLong(3, listSeq);
                    // listSeq only advances on a successful insert, so a failed link leaves no gap
                    // in list_order.
                    if (linkStmt.executeInsert() != -1) {
                        listSeq++;

                    }
                    // Commits every 1100 rows and at the last row: for total 2500 it commits after
                    // i=1100, i=2200 and i=2499, so the first batch holds 1101 rows.
                    if (i != 0 && i % 1100 == 0 || i == total - 1) {
                        Logger.i(TAG,"----------begin -11/15--------cacheImp.getDb().setTransactionSuccessful();------i--" + i + " total " + total);
                        cacheImp.getDb().setTransactionSuccessful();
                        Logger.i(TAG,"begin-12/15-----updateListCache  " + 1100 + " insert into cp_list_requestd_det stmt");
                        try{
                            cacheImp.getDb().endTransaction();
                            inTx = true;
                            Logger.i(TAG,"begin-13/15-----updateListCache  cacheImp.getDb().endTransaction() i="+i+" total "+total);
                        }catch (Exception e){
                            // If endTransaction throws, inTx stays false, so no new transaction is
                            // begun and the finally block ends the open one.
                            LogHandler.w(getClass().getSimpleName(), "getDb().endTransaction() error 不影响使用" + e.getMessage());
                        }

                    }
                }
                // detailStmt is non-null here because rows is non-empty and the first iteration
                // compiled it.
                detailStmt.close();
                linkStmt.close();
                if (stmtSelectMap != null && stmtSelectMap.size() > 0) {
                    Logger.i(TAG,"begin-13-1/15-----updateListCache  stmtSelectMap size " + stmtSelectMap.size());
                    for (String kv : stmtSelectMap.keySet()) {
                        if (stmtSelectMap.get(kv) != null) {
                            stmtSelectMap.get(kv).close();
                        }
                    }
                    stmtSelectMap.clear();
                }
            }

        }catch (Exception ex) {
            // Exceptions are logged and swallowed, so the method still returns true below.
            Logger.w(getClass(), "updateListCache：" + ex.getMessage());
        }finally{
            // A transaction left open by an exception mid-batch is marked successful before it is
            // ended, so the rows written before the exception are committed.
            if (!inTx) {
                cacheImp.getDb().setTransactionSuccessful();
                Log.i(TAG,"last  14-1/15 cacheImp.getDb().setTransactionSuccessful()");
                try{
                    cacheImp.getDb().endTransaction();
                    Logger.i(TAG,"last 14-2/15 cacheImp.getDb().endTransaction();");
                }catch (Exception e){
                    LogHandler.w(getClass().getSimpleName(), "getDb().endTransaction() error 不影响使用" + e.getMessage());
                }
            }
            Logger.i(TAG,"begin-15/15-----updateListCache  mSyncLock.unlock()");
        }
        // Returns true on every path past the argument check, including after a swallowed
        // exception.
        return true;
    }

    /**
     * 通过rows获得插入详情表的sql，sql在循环体外生成，避免每次都生成sql
     * @param fullRow       实际数据行
     * @param tableName     表名
     * @return 返回插入数据用的sql
     */
    private String getCacheDaoDetailSql(Map<String, Object> fullRow,String tableName) {
        // Builds one insert with a placeholder per key of fullRow, in keySet order: keys a and b
        // give "insert into T ( a,b) values (?,?)" with each name passed through
        // CacheDbUtils.toDbField.
        if (fullRow == null || tableName == null) {
            Logger.w(TAG, "getCacheDaoDetailSql : param can not be null");
            return null;
        }
        Set<String> keySet = fullRow.keySet();
        StringBuilder column = new StringBuilder();
        String tbName = tableName;
        column.append(String.format("insert into %1$s ( ", tbName));
        StringBuilder value = new StringBuilder();
        value.append(" values (");
        int index = 0;
        int length = keySet.size();
        for (String k : keySet) {
            index++;
            column.append(CacheDbUtils.toDbField(k));
            value.append("?");
            // Appends a comma after every column except the last, tracked with index against the
            // key count.
            if (index != length) {
                column.append(",");
                value.append(",");
            }
        }
        column.append(")");
        String sql = column.append(value.append(")")).toString();
        Logger.i(getClass().getSimpleName(), sql);
        return sql;
    }

    // 在每次入库前，必须做字段类型自动是识及字段类型添加检查
    private boolean checkTableFieldForApi(String tableName, Map<String, Object> fullRow, Map<String, String> columnDict) {
        // create table
        // add columns
        Map<String, String> copy = CacheDbUtils.guessDict(fullRow, columnDict);
        boolean existTable = cacheImp.existTable(tableName);
        if (!existTable) {
            return cacheImp.createCacheTable(tableName, copy);
        } else {
            return cacheImp.addTableColumns(tableName, copy);
        }
    }


    /**
     * 删除列表缓存
     *
     * @param deleteKeys 需要删除的key以‘，’分割
     * @param request 请求服务名
     * @param tableName 操作的表名
     * @param entityId 实体ID
     * @param apiName ApiName
     * @param apiNs ApiNameSpace
     * @return 删除是否成功
     */
    public boolean deleteListCache(String deleteKeys, String request, String tableName, int entityId, String apiName, String apiNs) {
        // Delegates to ICacheImp; deleteKeys is the comma-separated key list taken from
        // want_delete_keys.
        return cacheImp.deleteListDetailCache(deleteKeys, request, tableName, entityId, apiName, apiNs);
    }

    /**
     * 获取当前时间(秒)加上缓存时长后的失效时间
     */
    public static long expireTime(long expire) {
        // Current time in whole seconds plus expire seconds: with 5,000,250 ms and expire 60 this
        // gives 5000 + 60 = 5060; a negative expire gives a time already past.
        return System.currentTimeMillis() / 1000 + expire;
    }

    /**
     * 更新或插入缓存表中list的一条数据
     *
     * @return 返回缓存的序号，失败时为-1
     */
    private long updateListCacheRowOpt(SQLiteStatement stmt, String tableName, SQLiteStatement stmtSelect, String orderByField, Map<String, Object> param, int entityId, int memberId, Map<String, String> columnDict, List<String> columns, Map<String, Object> fullRow) {
        //1，更新
        //2，插入
        dealWithSecondaryData(param);
        // orderByField receives the caller's keyField; with a key and its count statement an
        // existing row is updated, otherwise the row is inserted through the precompiled
        // statement.
        if (stmtSelect != null && !StringUtils.isEmpty(orderByField)) {
            Object oValue = param.get(orderByField);
            // The key field must be present in the row; its string form is what is matched against
            // the table.
            String sortorder = oValue.toString();
            boolean existRow = cacheImp.existCacheRecord(stmtSelect, entityId, sortorder, memberId);
            if (existRow) {
                // Locale.US fixes the formatting of the %d entity id; memberId is written into the
                // SQL as a quoted value, while the key value is bound.
                String sql = String.format(Locale.US, "select _cache_seq from %1$s " +
                        "where _entity_id=%2$d and %3$s=? and _member_id='%4$s'", tableName, entityId, orderByField, memberId);
                Cursor cursor = cacheImp.getDb().rawQuery(sql, new String[]{sortorder});
                int seq = 0;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        seq = cursor.getInt(0);
                        // Returns the existing row's seq only when the update succeeds; a failed
                        // update or an empty cursor falls through to -1.
                        if (cacheImp.updateCacheData(tableName, param, memberId, seq, orderByField, columnDict, columns)) {
                            PlutoSqliteInstrumentation.cursorClose(cursor);
                            return seq;
                        }
                    }
                    PlutoSqliteInstrumentation.cursorClose(cursor);
                }
            } else {
                return cacheImp.insertCacheRecord(stmt, columns, param, columnDict, fullRow, memberId);
            }
        } else {
            return cacheImp.insertCacheRecord(stmt, columns, param, columnDict, fullRow, memberId);
        }

        // Reached only when a matching row was counted but its _cache_seq could not be read or
        // updated.
        return -1L;
    }

    /**
     *  将详情的list 与 map类型字段拍扁
     */
    private void dealWithSecondaryData(Map<String, Object> param) {
        // A null or empty map is left as it is.
        if (param == null || param.size() == 0) {
            return;
        }
        Set<String> keySet = param.keySet();
        // Each put here replaces the value of a key that already exists, so the key set being
        // iterated keeps the same keys.
        for (String field : keySet) {
            // 获取到当前数据
            Object obj = param.get(field);
            // 如果当前数据是map
            if (obj instanceof Map) {
                // 先把当前数据转成json字符串，再加上特殊前缀
                String mapJson = "";
                try {
                    // A nested map is stored as a fixed four-character prefix followed by its
                    // JSON; if conversion fails, its toString form is stored instead.
                    mapJson = JsonUtils.map2jsonStr((Map<String, Object>) obj);
                    //                                      ™™™™
                    param.put(field, "\u2122\u2122\u2122\u2122" + mapJson);
                } catch (Exception e) {
                    param.put(field, obj.toString());
                    Logger.w(getClass(), "" + e.getMessage());
                }

            } else if (obj instanceof List) {
                // 如果是list,把key和value的map和list分别用一个特殊字符去处理一下
                String listJson = "";
                try {
                    //                                      ©©©
                    listJson = JsonUtils.obj2json((List<Map<String, Object>>) obj);
                    // A nested list is stored as a fixed three-character prefix, different from
                    // the map one, followed by its JSON; on failure its toString form is kept.
                    param.put(field, "\u00a9\u00a9\u00a9" + listJson);
                } catch (Exception e) {
                    param.put(field, obj.toString());
                    Logger.w(getClass(), "" + e.getMessage());
                }
            }
        }
    }




    /**
     * 是否匹配特定的Request(列表)
     *
     * @param request   请求的服务名
     * @param lastSeq   lastSeq
     * @param page      请求的页号
     * @param memberId  memeberId
     * @param apiName   ApiName
     * @param apiNs     ApiNameSpace
     * @return 查询是否存在
     */
    public boolean existListRequest(String request, String lastSeq, int page, int memberId, String apiName, String apiNs) {
        // Delegates to ICacheImp with the same master-row coordinates used by updateListCache.
        return cacheImp.existListRequest(request, lastSeq, page, memberId, apiName, apiNs);
    }

    /**
     * 列出全部的cache缓存数据
     *
     * @param request   请求的服务名
     * @param lastSeq   lastSeq
     * @param orderByField 排序字段
     * @param page      请求的页号
     * @param memberId  memeberId
     * @param pageSize  页面大小
     * @param apiName   ApiName
     * @param apiNs     ApiNameSpace
     * @return 查询到的cachaListResult
     */
    public List<Map<String, Object>> getCacheListResult(String request, String lastSeq, String orderByField, int page, int memberId, int pageSize, String apiName, String apiNs){
        // The arguments are reordered for ICacheImp: page, pageSize, then memberId.
        return cacheImp.arrayOfListRequest(request, lastSeq, orderByField, page, pageSize, memberId, apiName, apiNs);
    }

    /**
     * 是否列表存在Request过期
     *
     * @param request   请求的服务名
     * @param lastSeq   lastSeq
     * @param page      请求的页号
     * @param memberId  memeberId
     * @param apiName   ApiName
     * @param apiNs     ApiName
     * @return 查询是否过期
     */
    boolean listRequestExpired(String request, String lastSeq, int page, int memberId, String apiName, String apiNs){
        // Delegates the expiry check for the master row with these coordinates.
        return cacheImp.listRequestExpired(request, lastSeq, page, memberId, apiName, apiNs);
    }

    /**
     * 根据条件提取列表缓存的Global
     *
     * @param request   请求的服务名
     * @param lastSeq   lastSeq
     * @param page      请求的页号
     * @param memberId  memeberId
     * @param apiName   ApiName
     * @param apiNs     ApiName
     * @return 查询到的Global
     */
    public Map<String, Object> getCacheGlobal(String request, String lastSeq, int page, int memberId, String apiName, String apiNs){
        // Returns the global map stored on the master row, which carries the _last_seq value set
        // during the save.
        return cacheImp.globalVarForListRequest(request, lastSeq, page, memberId, apiName, apiNs);
    }

    /**
     * 删除特定条件的列表缓存
     *
     * @param memberId  memeberId
     * @param request   请求的服务名
     * @param apiName   ApiName
     * @param apiNs     ApiName
     */
    public void deleteListCache(int memberId, String request, String apiName, String apiNs) {
        // Always passes true as ICacheImp's fifth argument.
        cacheImp.deleteListCache(memberId, request, apiName, apiNs, true);
    }

    /**
     * 搜索列表缓存
     *
     * @param memberId  memeberId
     * @param request   请求的服务名
     * @param desc      是否为降序
     * @param sortField 排序字段
     * @param limit     查询数目
     * @param entityId  entityId
     */
    public List<Map<String, Object>> searchListCache(String request, int memberId, int entityId, String sortField, boolean desc, int limit) {
        // Delegates the search with the caller's sort field, direction and limit.
        return cacheImp.searchListCache(request, memberId, entityId, sortField, desc, limit);
    }

    /**
     * 根据条件列出列表字段
     * field='*' 表示输出所有字段
     * 否则表示输出单个字段
     *
     * @param field             字段名
     * @param request           请求的服务名
     * @param lastSeq           lastSeq
     * @param limitedIncludeMstr 是否关键表
     * @param memberId          memeberId
     * @return 查询到的listCache字段
     */
    public String listCacheField(String field, String request, String lastSeq, boolean limitedIncludeMstr, int memberId){
        // Delegates the field lookup, passing limitedIncludeMstr through unchanged.
        return cacheImp.listCacheField(field,request, lastSeq, limitedIncludeMstr, memberId);
    }

    /**
     * 是否存在指定Request详情
     *
     * @param request       请求的服务名
     * @param apiName       ApiName
     * @param apiNs         ApiNameSpace
     * @param memberId      memeberId
     * @return 查询是否存在
     */
    public boolean existDetailRequest(String request, String apiName, String apiNs, int memberId){
        // Delegates the existence check for a detail row of this request, api and member.
        return cacheImp.existDetailRequest(request,apiName, apiNs, memberId);
    }

    /**
     * 列出指定条件的详情字段
     *
     * @param field         字段名
     * @param request       请求的服务名
     * @param apiName       ApiName
     * @param apiNs         ApiNameSpace
     * @param key           Key
     * @param memberId      memeberId
     * @return 查询到的字段
     */
    public String detailCacheField(String field, String request, String apiName, String apiNs, String key, int memberId){
        // Delegates the lookup of one column of the matching detail row.
        return cacheImp.detailCacheField(field, request, apiName, apiNs, key, memberId);
    }

    /**
     * 是否存在指定Request过期
     *
     * @param request       请求的服务名
     * @param apiName       ApiName
     * @param apiNs         ApiNameSpace
     * @param key           Key
     * @param memberId      memeberId
     * @return 查询是否过期
     */
    public boolean detailRequestExpired(String request, String apiName, String apiNs, String key, int memberId){
        // Delegates the expiry check of the detail row with this key.
        return cacheImp.detailRequestExpired(request, apiName, apiNs, key, memberId);
    }

    /**
     * 分析返回的详情结构
     *
     * @param request       请求的服务名
     * @param apiName       ApiName
     * @param apiNs         ApiNameSpace
     * @param key           Key
     * @param memberId      memeberId
     * @return 解析到的Map
     */
    public Map<String, Object> getCacheDetailResult(String request, String apiName, String apiNs, String key, int memberId){
        // Reads the data column written by updateDetailCache, which holds the first body row as
        // JSON.
        String json = detailCacheField("data",request, apiName, apiNs, key, memberId);
        Map<String, Object> ret = null;
        try {
            ret = JsonUtils.json2map(json);
        } catch (IOException e) {
            // A JSON parse failure is printed and the method returns null.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 删除特定条件的详情
     *
     * @param memberId      memeberId
     * @param request       请求的服务名
     * @param apiName       ApiName
     */
    public void deleteDetailCache(int memberId, String request, String apiName) {
        // Delegates without an api namespace, unlike the other detail lookups.
        cacheImp.deleteDetailCache(memberId,request,apiName);
    }

    /**
     * 提取指定条件的详情列表字段
     *
     * @param request       请求的服务名
     * @param apiName       ApiName
     * @param apiNs         ApiNameSpace
     * @param fields        字段名
     * @param memberId      memeberId
     * @return 查询到的字段列表
     */
    public List<String> detailCacheFieldList(String request, String apiName, String apiNs, List<String> fields, int memberId){
        // Delegates the lookup of several columns of the matching detail row at once.
        return cacheImp.detailCacheFieldList(request, apiName, apiNs,fields,memberId);
    }
}
