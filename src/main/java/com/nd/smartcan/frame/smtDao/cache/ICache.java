/*
 * Package-private, so only types in this package can implement or call it. It covers three groups
 * of SQLite work: table schema (create, check, list and add columns), writing records (cache rows,
 * request-to-record links through prepared SQLiteStatements, tick and expiry updates), and reading
 * or deleting list and detail caches. Most list lookups take the same key set of request text,
 * last sequence, page, member id, API key and namespace. A caller must pass that set the same way
 * each time to reach the same entry.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Map;

/** The business cache store of the smart DAO chain (list and detail caches in SQLite). */
interface ICache {
    String getDbName();
    Map<String, String> getColumns(String tbName);
    boolean createCacheTable(String tableName, Map<String, String> cacheFields);
    boolean existTable(String tableName);
    boolean updateMstrExpire(String request, long expireSecond, String apiKey, String apiNamespace);
    List<String> getTableColumns(String tbName);
    boolean addTableColumns(String tableName, Map<String, String> fields);
    /**
     * Takes the record map, the member id, a cache sequence, the key field name and the unique and
     * cached field lists, and reports the outcome as a boolean.
     */
    boolean updateCacheData(String tableName, Map<String, Object> cacheData, int memberId, int _cache_seq, String keyFieldName, Map<String, String> uniqueFields, List<String> cacheFields);
    boolean existCacheRecord(SQLiteStatement stmt, int key, String keyValue, int memberId);
    long insertCacheRecord(SQLiteStatement stmt, List<String> cacheFields, Map<String, Object> cacheData, Map<String, String> uniqueFields, @NonNull Map<String, Object> columns, int memberId);
    long replaceOrInsertRequestDet(SQLiteStatement stmt, int requestSeq, int _cache_seq, int order);
    boolean deleteCacheData(@NonNull String request, int memberId, String apiKey, String apiNamespace);
    boolean deleteListDetailCache(String keys, String request, String tableName, int _entity_id, String apiKey, String apiNamespace);
    boolean doUpdateTickForListRequest(long tick, String request, int _member_id, String apiKey, String apiNamespace);
    void checkKeyFieldIndex(String tableName, String keyFieldName, String apiNamespace, String apiKey, int entityId);
    boolean existListRequest(String req, String lastSeq, int page, int memberId, String apiKey, String apiNamespace);
    /**
     * Takes a page size alongside the page number, next to the same key set the other list lookups
     * use.
     */
    List<Map<String, Object>> arrayOfListRequest(String viewUrl, String req, String lastSeq, int page, int pageSize, int memberId, String apiKey, String apiNamespace);
    Map<String, Object> globalVarForListRequest(String req, String lastSeq, int page, int memberId, String apiKey, String apiNamespace);
    boolean listRequestExpired(String req, String lastSeq, int page, int memberId, String apiKey, String apiNamespace);
    boolean isDateExpire(long expire);
    String listCacheField(String field, String req, String lastSeq, int page, int memberId, String apiKey, String apiNamespace);
    void deleteListCache(int _entity_id, String apiNamespace, String apiKey, String viewUrl, boolean isClearTable);
    List<Map<String, Object>> searchListCache(String viewUrl, int page, int pageSize, String keyword, boolean isGlobal, int memberId);
    /**
     * Overload of listCacheField keyed by view URL, keyword and a global flag instead of the
     * request key set, the same keys searchListCache takes.
     */
    String listCacheField(String viewUrl, String field, String keyword, boolean isGlobal, int memberId);
    boolean existDetailRequest(String req, String apiKey, String apiNamespace, int memberId);
    String detailCacheField(String field, String req, String apiNamespace, String apiKey, String key, int memberId);
    boolean detailRequestExpired(String req, String apiNamespace, String apiKey, String key, int memberId);
    void deleteDetailCache(int _entity_id, String apiNamespace, String apiKey);
    List<String> detailCacheFieldList(String field, String apiNamespace, String apiKey, List<String> keyList, int memberId);
}
