/*
 * Base for entity DAOs that fetch a resource of type T through a DaoClient and read back its local
 * cache. Each constructor fixes a template DaoRequest (mRequest) and a BusinessCache opened with
 * the dbName from that template's extend info. Each operation copies the template, adds bind
 * params, extend info, a cache mode and a network flag, runs it through the client, and maps the
 * returned maps to T with PojoConverter. list stores its request and page so that nextPage can
 * reissue it with the page and last seq advanced, so list must run before nextPage. Listener
 * variants run the call on the caller's thread and deliver callbacks through the listener's
 * Handler when it has one.
 */
package com.nd.smartcan.frame.smtDao.facade;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.tools.PojoConverter;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.smtDao.DaoClient;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.cache.BusinessCache;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.IListDataRetrieveListener;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * DB接入DAO基类
 *
 * @param <T> 业务实体类
 */
public abstract class SMTCacheDao<T> {

    private static final String TAG = SMTCacheDao.class.getSimpleName();

    /**
     * Template request, assigned only in the constructors; every operation derives its own request
     * from it with newBuilder, so per-call settings never leak back into it.
     */
    private DaoRequest mRequest;
    /**
     * Last list request issued by list or nextPage; it is null until list runs, and nextPage
     * refuses to run while it is null. The list-cache searches also read pageSize and member_id
     * from its extend info.
     */
    private DaoRequest mListRequest;
    /**
     * Page of mListRequest; list seeds it from the "page" entry of params (0 when absent), and
     * each nextPage increments it before building the request.
     */
    private int mPage;
    /**
     * Value of "_last_seq" from the cache global of the latest list response, or empty when
     * absent; it is sent as the "lastSeq" extend info of the next page request.
     */
    private String mLastSeq = "";
    /**
     * Local cache store, opened with the dbName from the template's extend info, which is null
     * when there is none.
     */
    private BusinessCache mBusinessCache;

    /**
     * 构造函数，表名和命名空间由实体类推导
     *
     * @param context   上下文
     * @param bizModule 静态资源的模块
     */
    protected SMTCacheDao(@NonNull Context context, @NonNull String bizModule) {
        // Null table and namespace make init derive both names from T.
        init(context, null, null, bizModule);
    }

    /**
     * 构造函数
     *
     * @param context   上下文
     * @param table     静态资源表名
     * @param namespace 静态资源命名空间
     * @param bizModule 静态资源的模块
     */
    protected SMTCacheDao(@NonNull Context context, String table, String namespace, @NonNull String bizModule) {
        // A blank table makes init use T's simple name, and the namespace is derived only when it
        // is blank too; a given table with a null namespace is passed through unchanged.
        init(context, table, namespace, bizModule);
    }

    /**
     * 构造函数
     *
     * @param daoRequest 请求
     */
    protected SMTCacheDao(@NonNull DaoRequest daoRequest) {
        // The given request becomes the template as is, so getUrl is not called on this path.
        mRequest = daoRequest;
        // This must follow the assignment above, because getDbName reads mRequest's extend info.
        mBusinessCache = new BusinessCache(mRequest.context(), getDbName());
    }

    /**
     * 初始化
     */
    private void init(Context context, String table, String namespace, String bizModule) {
        String table2 = table;
        String namespace2 = namespace;
        // Example: for an entity class a.b.Note with blank table and namespace, table2 becomes
        // "Note" and namespace2 becomes "a_b".
        if (table2 == null || TextUtils.isEmpty(table2.trim())) {
            // getEntityClass depends on the subclass's generic declaration, so this path only
            // works for a direct parameterized subclass.
            Class<T> clazz = getEntityClass();
            table2 = clazz.getSimpleName();
            if (namespace2 == null || TextUtils.isEmpty(namespace2.trim())) {
                if (clazz.getPackage() != null) {
                    namespace2 = clazz.getPackage().getName().replace(".", "_");
                } else {
                    // When getPackage returns null, the table name also serves as the namespace.
                    namespace2 = table2;
                }
            }
        }

        // getUrl is abstract and is called here from the superclass constructor, so the subclass
        // implementation runs before the subclass's own field initialisers.
        mRequest = new DaoRequest.Builder(context, table2, namespace2, bizModule).url(getUrl()).build();
        // This is built after mRequest for the same reason as in the request constructor:
        // getDbName reads the template.
        mBusinessCache = new BusinessCache(context, getDbName());
    }

