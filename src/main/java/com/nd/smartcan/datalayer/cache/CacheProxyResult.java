/*
 * Holds the outcome of one cache lookup or request: a status with message and exception, a page of
 * list rows or a single record, the list's global variables, and a cursor over the rows. Static
 * factories create each kind through the private constructor and fill it from CacheProxyDb or from
 * data passed in; the Lock and UnLock variants differ only in which database read methods they
 * call. After a list load the cursor sits at -1. Callers step with next or seek, which copy the
 * current row into mRecord and its _key into mKey, and then read fields through stringForField,
 * intForField or resultDictionary. makeDataResultFromList and totalRows turn the contents into a
 * ListMapResult and a row total for data sources.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.ListMapResult;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存查询结果类
 */
public class CacheProxyResult {
    public enum RequestStat {
        useCache, 					// 当前完全使用缓存
        useCacheNeedRefresh, 	    // 当前使用缓存,需要做刷新操作
        requestSuccess, 			// 请求成功
        requestFailed, 				// 请求失败
        needLogin, 					// 需要登录
        permissionDeny, 			// 权限不满足
        connectFailed, 				// 连接服务器失败
        kickOut, 					// 被踢出
        serverFailed, 				// 服务器错误
        keepLocalCache,             // 保留本地缓存
        incrementNotFinish,         // 增量更新未完全
        incrementFinish,            // 增量更新完全
    };
    public Exception getException() {
        return mException;
    }

    Exception mException;

    public RequestStat getRequestStat(){
        return mRequestStat;
    }

    /**
     * Set only by resultWithStat; results built from data or the database leave it null, which
     * success() treats as false.
     */
    RequestStat mRequestStat;
    String mMessage;
    // 数据缓存
    List<Map<String, Object>> mListData = null;

    /**
     * Current record: the detail record, the row found by listRow, or the row the cursor last
     * moved to.
     */
    Map<String, Object> mRecord = new HashMap<String, Object>();

    Map<String, Object> mGlobalVar;
    String mKey;
    /**
     * Cursor position; -1 after a list load, so the first next() reads row 0.
     */
    int mCurrentIndex;
    /**
     * Rows available to the cursor: the list size, or 1 or 0 for detail and row lookups.
     */
    int mCount = 0;

    private int mPage = 0;

    CacheProxyDb mCacheDb;

    /**
     * Set only by condition queries, from a separate count query; totalRows prefers it when
     * positive.
     */
    private int mTotal = 0;
    // 请求状态和消息
    public static CacheProxyResult resultWithStat(RequestStat stat, String msg) {
        return CacheProxyResult.resultWithStat(stat, msg, null);
    }

    public static CacheProxyResult resultWithStat(RequestStat stat, String msg, ResourceException exception) {
        // No database is attached; getDb falls back to the shared instance if one is later needed.
        CacheProxyResult result = new CacheProxyResult(null);
        result.mRequestStat = stat;
        result.mMessage = msg;
        result.mException = exception;
        return result;
    }

    // 列表缓存
    @Deprecated
    public static CacheProxyResult listResultWithRequest(String reqKey,
                                                         Api api, String entity, int index, CacheProxyDb db) {
        return listResultWithRequest(reqKey, api, entity, index, 0, db);
    }
    public static CacheProxyResult listResultWithRequestUnLock(String reqKey,
                                                         Api api, String entity, int index, CacheProxyDb db) {
        return listResultWithRequestUnLock(reqKey, api, entity, index, 0, db);
    }

    public static CacheProxyResult listResultWithData(List<Map<String, Object>> items,
                                                      Map<String, Object> global, int index){
        CacheProxyResult result = new CacheProxyResult(null);
        // Both the items and the global map go through MapHelper before being stored, as the
        // detail paths do for mRecord.
        MapHelper.listMapValueLongToString(items);
        MapHelper.mapValueLongToString(global);
        result.getListResult(items, global, index);
        return result;
    }

    @Deprecated
    public static CacheProxyResult listResultWithRequest(String reqKey,
                                                         Api api, String entity, int index, int pagesize, CacheProxyDb db) {
        return listResultWithRequest(reqKey, api, entity, index, pagesize, db, true);
    }
    public static CacheProxyResult listResultWithRequestUnLock(String reqKey,
                                                         Api api, String entity, int index, int pagesize, CacheProxyDb db) {
        return listResultWithRequest(reqKey, api, entity, index, pagesize, db, false);
    }
    private static CacheProxyResult listResultWithRequest(String reqKey,
                                                         Api api, String entity, int index, int pagesize, CacheProxyDb db, boolean isLock) {
        CacheProxyResult result = new CacheProxyResult(db);
        // isLock chooses the database's locking read methods or their Unlock counterparts; both
        // fill the same fields.
        if (isLock) {
            result.getListResult(reqKey, api, entity, index, pagesize);
        } else {
            result.getListResultUnLock(reqKey, api, entity, index, pagesize);
        }
        return result;
    }

