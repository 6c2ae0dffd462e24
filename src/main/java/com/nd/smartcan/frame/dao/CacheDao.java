/*
 * Adds cache-backed list and detail retrieval to RestDao: the list, nextPage and get overloads
 * drive a ListDataLayer or DetailDataLayer, by default one of each built lazily from a
 * DataSourceDefine, while the search, count, clear and getDetailCache methods read CacheProxyDb
 * directly for this DAO's api. Every list, nextPage and get overload merges options in one order,
 * trace headers first, then the stored list or detail options, then per-call options, so later
 * maps override earlier keys. Cached JSON or row maps become T through getT or PojoConverter.
 */
package com.nd.smartcan.frame.dao;

import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.cache.CacheProxyResult;
import com.nd.smartcan.datalayer.db.IDbInfo;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.tools.PojoConverter;
import com.nd.smartcan.frame.dao.CacheDefine.DetailDataLayer;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.IListDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CacheDao<T> extends RestDao<T> {
    private static final String TAG = "CacheDao";
    /**
     * Compared with the entity class name; when T is String, list-cache rows are returned as JSON
     * text instead of being mapped to a POJO.
     */
    private static final String STRING_TYPE = "java.lang.String";

    /**
     * Created on first use by getDefaultListDataLayer and kept for the life of this DAO; the
     * detail layer below works the same way.
     */
    protected ListDataLayer<T> mDefaultListDataLayer;
    protected DetailDataLayer<T> mDefaultDetailDataLayer;

    /**
     * Filled once by getTraceMap and reused, so every request from this DAO instance carries the
     * same trace and span ids.
     */
    private Map<String, Object> mTraceMap;
    /**
     * Stored by setListOptions; merged after the trace map and before per-call options on every
     * list and nextPage call.
     */
    private Map<String, Object> mListOptions;
    private Map<String, Object> mDetailOptions;

    public CacheDao(String mode) {
        super(mode);
    }

    public CacheDao() {
        super();
    }

    //列表缓存默认Define
    protected DataSourceDefine getDefaultListDefine() {
        return newListDefine();
    }

    //详情缓存默认Define
    protected DataSourceDefine getDefaultDetailDefine() {
        return newDetailDefine();
    }

    protected DataSourceDefine newListDefine() {
        // The list define takes its api id from getApi, mode "list", and the bare resource URI as
        // its api.
        DataSourceDefine define = new DataSourceDefine().withApiId(getApi())
                .withMode("list")
                .withApi(getResourceUri());
        //加密
        if (getEncrypt() != null && !getEncrypt().isEmpty()) {
            return define.withEncrypt(getEncrypt());
        }
        return define;
    }

    protected DataSourceDefine newDetailDefine() {
        // Detail requests append the object id to the resource URI, e.g. resource ".../users" with
        // object id "42" gives ".../users/42"; the mode string is also "list".
        return new DataSourceDefine().withApiId(getApi())
                .withMode("list")
                .withApi(getResourceUri() + "/" + getObjId());
    }

    public List<String> getEncrypt() {
        return null;
    }

    protected ListDataLayer<T> getDefaultListDataLayer() {
        if (mDefaultListDataLayer == null) {
            // Built once and reused, so later changes to what getDefaultListDefine returns do not
            // reach this layer.
            mDefaultListDataLayer = newListDataLayer(getDefaultListDefine());
        }
        return mDefaultListDataLayer;
    }

    protected ListDataLayer<T> newListDataLayer(DataSourceDefine define) {
        return new ListDataLayer<T>(define.getApiId(), define, this.getEntityClass());
    }

    protected DetailDataLayer<T> getDefaultDetailDataLayer() {
        if (mDefaultDetailDataLayer == null) {
            // The object id is captured when this layer is first built; later getObjId changes do
            // not alter the cached layer's URI.
            mDefaultDetailDataLayer = newDetailDataLayer(getDefaultDetailDefine());
        }
        return mDefaultDetailDataLayer;
    }

    protected DetailDataLayer<T> newDetailDataLayer(DataSourceDefine define) {
        return new DetailDataLayer<T>(define.getApiId(), define, this.getEntityClass());
    }

    protected void list(final ListDataLayer<T> listDataLayer, final IListDataRetrieveListener<T> listener, final Map<String, Object> params, final boolean isRefresh, Map<String, Object> options) {
        // Reset runs first, then bindParam and applyParam, so the new parameters are applied to
        // the reset layer.
        listDataLayer.reset();

        //只允许获取DataLayer后再实现子类覆写 bindParam 方法，完成自定义操作
        bindParam(listDataLayer.getDataLayer());

        listDataLayer.applyParam(params);

        // Example: if the trace map holds Pinpoint-SpanID "a" and the per-call options hold "b",
        // putAll order means the layer receives "b".
        Map<String, Object> mergeMap = new HashMap<>();
        mergeMap.putAll(getTraceMap());
        if (mListOptions != null && !mListOptions.isEmpty()) {
            mergeMap.putAll(mListOptions);
        }
        if (options != null && !options.isEmpty()) {
            mergeMap.putAll(options);
        }
        listDataLayer.setOptions(mergeMap);

        // Returns immediately; results reach the listener through the layer's async retrieval.
        listDataLayer.retrieveDataAsync(listener, isRefresh);
    }

    protected void list(final ListDataLayer<T> listDataLayer, final IListDataRetrieveListener<T> listener, final Map<String, Object> params, final boolean isRefresh) {
        // Null options means only the trace map and stored list options are applied.
        this.list(listDataLayer, listener, params, isRefresh, null);
    }

    public void list(final IListDataRetrieveListener<T> listener, final Map<String, Object> params, final boolean isRefresh) {
        this.list(listener, params, isRefresh, null);
    }

    public void list(final IListDataRetrieveListener<T> listener, final Map<String, Object> params, final boolean isRefresh, Map<String, Object> options) {
        this.list(getDefaultListDataLayer(), listener, params, isRefresh, options);
    }

    /**
     * Synchronous twin of the async list: identical reset, binding and option merge, then blocks
     * on retrieveData and passes on its DaoException.
     */
    protected List<T> list(final ListDataLayer<T> listDataLayer, final Map<String, Object> params, final boolean isRefresh, Map<String, Object> options) throws DaoException {
        listDataLayer.reset();

        //只允许获取DataLayer后再实现子类覆写 bindParam 方法，完成自定义操作
        bindParam(listDataLayer.getDataLayer());

        listDataLayer.applyParam(params);

        Map<String, Object> mergeMap = new HashMap<>();
        mergeMap.putAll(getTraceMap());
        if (mListOptions != null && !mListOptions.isEmpty()) {
            mergeMap.putAll(mListOptions);
        }
        if (options != null && !options.isEmpty()) {
            mergeMap.putAll(options);
        }
        listDataLayer.setOptions(mergeMap);

        // The returned list is whatever the layer produces for the requested refresh mode.
        return listDataLayer.retrieveData(isRefresh);
    }

    protected List<T> list(final ListDataLayer<T> listDataLayer, final Map<String, Object> params, final boolean isRefresh) throws DaoException {
        return this.list(listDataLayer, params, isRefresh, null);
    }

    public List<T> list(final Map<String, Object> params, final boolean isRefresh) throws DaoException {
        return this.list(params, isRefresh, null);
    }

    public List<T> list(final Map<String, Object> params, final boolean isRefresh, Map<String, Object> options) throws DaoException {
        return this.list(getDefaultListDataLayer(), params, isRefresh, options);
    }

    public void nextPage(final IListDataRetrieveListener<T> listener) {
        this.nextPage(listener, null);
    }

    public void nextPage(final IListDataRetrieveListener<T> listener, Map<String, Object> options) {
        this.nextPage(getDefaultListDataLayer(), listener, options);
    }

    protected void nextPage(final ListDataLayer<T> listDataLayer, final IListDataRetrieveListener<T> listener) {
        this.nextPage(listDataLayer, listener, null);
    }

    protected void nextPage(final ListDataLayer<T> listDataLayer, final IListDataRetrieveListener<T> listener, Map<String, Object> options) {
        // Unlike list, neither resets the layer nor reapplies params, so paging continues with the
        // parameters the last list call applied; only the options are rebuilt.
        Map<String, Object> mergeMap = new HashMap<>();
        mergeMap.putAll(getTraceMap());
        if (mListOptions != null && !mListOptions.isEmpty()) {
            mergeMap.putAll(mListOptions);
        }
        if (options != null && !options.isEmpty()) {
            mergeMap.putAll(options);
        }
        listDataLayer.setOptions(mergeMap);
        listDataLayer.nextPageAsync(listener);
    }

    protected int getListPageSize(final ListDataLayer<T> listDataLayer) {
        // Page size comes from the layer's own define, so a custom layer may report a different
        // size than the default one.
        return listDataLayer.getDataSourceDefine().getPagesize();
    }

    protected int getListPageSize() {
        return getListPageSize(getDefaultListDataLayer());
    }

    public List<T> searhListCache(final String condition, final int page, final int pageSize) {

        // Reads matching rows straight from the local list cache for this api, paged by page and
        // pageSize, without a network request.
        CacheProxyResult cacheProxyResult = CacheProxyResult.listResultWithCondition(condition, this.getApi(), true, page, pageSize, null);

        Class<T> entityClass = this.getEntityClass();
        List<T> cacheList = new ArrayList<T>();
        while (cacheProxyResult.next()) {
            Map<String, Object> dic = cacheProxyResult.resultDictionary();
            // For String entities each row becomes its JSON text; otherwise PojoConverter maps the
            // row onto the entity class.
            if (entityClass != null && entityClass.getName().equals(STRING_TYPE)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = JsonUtils.map2jsonObj(dic);
                } catch (JSONException e) {
                    Logger.w(TAG, "searhListCache" + e.getMessage());
                }
                cacheList.add((T) jsonObject.toString());
            } else {
                T pojo = PojoConverter.map2pojo(dic, entityClass);
                cacheList.add(pojo);
            }
        }
        return cacheList;
    }

    public String searchListField(String queryField, String condition) {
        // Returns a single field from the list cache rows matching condition, as a string.
        return CacheProxyDb.instance().listResultFieldWithCondition(queryField, condition, getApi(), true);
    }

    /**
     * 查询缓存列表总行数
     * @param condition 过滤字段
     * @return 总行数
     */
    public int searchCountForListCache(String condition){
        // Uses the field query with "count(*)" to get the row count as text; an empty result gives
        // 0, "17" gives 17, and non-numeric text makes Integer.parseInt throw.
        String count = CacheProxyDb.instance().listResultFieldWithCondition("count(*)", condition, getApi(), true);
        if (TextUtils.isEmpty(count)) {
            return 0;
        }
        return Integer.parseInt(count);
    }

    /**
     * 清空客户端对应api列表缓存
     */
    public void clearListCache() {
        CacheProxyDb.instance().deleteListCache(getApi());
    }

    /**
     * 清空客户端对应api详情缓存
     */
    public void clearDetailCache(){
        CacheProxyDb.instance().deleteDetailCache(getApi());
    }

    /**
     * 通过主键ID加载详情缓存
     * @param id 主键ID
     * @return 详情POJO,失败则返回空
     */
    public T getDetailCache(String id) {
        // getT returns null when no cached entry exists or its JSON cannot be converted.
        return this.getT(CacheProxyDb.instance().detailCache(id, this.getApi()));
    }

    /**
     * 通过主键ID列表加载对应详情缓存列表
     * @param ids 主键ID列表
     * @return 返回对应详情列表
     */
    public List<T> getDetailCacheList(List<String> ids) {
        List<String> jsonStrings = CacheProxyDb.instance().detailCacheList(this.getApi(), ids);
        List<T> models = new ArrayList<>();
        // One model per returned string in the same order; strings that fail conversion add null
        // elements.
        for (String json : jsonStrings) {
            models.add(this.getT(json));
        }
        return models;
    }

    /**
     * 通过get参数查询详情缓存
     * @param params 请求参数
     * @return 缓存POJO对象
     */
    public T getDetailCache(Map<String, Object> params) {
        return this.getT(this.getDetailCacheData(params));
    }

    /**
     * 通过get参数查询详情缓存
     * @param params 请求参数
     * @return 返回json格式字符串
     */
    public String getDetailCacheData(Map<String, Object> params) {
        // The cache key comes from the detail URL bound with these params plus an optional
        // language header.
        String key = this.getDetailUniqueIdentifier(params);
        return CacheProxyDb.instance().detailCacheForRequest(key, this.getApi());
    }

    private String getDetailUniqueIdentifier(Map<String, Object> params) {
        //语言加入
        Map<String, String> headMap = null;
        // For language-sensitive APIs the current accept-language is put into the header map given
        // to uniqueIdentifier; otherwise null is passed.
        if (getApi().languageSensitive) {
            headMap = new HashMap<>();
            headMap.put("AcceptLang", ClientResourceUtils.getAppMafAcceptLanguage());
        }

        // Builds a fresh detail define on each call, so the current getObjId is used here, unlike
        // the cached detail layer.
        ClientResource clientResource = new ClientResource(getDefaultDetailDefine().getApi());
        clientResource.bindArgument(params);
        HttpWrapper httpWrapper = new HttpWrapper(clientResource.getURIBindMap());
        return httpWrapper.uniqueIdentifier(null, headMap);
    }


    public T getT(String json) {
        T result = null;
        // Null or empty JSON skips parsing and yields null.
        if (!TextUtils.isEmpty(json)) {
            try {
                ObjectMapper mapper = Json2Std.getObectMapper();
                Map map = mapper.readValue(json, Map.class);
                if (map != null && !map.isEmpty()) {
                    // Each top-level value that is a Map or List is passed to MapHelper before
                    // conversion; top-level scalars are left as read.
                    for (Object key : map.keySet()) {
                        Object child = map.get(key);
                        if (child instanceof Map) {
                            MapHelper.mapValueLongToString((Map) child);
                        } else if (child instanceof List) {
                            MapHelper.listMapValueLongToString((List) child);
                        }
                    }
                }
                // Any parse or conversion failure is logged, the message as a warning and the raw
                // JSON at debug level, and null is returned.
                result = mapper.convertValue(map, this.getEntityClass());
            } catch (Exception e) {
                Logger.w(TAG, "getCache:" + e.getMessage());
                Logger.d(TAG, "exception data:" + json);
            }
        }

        return result;
    }

    @Override
    public T get(Map<String, Object> options) throws DaoException {
        // Uses the default detail layer with refresh off.
        return this.get(getDefaultDetailDataLayer(), options);
    }

    protected T get(final DetailDataLayer<T> detailDataLayer, Map<String, Object> options) throws DaoException {
        // The three-argument overload takes its map as request params, so the map passed here is
        // applied through applyParam with null options.
        return this.get(detailDataLayer, options, false);
    }

    public T get(Map<String, Object> params, final boolean isRefresh) throws DaoException {
        return this.get(getDefaultDetailDataLayer(), params, isRefresh);
    }

    public T get(final DetailDataLayer<T> detailDataLayer, Map<String, Object> params, final boolean isRefresh) throws DaoException {
        return this.get(detailDataLayer, params, isRefresh, null);
    }

    public T get(Map<String, Object> params, final boolean isRefresh, Map<String, Object> options) throws DaoException {
        return this.get(getDefaultDetailDataLayer(), params, isRefresh, options);
    }

    /**
     * Unlike list, the detail layer is not reset before binding; bindParam and applyParam run on
     * its current state.
     */
    protected T get(final DetailDataLayer<T> detailDataLayer, Map<String, Object> params, final boolean isRefresh, Map<String, Object> options) throws DaoException {
        //只允许获取DetailDataLayer后再实现子类覆写 bindParam 方法，完成自定义操作
        bindParam(detailDataLayer.getDataLayer());

        detailDataLayer.applyParam(params);

        Map<String, Object> mergeMap = new HashMap<>();
        mergeMap.putAll(getTraceMap());
        if (mDetailOptions != null && !mDetailOptions.isEmpty()) {
            mergeMap.putAll(mDetailOptions);
        }
        if (options != null && !options.isEmpty()) {
            mergeMap.putAll(options);
        }

        detailDataLayer.setOptions(mergeMap);
        // Blocks until the layer returns the entity or throws DaoException.
        return detailDataLayer.get(isRefresh);
    }

    public T getFromListCache() {
        Class<T> entityClass = this.getEntityClass();

        // Reads the single list-cache row whose id is getObjId for this api and converts it as
        // searhListCache does.
        CacheProxyResult cacheProxyResult = CacheProxyResult.listRow(this.getObjId(), this.getApi(), null);
        Map<String, Object> dic = cacheProxyResult.resultDictionary();
        if (entityClass != null && entityClass.getName().equals(STRING_TYPE)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JsonUtils.map2jsonObj(dic);
            } catch (JSONException e) {
                Logger.w(TAG, "getFromListCache" + e.getMessage());
            }

            return (T) jsonObject.toString();
        } else {
            T pojo = PojoConverter.map2pojo(dic, entityClass);
            return pojo;
        }
    }

    public void get(final IDataRetrieveListener listener, final Map<String, Object> params, final boolean isRefresh) {
        this.get(listener, params, isRefresh, null);
    }

    public void get(final IDataRetrieveListener listener, final Map<String, Object> params, final boolean isRefresh, Map<String, Object> options) {
        // Async detail fetch on the default layer; the result reaches the listener.
        this.get(getDefaultDetailDataLayer(), listener, params, isRefresh, options);
    }

    protected void get(final DetailDataLayer<T> detailDataLayer, final IDataRetrieveListener listener, final Map<String, Object> params, final boolean isRefresh) {
        this.get(detailDataLayer, listener, params, isRefresh, null);
    }

    protected void get(final DetailDataLayer<T> detailDataLayer, final IDataRetrieveListener listener, final Map<String, Object> params, final boolean isRefresh, Map<String, Object> options) {
        //只允许获取DetailDataLayer后再实现子类覆写 bindParam 方法，完成自定义操作
        bindParam(detailDataLayer.getDataLayer());

        detailDataLayer.applyParam(params);

        Map<String, Object> mergeMap = new HashMap<>();
        mergeMap.putAll(getTraceMap());
        if (mDetailOptions != null && !mDetailOptions.isEmpty()) {
            mergeMap.putAll(mDetailOptions);
        }
        if (options != null && !options.isEmpty()) {
            mergeMap.putAll(options);
        }
        detailDataLayer.setOptions(mergeMap);
        // Same setup as the synchronous detail get, but the result goes to the listener.
        detailDataLayer.retrieveDataAsync(listener, isRefresh);
    }

    public String getCacheTableName() {
        // Name of the local cache table that CacheProxyDb uses for this api.
        return CacheProxyDb.instance().tableNameForApi(getApi());
    }

    /**
     * 设置列表参数
     * @param listDataLayer 框架无法使用此参数 (给二次开发提供使用,二次开发可以通过继承ListDataLayer实现定制的数据层参数)
     * @param options 列表参数
     */
    @Deprecated
    public void setListOptions(ListDataLayer<T> listDataLayer, Map<String, Object> options) {
        // The layer argument is ignored; the stored options apply to every later list and nextPage
        // call on any layer of this DAO.
        this.mListOptions = options;
    }

    /**
     * 设置详情参数
     * @param detailDataLayer 框架无法使用此参数 (给二次开发提供使用,二次开发可以通过继承DetailDataLayer实现定制的数据层参数)
     * @param options 详情参数
     */
    @Deprecated
    public void setDetailOptions(DetailDataLayer<T> detailDataLayer, Map<String, Object> options) {
        // The layer argument is ignored; the stored options apply to every later get call on any
        // detail layer of this DAO.
        this.mDetailOptions = options;
    }

    /**
     * Hook for subclasses, empty by default; list and get call it after obtaining the data layer
     * and before applyParam, while nextPage does not.
     */
    protected void bindParam(IDataLayer dataLayer) {

    }

    /**
     * 设置列表参数(注意:
     * 1."Pinpoint-SpanID"与"Pinpoint-TraceID", 如果重复设置,则调用者需自己管理,保证他的唯一性和正确性.
     * 2."Pinpoint-ProxyApp"不应进行替换.)
     * @param options 列表参数
     */
    @Deprecated
    public void setListOptions(Map<String, Object> options) {
        this.setListOptions(null, options);
    }

    /**
     * 设置详情参数(注意:
     * 1."Pinpoint-SpanID"与"Pinpoint-TraceID", 如果重复设置,则调用者需自己管理,保证他的唯一性和正确性.
     * 2."Pinpoint-ProxyApp"不应进行替换.)
     * @param options 详情参数
     */
    @Deprecated
    public void setDetailOptions(Map<String, Object> options) {
        this.setDetailOptions(null, options);
    }

    private Map<String, Object> getTraceMap() {
        try {
            // The map is assigned before it is filled, so if building throws, the warning is
            // logged and the partly filled map is kept and not rebuilt.
            if (mTraceMap == null) {
                mTraceMap = new HashMap<String, Object>();
                mTraceMap.put("Pinpoint-TraceID", this.getTraceId());
                mTraceMap.put("Pinpoint-SpanID", this.getSpanId());
                mTraceMap.put("Pinpoint-ProxyApp", ClientResourceUtils.getPinpoint_ProxyApp(ClientResource.getAppName()));
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }

        return mTraceMap;
    }

    protected IDbInfo getSelfDbInfo() {
        return null;
    }

    @Override
    Map<String, Object> getApiExtendInfo() {
        // When a subclass supplies database info with non-empty module and database names, e.g.
        // "im" and "msg", the extend map carries dbName "im_msg"; otherwise the parent's info is
        // returned.
        IDbInfo dbInfo = getSelfDbInfo();
        if (dbInfo != null) {
            String moduleName = dbInfo.getModuleName();
            String dbName = dbInfo.getDbName();
            if (!TextUtils.isEmpty(moduleName)
                    && !TextUtils.isEmpty(dbName)) {
                Map<String, Object> extend = new HashMap<>();
                extend.put("dbName", moduleName + "_" + dbName);
                return extend;
            }
        }
        return super.getApiExtendInfo();
    }
}