    /**
     * 获取dao请求，作为开发者扩展使用。
     *
     * @return DAO请求
     */
    public DaoRequest getDaoRequest(){
        // This returns the template field itself; the private getDaoRequest applies per-call
        // settings on copies of it.
        return mRequest;
    }

    /**
     * 获取单条资源，使用detail_mode缓存模式
     *
     * @return T 实体对象
     * @throws DaoException Dao执行出错
     */
    public T get() throws DaoException {
        // Uses a new default client, no bind params, no extend info, and sampling false, so cached
        // data may be returned instead of forcing the network.
        return get(new DaoClient.Builder().build(), null, null, false);
    }

    /**
     * 根据完整参数获取单条资源，使用detail_mode缓存模式
     *
     * @param client   网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @param sampling 是否强制使用网络数据
     * @return T 实体对象
     * @throws DaoException Dao执行出错
     */
    public T get(@NonNull DaoClient client, DaoHeader bindMap, DaoHeader params, boolean sampling) throws DaoException {
        try {
            // The copy gets "detail_mode" as its cache mode, and mRequest is left untouched.
            DaoResponse response = client.newCall(getDaoRequest(bindMap, params, sampling, "detail_mode")).execute();
            List<Map<String, Object>> result;
            // Cache rows take priority when present; otherwise the rows from the network response
            // are used.
            if (response.getCacheListResult() == null) {
                result = response.getListResult(true);
            } else {
                result = response.getCacheListResult();
            }
            // Only exactly one row maps to an entity; zero rows, several rows or a null result all
            // fall through to return null.
            if (result != null && result.size() == 1) {
                return PojoConverter.map2pojo(result.get(0), getEntityClass());
            }
        } catch (ResourceException e) {
            // ResourceException is wrapped so that the synchronous API exposes only DaoException.
            throw new DaoException(e);
        }
        return null;
    }

    /**
     * 获取单条资源，使用detail_mode缓存模式。
     *
     * @param listener 回调
     */
    public void get(@NonNull final IDataRetrieveListener<T> listener) {
        get(listener, new DaoClient.Builder().build(), null, null, false);
    }