    @Deprecated
    public static CacheProxyResult detailResultWithRequest(String reqKey,
                                                           Api api, CacheProxyDb db) {
        CacheProxyResult result = new CacheProxyResult(db);
        result.getDetailResult(reqKey, api);
        return result;
    }
    public static CacheProxyResult detailResultWithRequestUnLock(String reqKey,
                                                           Api api, CacheProxyDb db) {
        CacheProxyResult result = new CacheProxyResult(db);
        result.getDetailResultUnLock(reqKey, api);
        return result;
    }

    public static CacheProxyResult detailResultWithData(String jsonStringFormResult) {
        CacheProxyResult result = new CacheProxyResult(null);
        result.getDetailResultWithData(jsonStringFormResult);
        return result;
    }

    private CacheProxyResult(CacheProxyDb db) {
        mCacheDb = db;
    }

    // 查询当前行key相关信息
    public static CacheProxyResult listRow(String key, Api api,
                                           CacheProxyDb db) {
        CacheProxyResult result = new CacheProxyResult(db);
        result.getListRowForKey(key, api);
        return result;
    }

    public static CacheProxyResult detailRow(String key, Api api,
                                             CacheProxyDb db) {
        CacheProxyResult result = new CacheProxyResult(db);
        result.getDetailResultForKey(key, api);
        return result;
    }

    public static CacheProxyResult listResultWithCondition(String entityConstraint,
                                                           Api api, boolean memberRestrict, int index, int pagesize, CacheProxyDb db) {
        CacheProxyResult result = new CacheProxyResult(db);
        result.getListResultWithCondition(entityConstraint, api,
                memberRestrict, index, pagesize);
        return result;
    }

    public static CacheProxyResult listResultWithCondition(String entityConstraint,
                                                           Api api, int index, int pagesize, CacheProxyDb db) {
        CacheProxyResult result = new CacheProxyResult(db);
        result.getListResultWithCondition(entityConstraint, api,
                false, index, pagesize);
        return result;
    }

    public void listResultWithCondition(String sql, Api api) {
        this.getListResultWithCondition(sql, api, false, 0, 0);
    }

    private void getListResultWithCondition(String entityConstraint,
                                            Api api, boolean memberRestrict, int index, int pagesize) {
        mCurrentIndex = -1;
        // index is passed through as the page number and kept in mPage; the total comes from a
        // second, unpaged count query with the same constraint.
        mListData = this.getDb().listResultWithCondition(entityConstraint, api, memberRestrict,
                index, pagesize);

        if (mListData == null) {
            mCount = 0;
        } else {
            mCount = mListData.size();
        }

        mTotal = this.getDb().listResultCountWithCondition(entityConstraint, api, memberRestrict);
        mPage = index;
    }

    public void getDetailResult(String reqKey) {
        String data = this.getDb().detailCacheForRequest(reqKey);
        getDetailResultWithData(data);
    }
    public void getDetailResultUnLock(String reqKey) {
        String data = this.getDb().detailCacheForRequestUnLock(reqKey);
        getDetailResultWithData(data);
    }
    public void getDetailResult(String reqKey, Api api) {
        String data = this.getDb().detailCacheForRequest(reqKey, api);
        getDetailResultWithData(data);
    }
    public void getDetailResultUnLock(String reqKey, Api api) {
        String data = this.getDb().detailCacheForRequestUnLock(reqKey, api);
        getDetailResultWithData(data);
    }

    public void getDetailResultWithData(String jsonString) {
        // Count depends only on the string being non-empty, not on whether it parses into a map;
        // the string is parsed in both cases.
        if (!StringUtils.isEmpty(jsonString)) {
            mCount = 1;
        } else {
            mCount = 0;
        }
        Json2Std parser = new Json2Std(jsonString);
        mRecord = parser.getResultMap();
        MapHelper.mapValueLongToString(mRecord);
    }

    @Deprecated
    public void getListResult(String reqKey, Api api, String entity,
                              int index, int pagesize) {
        this.getListResult(reqKey, api, entity, index, pagesize, true);
    }
    public void getListResultUnLock(String reqKey, Api api, String entity,
                              int index, int pagesize) {
        this.getListResult(reqKey, api, entity, index, pagesize, false);
    }
    private void getListResult(String reqKey, Api api, String entity,
                              int index, int pagesize, boolean isLock) {
        mCurrentIndex = -1;

        if (isLock) {
            mListData  = this.getDb().arrayOfListRequest(reqKey,
                    api, entity, index, pagesize);

            mGlobalVar = this.getDb().globalVarForListRequest(reqKey, api, entity, index);
        } else {
            mListData  = this.getDb().arrayOfListRequestUnlock(reqKey,
                    api, entity, index, pagesize);

            mGlobalVar = this.getDb().globalVarForListRequestUnlock(reqKey, api, entity, index);
        }

        if (mListData == null) {
            mCount = 0;
        } else {
            mCount = mListData.size();
        }
        mPage = index;
    }

    public void getListResult(List<Map<String, Object>> items, Map<String, Object> global, int index) {
        mCurrentIndex = -1;
        mListData = items;
        mGlobalVar = global;

        if (mListData == null) {
            mCount = 0;
        } else {
            mCount = mListData.size();
        }
        mPage = index;
    }

    public ListMapResult makeDataResultFromList() {
        if (mListData != null) {
            // List data wins whenever it is present, even if empty; otherwise the single record
            // becomes a one-item list, or an empty list when there is no record.
            return SdkManager.sharedManager().DataSourceFactory().makeListResult(mListData, true);
        } else {
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            if (mRecord != null && !mRecord.isEmpty()) {
                items.add(mRecord);
            }
            return SdkManager.sharedManager().DataSourceFactory().makeListResult(items, true);
        }
    }

    /**
     * Example: a condition query with mTotal 35 returns 35; a list load leaves mTotal 0, so it
     * reads _total from the global variables, and returns 0 if they are absent.
     */
    public int totalRows() {
        if (mTotal > 0) {
            return mTotal;
        } else {
            if (mGlobalVar == null) {
                return 0;
            }
            return MapHelper.getIntValueByKey(mGlobalVar, "_total", 0);
        }
    }

    public String lastSeq() {
        if (mGlobalVar == null) {
            return "";
        }

        // Returns null when the global map exists but has no _last_seq; a non-String value throws
        // ClassCastException.
        return (String) mGlobalVar.get("_last_seq");
    }

    public Map<String, Object> getGlobalVar() {
        return mGlobalVar;
    }

    public CacheProxyDb getDb() {
        // Results made by the status and data factories have no database, so the shared instance
        // is attached on first use.
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        return mCacheDb;
    }

    public void getListRowForKey(String key, Api api) {
        mRecord = this.getDb().dataForListRequest(key, api);
        mKey = key;
        if (mRecord != null) {
            mCount = 1;
        } else {
            mCount = 0;
        }
    }

    public void getDetailResultForKey(String key, Api api) {
        String json = this.getDb().detailCache(key, api);
        mKey = key;
        if (!StringUtils.isEmpty(json)) {
            mCount = 1;
        } else {
            mCount = 0;
        }
        // Same parsing as getDetailResultWithData, but the key is also kept for rawKey.
        Json2Std parser = new Json2Std(json);
        mRecord = parser.getResultMap();
        MapHelper.mapValueLongToString(mRecord);
    }

    public boolean next() {
        // Example: after a list load with 3 rows, next() moves to 0, 1 and 2, then returns false
        // at index 3 without changing the cursor.
        return this.seek(mCurrentIndex + 1);
    }

    public boolean seek(int index) {
        if ( index < 0 || index >= mCount) {
            return false;
        }
        // The index is stored before the list check, so for detail or row results, where mCount
        // may be 1 but mListData is null, seek(0) returns false and mRecord keeps the single
        // record.
        mCurrentIndex = index;
        if (mListData == null){
            return false;
        }
        mRecord = mListData.get(mCurrentIndex);
        // Rows without _key report "0" from rawKey.
        mKey = MapHelper.getStringValueByKey(mRecord, "_key", "0");
        return true;
    }

    public int count() {
        return mCount;
    }

    public String rawKey() {
        return mKey;
    }

    public int page() {
        return mPage;
    }

    public boolean success() {
        // Only these three states count as success; a result without a status is never successful.
        return mRequestStat == CacheProxyResult.RequestStat.requestSuccess
                || mRequestStat == CacheProxyResult.RequestStat.useCache
                || mRequestStat == CacheProxyResult.RequestStat.useCacheNeedRefresh;
    }

    public String stringForField(String field) {
        if (mRecord == null) {
            return "";
        }
        // Missing fields return null; non-String values raise ClassCastException.
        return (String) mRecord.get(field);
    }

    public int intForField(String field) {
        if (mRecord == null) {
            return 0;
        }
        // Parses the value's string form, so both numbers and numeric strings work; a missing
        // field throws NullPointerException and a non-numeric one NumberFormatException.
        return Integer.valueOf(mRecord.get(field).toString());
    }

    public Map<String, Object> resultDictionary() {
        // Returns the live map, not a copy, so changes by the caller alter this result.
        return mRecord;
    }
}