    /**
     * 根据完整参数获取单条资源，使用detail_mode缓存模式。
     *
     * @param listener 回调
     * @param client   网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @param sampling 是否强制使用网络数据
     */
    public void get(@NonNull final IDataRetrieveListener<T> listener, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params, boolean sampling) {
        // With a null handler every callback runs inline on the calling thread; otherwise each
        // callback is posted to the handler. The network call itself always runs on the caller's
        // thread.
        final Handler handler = listener.getCallBackLooperHandler();

        try {
            DaoResponse response = client.newCall(getDaoRequest(bindMap, params, sampling, "detail_mode")).execute();
            // Records where the rows came from, which decides between onCacheDataRetrieve, with
            // the expiry flag, and onServerDataRetrieve.
            boolean isCache = false;
            List<Map<String, Object>> result = response.getCacheListResult();
            if (result == null) {
                result = response.getListResult(true);
            } else {
                isCache = true;
            }
            // When the row count is not exactly one, no data callback fires and the listener only
            // receives done.
            if (result != null && result.size() == 1) {
                final T data = PojoConverter.map2pojo(result.get(0), getEntityClass());
                if (isCache) { // 缓存数据
                    if (handler != null) {
                        // The response is copied into a final local so that the anonymous Runnable
                        // can capture it.
                        final DaoResponse finalResponse = response;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCacheDataRetrieve(data, finalResponse.isCacheExpire());
                            }
                        });
                    } else {
                        listener.onCacheDataRetrieve(data, response.isCacheExpire());
                    }
                } else { // 网络数据
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onServerDataRetrieve(data);
                            }
                        });
                    } else {
                        listener.onServerDataRetrieve(data);
                    }
                }
            }
        } catch (final ResourceException e) {
            // Only ResourceException reaches onException; any other exception propagates to the
            // caller after the finally block has delivered done.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onException(e);
                    }
                });
            } else {
                listener.onException(e);
            }
        } finally {
            // done is delivered on every path after the data or exception callback. With a
            // handler, both are posted to the same handler in that order.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.done();
                    }
                });
            } else {
                listener.done();
            }
        }
    }

    /**
     * list。使用list_mode缓存模式。
     *
     * @return T列表
     * @throws DaoException
     */
    public List<T> list() throws DaoException {
        return list(new DaoClient.Builder().build(), null, null, false);
    }

    /**
     * list。使用list_mode缓存模式。
     *
     * @param client   网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @param sampling 是否强制使用网络数据
     * @return T列表
     * @throws DaoException
     */
    public List<T> list(@NonNull DaoClient client, DaoHeader bindMap, DaoHeader params, boolean sampling) throws DaoException {
        try {
            // The list request and page are stored before the call executes, so nextPage can
            // continue from them even if this call throws.
            mListRequest = getDaoRequest(bindMap, params, sampling, "list_mode");
            // The page number comes from the "page" entry of params, the same header that
            // getDaoRequest puts into extend info.
            mPage = getPage(params);
            DaoResponse response = client.newCall(mListRequest).execute();
            // Remembers the last seq from the cache global for the next page request.
            mLastSeq = getLastSeq(response);
            List<Map<String, Object>> result;
            if (response.getCacheListResult() == null) {
                result = response.getListResult(true);
            } else {
                result = response.getCacheListResult();
            }
            // A null result becomes an empty list rather than null.
            return convertList(result);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * 获取列表，使用list_mode缓存模式。
     *
     * @param listener 回调
     */
    public void list(@NonNull final IListDataRetrieveListener<T> listener) {
        list(listener, new DaoClient.Builder().build(), null, null, false);
    }

    /**
     * 获取列表，使用list_mode缓存模式。
     *
     * @param listener 回调
     * @param client   网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @param sampling 是否强制使用网络数据
     */
    public void list(@NonNull final IListDataRetrieveListener<T> listener, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params, boolean sampling) {
        // Stores the request and page exactly like the synchronous list, so either form can be
        // followed by either nextPage form.
        mListRequest = getDaoRequest(bindMap, params, sampling, "list_mode");
        mPage = getPage(params);
        asyncExecute(listener, client);
    }

    /**
     * 刷新列表的下一页数据
     *
     * @throws DaoException
     */
    public List<T> nextPage() throws DaoException {
        return nextPage(new DaoClient.Builder().build());
    }

    /**
     * 刷新列表的下一页数据
     *
     * @param client 网络访问端
     * @return 实体列表
     * @throws DaoException
     */
    public List<T> nextPage(@NonNull DaoClient client) throws DaoException {
        try {
            // Without a prior list there is no request to advance, so this logs the problem and
            // returns null instead of throwing.
            if (mListRequest == null) {
                Logger.e(TAG, "you must call list before nextPage");
                return null;
            }
            // Example: after list with params page "2", mPage is 2, and this call requests page 3
            // by setting the __page query param and the "page" and "lastSeq" extend info.
            mPage++;
            // Built from the previous list request, so the bind params, extend info, cache mode
            // and network flag of the original list call carry over to every page.
            mListRequest = mListRequest.newBuilder().param("__page", mPage + "").extendInfo("page", mPage + "").extendInfo("lastSeq", mLastSeq).build();
            DaoResponse response = client.newCall(mListRequest).execute();
            mLastSeq = getLastSeq(response);
            List<Map<String, Object>> result;
            if (response.getCacheListResult() == null) {
                result = response.getListResult(true);
            } else {
                result = response.getCacheListResult();
            }
            return convertList(result);
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * 刷新列表的下一页数据
     *
     * @param listener 回调
     */
    public void nextPage(@NonNull final IListDataRetrieveListener<T> listener) {
        nextPage(listener, new DaoClient.Builder().build());
    }

    /**
     * 刷新列表的下一页数据
     *
     * @param listener 回调
     * @param client   网络访问端
     */
    public void nextPage(@NonNull IListDataRetrieveListener<T> listener, @NonNull DaoClient client) {
        // Unlike the synchronous form, this returns without any listener callback, so the listener
        // does not even receive done.
        if (mListRequest == null) {
            Logger.e(TAG, "you must call list before nextPage");
            return;
        }
        mPage++;
        mListRequest = mListRequest.newBuilder().param("__page", mPage + "").extendInfo("page", mPage + "").extendInfo("lastSeq", mLastSeq).build();
        asyncExecute(listener, client);
    }

    /**
     * post
     *
     * @param object json
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String post(@NonNull JSONObject object) throws DaoException {
        // Uses a new default client with no bind params or extend info, and asks for String as the
        // result type.
        return post(object, new DaoClient.Builder().build(), null, null);
    }

    /**
     * post
     *
     * @param object 数据
     * @param clazz  class
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R post(@NonNull JSONObject object, @NonNull Class<R> clazz) throws DaoException {
        return post(object, clazz, new DaoClient.Builder().build(), null, null);
    }

    /**
     * post
     *
     * @param object json
     * @param client 网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String post(@NonNull JSONObject object, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params) throws DaoException {
        return post(object, String.class, client, bindMap, params);
    }

    /**
     * post
     *
     * @param object 数据
     * @param clazz  class
     * @param client 网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R post(@NonNull JSONObject object, @NonNull Class<R> clazz, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params) throws DaoException {
        // Every write verb funnels into execute, and the calls differ only in the method name they
        // pass.
        return execute(object, clazz, client, "POST", bindMap, params);
    }

    /**
     * put
     *
     * @param object json
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String put(@NonNull JSONObject object) throws DaoException {
        return put(object, new DaoClient.Builder().build(), null, null);
    }

    /**
     * put
     *
     * @param object 数据
     * @param clazz  class
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R put(@NonNull JSONObject object, @NonNull Class<R> clazz) throws DaoException {
        return put(object, clazz, new DaoClient.Builder().build(), null, null);
    }

    /**
     * put
     *
     * @param object json
     * @param client 网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String put(@NonNull JSONObject object, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params) throws DaoException {
        return put(object, String.class, client, bindMap, params);
    }

    /**
     * put
     *
     * @param object 数据
     * @param clazz  class
     * @param client 网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R put(@NonNull JSONObject object, @NonNull Class<R> clazz, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params) throws DaoException {
        return execute(object, clazz, client, "PUT", bindMap, params);
    }

    /**
     * patch
     *
     * @param object json
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String patch(@NonNull JSONObject object) throws DaoException {
        return patch(object, new DaoClient.Builder().build(), null, null);
    }

    /**
     * patch
     *
     * @param object 数据
     * @param clazz  class
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R patch(@NonNull JSONObject object, @NonNull Class<R> clazz) throws DaoException {
        return patch(object, clazz, new DaoClient.Builder().build(), null, null);
    }

    /**
     * patch
     *
     * @param object json
     * @param client 网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String patch(@NonNull JSONObject object, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params) throws DaoException {
        return patch(object, String.class, client, bindMap, params);
    }

    /**
     * patch
     *
     * @param object 数据
     * @param clazz  class
     * @param client 网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R patch(@NonNull JSONObject object, @NonNull Class<R> clazz, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params) throws DaoException {
        return execute(object, clazz, client, "PATCH", bindMap, params);
    }

    /**
     * delete
     *
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String delete() throws DaoException {
        // A null body makes execute build a DELETE without a body.
        return delete(null, new DaoClient.Builder().build(), null, null);
    }

    /**
     * delete
     *
     * @param object json
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String delete(JSONObject object) throws DaoException {
        return delete(object, new DaoClient.Builder().build(), null, null);
    }

    /**
     * delete
     *
     * @param clazz  class
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R delete(@NonNull Class<R> clazz) throws DaoException {
        return delete(null, clazz, new DaoClient.Builder().build(), null, null);
    }

    /**
     * delete
     *
     * @param object 数据
     * @param clazz  class
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R delete(JSONObject object, @NonNull Class<R> clazz) throws DaoException {
        return delete(object, clazz, new DaoClient.Builder().build(), null, null);
    }

    /**
     * delete
     *
     * @param object json
     * @param client 网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    public String delete(JSONObject object, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params) throws DaoException {
        return delete(object, String.class, client, bindMap, params);
    }

    /**
     * delete
     *
     * @param object 数据
     * @param clazz  class
     * @param client 网络访问端
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    public <R> R delete(JSONObject object, @NonNull Class<R> clazz, @NonNull DaoClient client, DaoHeader bindMap, DaoHeader params) throws DaoException {
        return execute(object, clazz, client, "DELETE", bindMap, params);
    }

    /**
     * 清除list资源的缓存
     */
    public void clearListCache() {
        // The key is the table name derived from the template's namespace, name and language
        // sensitivity, so only the list cache of this DAO's resource is cleared.
        String keyId = DaoUtils.getTableName(mRequest.ns(), mRequest.name(), mRequest.languageSensitive());
        mBusinessCache.deleteListCache(0, mRequest.ns(), mRequest.name(), keyId);
    }

    /**
     * 查询List缓存对象
     *
     * @return 返回根据默认的 pageSize 查询出来的缓存列表对象
     */
    public List<T> searchListCache() {
        // Page size comes from the "pageSize" extend info of the last list request, with 100 as
        // the parse default and also as the value used before any list runs. The search starts at
        // page 0 with no keyId.
        return searchListCache(null, 0, mListRequest != null ? StringUtils.parseStringToInt(mListRequest.extendInfo().get("pageSize"), 100) : 100);
    }

    /**
     * 查询List缓存对象
     *
     * @param keyId  list缓存对象的键图
     * @param page   当前页码
     * @param limit  每页显示条数
     * @return 返回查询出来的缓存列表对象
     */
    public List<T> searchListCache(String keyId, int page, int limit) {
        String storeName = com.nd.smartcan.frame.smtDao.DaoUtils.getTableName(mRequest.ns(), mRequest.name(), mRequest.languageSensitive());
        // member_id is read from the last list request rather than the template, so it is 0 before
        // list runs.
        int memberId = mListRequest != null ? StringUtils.parseStringToInt(mListRequest.extendInfo().get("member_id"), 0) : 0;
        List<Map<String, Object>> list = mBusinessCache.searchListCache(storeName, page, limit, keyId, true, memberId);
        return convertList(list);
    }

    /**
     * 根据查询条件查询List缓存对象
     *
     * @param field  查询的字段名称
     * @param where  查询的条件
     * @return 返回查询出来的字段值
     */
    public String searchListCacheField(@NonNull String field, String where) {
        String storeName = com.nd.smartcan.frame.smtDao.DaoUtils.getTableName(mRequest.ns(), mRequest.name(), mRequest.languageSensitive());
        int memberId = mListRequest != null ? StringUtils.parseStringToInt(mListRequest.extendInfo().get("member_id"), 0) : 0;
        return mBusinessCache.listCacheField(storeName, field, where, true, memberId);
    }

    /**
     * 查询List缓存对象的数量
     *
     * @param where  查询的条件
     * @return 返回查询出来的缓存对象的数量
     */
    public int searchCountForListCache(String where) {
        // "count(*)" is passed as the field name, so the store returns the row count as text; an
        // empty or null reply counts as 0.
        String res = searchListCacheField("count(*)", where);
        return TextUtils.isEmpty(res) ? 0 : Integer.parseInt(res);
    }

    /**
     * 清除单个数据的缓存
     */
    public void clearDetailCache() {
        mBusinessCache.deleteDetailCache(0, mRequest.ns(), mRequest.name());
    }

    /**
     * 根据查询条件查询Detail的缓存对象
     *
     * @param params     url参数
     * @return 返回查询出来的数据内容
     */
    public T getDetailCache(DaoHeader params) {
        // Without params the template is used as is; with params they are applied as bind params
        // on a copy, as get does with bindMap. The cache key is then built from that request and
        // DaoUtils.getBindMap().
        DaoRequest request = params != null ? mRequest.newBuilder().params(params).build() : mRequest;
        String keyId = DaoUtils.generateUniqueKey(request, DaoUtils.getBindMap());
        // A generated key is paired with the id "0", while getDetailCache(String) passes a null
        // key together with the caller's id.
        return getDetailCache(keyId, "0");
    }

    /**
     * 根据查询条件查询Detail的缓存对象
     *
     * @param id    id信息
     * @return 返回查询出来的数据内容
     */
    public T getDetailCache(String id) {
        return getDetailCache(null, id);
    }

    /**
     * 根据查询条件查询Detail的缓存对象集合
     *
     * @param idList    id集合
     * @return 返回查询出来的数据内容集合
     */
    public List<T> getDetailCacheList(List<String> idList) {
        String ns = mRequest.ns();
        String bizModule = mRequest.name();
        // member_id comes from the template's extend info here, unlike the list searches, which
        // read it from the last list request.
        int memberId = StringUtils.parseStringToInt(mRequest.extendInfo().get("member_id"), 0);
        List<String> resultList = mBusinessCache.detailCacheFieldList("data", ns, bizModule, idList, memberId);
        List<T> list = new ArrayList<>();
        // Each stored string is parsed by getT; empty or unparsable entries become null elements,
        // so the result keeps one element per returned string.
        for (String data : resultList) {
            list.add(getT(data));
        }
        return list;
    }

    /**
     * 判断trace是否被取样
     * @return 是否有取样
     */
    public boolean getSampled(){
        // The trace values come from the template request, not from the per-call copies.
        return mRequest.sampled();
    }

    /**
     * 获取trace id
     * @return trace id
     */
    public String getTraceId(){
        return mRequest.traceId();
    }

    /**
     * 获取span id
     * @return span id
     */
    public String getSpanId(){
        return mRequest.spanId();
    }

    /**
     * 根据查询条件查询Detail的缓存对象
     *
     * @param id    id信息
     * @param keyId 缓存键图
     * @return 返回查询出来的数据内容
     */
    private T getDetailCache(String keyId, String id) {
        // Reads the "data" column of the detail row selected by keyId or id, with member_id taken
        // from the template's extend info.
        int memberId = StringUtils.parseStringToInt(mRequest.extendInfo().get("member_id"), 0);
        String data = mBusinessCache.detailCacheField("data", keyId, mRequest.ns(), mRequest.name(), id, memberId);
        return getT(data);
    }

    /**
     * 获取缓存表的dbName
     * @return dbName
     */
    private String getDbName(){
        // A missing extend info or dbName entry yields null, which the constructors pass on to
        // BusinessCache.
        DaoHeader header = mRequest.extendInfo();
        return header!=null?header.get("dbName"):null;
    }

    /**
     * execute
     * @param json json
     * @param clazz class
     * @param client 网络访问端
     * @param method 方法
     * @param bindMap  映射参数
     * @param params   参数
     * @return 服务器返回数据
     * @throws DaoException
     */
    private <R> R execute(JSONObject json, Class<R> clazz, DaoClient client, String method, DaoHeader bindMap, DaoHeader params) throws DaoException {
        // Writes always set the network flag to true and set no cache mode, so the copy keeps
        // whatever cache mode the template carries.
        DaoRequest request = getDaoRequest(bindMap, params, true, null);
        // The callers in this class only ever pass these four literal method names.
        switch (method) {
            case "POST":
                request = request.newBuilder().post(json).build();
                break;
            case "PUT":
                request = request.newBuilder().put(json).build();
                break;
            case "DELETE":
                // A null body selects the bodiless delete call on the builder.
                if (json != null) {
                    request = request.newBuilder().delete(json).build();
                } else {
                    request = request.newBuilder().delete().build();
                }
                break;
            case "PATCH":
                request = request.newBuilder().patch(json).build();
                break;
        }
        try {
            DaoResponse response = client.newCall(request).execute();
            // Unlike the reads, only the network rows are consulted, and the first row is mapped
            // even when there are several; no rows gives null.
            List<Map<String, Object>> result = response.getListResult(true);
            if (result != null && result.size() > 0) {
                return PojoConverter.map2pojo(result.get(0), clazz);
            }
            return null;
        } catch (ResourceException e) {
            throw new DaoException(e);
        }
    }

    /**
     * 获取当前类的泛型类型
     *
     * @return 泛型类型
     */
    @SuppressWarnings("unchecked")
    private Class<T> getEntityClass() {
        // Works only when the runtime class directly extends SMTCacheDao with a concrete class
        // argument, such as NoteDao extends SMTCacheDao<Note>. A subclass of such a DAO, or a raw
        // extension, makes getGenericSuperclass return a plain Class, and the cast fails with
        // ClassCastException.
        Type type = getClass().getGenericSuperclass();
        return (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    /**
     * 获取服务url
     *
     * @return 服务url
     */
    protected abstract String getUrl();

    /**
     * 获取指定请求
     *
     * @param bindMap  映射参数
     * @param params   参数
     * @param sampling 是否强制使用网络数据
     * @param mode     缓存模式
     * @return 指定请求
     */
    private DaoRequest getDaoRequest(DaoHeader bindMap, DaoHeader params, boolean sampling, String mode) {
        // bindMap becomes the request params and params becomes extend info, which is how "page",
        // "pageSize" and "member_id", read elsewhere, reach the request.
        DaoRequest.Builder builder = mRequest.newBuilder();
        if (bindMap != null) {
            builder = builder.params(bindMap);
        }
        if (params !=null) {
            builder = builder.extendInfo(params);
        }
        if (mode != null) {
            builder = builder.cacheMode(mode);
        }
        // The network flag always follows sampling; asyncExecute reads it back through network()
        // to decide whether cache rows may be used.
        return builder.setNetwork(sampling).build();
    }

    /**
     * 获取最后的seq的值
     *
     * @return 最后的seq的值
     */
    private String getLastSeq(DaoResponse response) {
        if (response != null) {
            Map<String, Object> global = response.getCacheGlobal(false);
            if (global != null) {
                Object o = global.get("_last_seq");
                if (o != null) {
                    return o.toString();
                }
            }
        }
        // A missing response, global map or "_last_seq" entry all yield an empty string.
        return "";
    }

    /**
     * 获取当前页码值
     *
     * @param params 参数
     * @return 当前页码值
     */
    private int getPage(DaoHeader params) {
        String page;
        if (params != null) {
            page = params.get("page");
            if (!TextUtils.isEmpty(page)) {
                // Example: page "3" returns 3; a missing or empty page returns 0, and a
                // non-numeric value throws NumberFormatException.
                return Integer.valueOf(page);
            }
        }
        return 0;
    }

    /**
     * 执行列表请求并回调结果
     *
     * @param listener 数据被捕捉时的监听器
     * @param client   获取网络数据的executor
     */
    private void asyncExecute(@NonNull final IListDataRetrieveListener<T> listener, @NonNull DaoClient client) {
        // Relies on mListRequest already being set by list or nextPage, and updates mLastSeq for
        // the following page.
        final Handler handler = listener.getCallBackLooperHandler();
        try {
            final DaoResponse response = client.newCall(mListRequest).execute();
            mLastSeq = getLastSeq(response);
            boolean isCache;
            List<Map<String, Object>> result;
            // A request that forces the network ignores cache rows entirely; otherwise cache rows
            // are preferred and network rows are the fallback. The synchronous list paths do not
            // check network() and always prefer cache rows.
            if (mListRequest.network()) {
                result = response.getListResult(true);
                isCache = false;
            } else {
                result = response.getCacheListResult();
                if (result != null) {
                    isCache = true;
                } else {
                    result = response.getListResult(true);
                    isCache = false;
                }
            }

            // The global metadata comes from the same source as the rows, so it always agrees with
            // isCache.
            final Map<String, Object> global = isCache ? response.getCacheGlobal() : response.getGlobal();
            // The entities are converted before posting so that the Runnable captures a finished
            // list.
            final List<T> list = new ArrayList<>();
            if (result != null) {
                Class<T> clazz = getEntityClass();
                T t;
                for (Map<String, Object> map : result) {
                    t = PojoConverter.map2pojo(map, clazz);
                    list.add(t);
                }
            }
            if (isCache) { // 缓存数据
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCacheDataRetrieve(list, global, response.isCacheExpire());
                        }
                    });
                } else {
                    listener.onCacheDataRetrieve(list, global, response.isCacheExpire());
                }
            } else { // 网络数据
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onServerDataRetrieve(list, global);
                        }
                    });
                } else {
                    listener.onServerDataRetrieve(list, global);
                }
            }
        } catch (final ResourceException e) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onException(e);
                    }
                });
            } else {
                listener.onException(e);
            }
        } finally {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.done();
                    }
                });
            } else {
                listener.done();
            }
        }
    }

    /**
     * list的数据类型转换
     *
     * @param list list原数据
     * @return 带T类型的数据
     */
    private List<T> convertList(List<Map<String, Object>> list) {
        // Returns an empty list, never null, when the input is null.
        List<T> listT = new ArrayList<>();
        if (list != null) {
            Class<T> clazz = getEntityClass();
            T t;
            for (Map<String, Object> map : list) {
                t = PojoConverter.map2pojo(map, clazz);
                listT.add(t);
            }
        }
        return listT;
    }

    /**
     * 转换为相应的T类型对象
     *
     * @param data 源缓存数据
     * @return 相应的T类型对象
     */
    private T getT(String data) {
        T currentT = null;
        // Null or empty data skips parsing and yields null.
        if (!TextUtils.isEmpty(data)) {
            try {
                ObjectMapper objectMapper = Json2Std.getObectMapper();
                // The cached text is parsed as a JSON object into a generic map before it is
                // converted to T.
                Map<?, ?> map = objectMapper.readValue(data, Map.class);
                // 将map中所有的long值转成string
                if (map != null && !map.isEmpty()) {
                    Object key;
                    // Only values that are themselves maps or lists are passed to MapHelper; long
                    // values directly at the top level are left unchanged.
                    for (Object object : map.keySet()) {
                        key = object;
                        Object value = map.get(key);
                        if (value instanceof Map) {
                            MapHelper.mapValueLongToString((Map) value);
                        } else if (value instanceof List) {
                            MapHelper.listMapValueLongToString((List) value);
                        }
                    }
                }
                // Maps the adjusted map onto T; a JSON null parses to a null map, which converts
                // to null.
                currentT = objectMapper.convertValue(map, getEntityClass());
            } catch (IOException e) {
                // Parse failures are only logged, so the caller receives null.
                Logger.w(TAG, "getCache:" + e.getMessage());
            }
        }
        return currentT;
    }
}
