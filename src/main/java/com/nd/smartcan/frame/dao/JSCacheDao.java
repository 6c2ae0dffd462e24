/*
 * Serves list and detail requests coming from JS as strings, on top of one CacheDaoByUri<String>
 * with an empty resource URI. Each call parses a JSON paging string, derives an api id from the
 * page name, then runs a list or detail data layer either synchronously or with a JS listener
 * adapted by DataRetrieveUtils. The two data layers are created on first use and kept across
 * calls, so paging and settings from one call carry into the next until recycle clears them. Cache
 * search and cache clearing are passed straight to the handler.
 */
package com.nd.smartcan.frame.dao;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.frame.dao.CacheDefine.DetailDataLayer;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供通用Dao，通过唯一api来标示。<br/>
 * 该Dao不推荐使用，新开发的模块推荐使用子类CacheDaoByUri来实现。
 */
@SuppressWarnings({"JavadocReference", "JavaDoc"})
@Deprecated
public class JSCacheDao implements IJSHttpCacheBaseDao {

    private static final String TAG = "JSCacheDao";
    // Keys read from the JSON paging string; the last two are filled in by addTableKey from the
    // page name.
    private static final String KEY_PAGE_SIZE = "page_size";
    private static final String KEY_FIELD = "key_field";
    private static final String KEY_SORD_FIELD = "sort_field";
    private static final String KEY_NEXT_PAGE = "next_page";
    private static final String KEY_API_PACKAGE_NAME = "api_package_name";
    private static final String KEY_API_CLASS_NAME = "api_class_name";
    // Typed to String, so list and detail results come back as JSON strings; the constructor
    // chosen decides whether an api URI is set.
    private CacheDaoByUri<String> daoHandler = null;
    // Built by the first list call and then reused; null again only after recycle.
    private ListDataLayer mListDataLayer = null;
    private DetailDataLayer mDetailDataLayer = null;

    /**
     * JSCacheDao 构造方法一
     */
    public JSCacheDao() {
        daoHandler = new CacheDaoByUri<String>() {
            @Override
            protected String getResourceUri() {
                return "";
            }
        };
    }

    /**
     * JSCacheDao 构造方法二
     * @param apiUri api uri
     */
    public JSCacheDao(String apiUri) {
        daoHandler = new CacheDaoByUri<String>(apiUri) {
            @Override
            protected String getResourceUri() {
                return "";
            }
        };
    }

    /**
     *
     * ListDataLayer 用于列表资源获取，包含分页参数，获取数据过程
     *
     * @param listUri URL参数，必填；
     * @param listRquestParam 参数 page_size、key_field、sort_field必填，
     *   next_page值为true时加载下一页，否则加载第一页
     *   api_package_name、api_class_name为api唯一标示；
     *   如果不传，则以listUri做api唯一标示
     * @return {@link com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer}对象，用于返回UI结果。
     */
    private ListDataLayer getListDataLayerCustomize(String listUri, JSONObject listRquestParam) {
        if (mListDataLayer == null) {
            // Built only once per instance, so the uri, page size, key field and sort field of the
            // first call stay in effect until recycle, even if later calls pass other values.
            mListDataLayer = daoHandler.newListDataLayer(daoHandler.newListDefine()
                    .withApi(listUri)
                    .withPagesize(listRquestParam.optInt(KEY_PAGE_SIZE))
                    .withKeyField(listRquestParam.optString(KEY_FIELD))
                    .withSortField(listRquestParam.optString(KEY_SORD_FIELD)));
        }

        // list calls addTableKey first, so both keys are present and the api id of the layer and
        // the handler are updated from the page name on every call.
        if (listRquestParam.has(KEY_API_PACKAGE_NAME) && listRquestParam.has(KEY_API_CLASS_NAME)) {
            Api api = new Api(listRquestParam.optString(KEY_API_PACKAGE_NAME),
                    listRquestParam.optString(KEY_API_CLASS_NAME));
            mListDataLayer.getDataSourceDefine().withApiId(api);
            daoHandler.setApi(api);
        }

        return mListDataLayer;
    }

    /**
     * 校验参数并返回JsonObject
     *
     * @param jsonStrOfPageParam 分页参数
     * @return JsonObject
     */
    private JSONObject getListRequestParam(String jsonStrOfPageParam) {
        // Null or empty input, malformed JSON, or a missing required key all give null. For
        // example, {"page_size":20,"key_field":"id"} lacks sort_field and gives null.
        if (TextUtils.isEmpty(jsonStrOfPageParam)) {
            return null;
        }
        JSONObject jsonParam;
        try {
            jsonParam = new JSONObject(jsonStrOfPageParam);
        } catch (JSONException e) {
            Logger.w(TAG, "APF" + e.getMessage());
            return null;
        }
        if (jsonParam.has(KEY_PAGE_SIZE)
                && jsonParam.has(KEY_FIELD) && jsonParam.has(KEY_SORD_FIELD)) {
            return jsonParam;
        }
        return null;
    }

    /**
     * 为jsonParam json对象添加pageName属性
     * @param pageName  分页名称
     * @param jsonParam json对象
     */
    private void addTableKey(String pageName, JSONObject jsonParam) {
        if (TextUtils.isEmpty(pageName) || jsonParam == null) {
            return;
        }
        // Dashes and dots become underscores, so "a-b.c" gives "pageNamea_b_c". The class name is
        // the fixed string "className", so only the page name tells api ids apart.
        String className = "pageName" + pageName.replace('-', '_').replace('.', '_');
        try {
            jsonParam.put(KEY_API_PACKAGE_NAME, className);
            jsonParam.put(KEY_API_CLASS_NAME, "className");
        } catch (JSONException e) {
            Logger.w(getClass(), "APF" + e.getMessage());
        }
    }

    /**
     * 此函数不要在UI线程中调用
     *
     * @param uri backend的URI地址
     * @param paramsMapJsonStr	        参数Map的字符串形式。
     * @param listRquestParam 参数page_size、key_field、sort_field必填
     * @param isFroceFromServer 是否强制从服务器获取数据，false则可以从数据缓存获取数据。
     * @param pageName 分页名称
     * @return String
     * @throws DaoException DaoException
     */
    public String list(String uri, String paramsMapJsonStr, String listRquestParam, boolean isFroceFromServer, String pageName)
        throws DaoException {
        JSONObject jsonParam = getListRequestParam(listRquestParam);
        // Null here means a bad paging string or empty page name; a null list result below also
        // gives null.
        if (jsonParam == null || TextUtils.isEmpty(pageName)) {
            return null;
        }
        addTableKey(pageName, jsonParam);
        Map<String, Object> mapParam =  ClientResourceUtils.turnJsonStringToMap(paramsMapJsonStr);
        ListDataLayer listDataLayer = getListDataLayerCustomize(uri, jsonParam);
        List<String> list;
        // When next_page is true, the next page of the layer's current query is loaded and the new
        // params are not applied; otherwise the layer is reset, given the params, and the first
        // page is loaded.
        if (jsonParam.has(KEY_NEXT_PAGE) && jsonParam.optBoolean(KEY_NEXT_PAGE)) {
            list = listDataLayer.nextPage(isFroceFromServer);
        } else {
            // Reset comes before applyParam so the first page starts from fresh paging state.
            listDataLayer.reset();
            listDataLayer.applyParam(mapParam);
            list = listDataLayer.retrieveData(isFroceFromServer);
        }

        return DataRetrieveUtils.convertListToString(list);
    }

    /**
     * 此函数不要在UI线程中调用
     *
     * @param uri backend的URI地址
     * @param listener IJSDataRetrieveListener<String> 异步回调监听器
     * @param paramsMapJsonStr	        参数Map的字符串形式。
     * @param listRquestParam 参数page_size、key_field、sort_field必填
     * @param isFroceFromServer 是否强制从服务器获取数据，false则可以从数据缓存获取数据。
     * @param pageName 分页名称
     * @throws DaoException DaoException
     */
    public void list(String uri, IJSDataRetrieveListener listener, String paramsMapJsonStr, String listRquestParam,
				boolean isFroceFromServer, String pageName)  throws DaoException {
        // Same as the full variant with no request options.
        list(uri, listener, paramsMapJsonStr, listRquestParam, isFroceFromServer, pageName,  null);
    }

    /**
     * 此函数不要在UI线程中调用
     *
     * @param uri backend的URI地址
     * @param listener IJSDataRetrieveListener<String> 异步回调监听器
     * @param paramsMapJsonStr	        参数Map的字符串形式。
     * @param listRquestParam 参数page_size、key_field、sort_field必填
     * @param isFroceFromServer 是否强制从服务器获取数据，false则可以从数据缓存获取数据。
     * @param pageName 分页名称
     * @param reqOptions 请求参数。可以为null。
     * @throws DaoException DaoException
     */
    public void list(String uri, IJSDataRetrieveListener listener, String paramsMapJsonStr, String listRquestParam,
                     boolean isFroceFromServer, String pageName, Map<String, Object> reqOptions) throws DaoException {
        JSONObject jsonParam = getListRequestParam(listRquestParam);
        // A missing listener fails by exception with code -1; bad input is instead reported
        // through the listener with code -2, and no request is made.
        if (listener == null) {
            throw new DaoException(-1, "no listener");
        }
        if (jsonParam == null || TextUtils.isEmpty(pageName)) {
            listener.onException(new DaoException(-2, "param error"));
            return;
        }
        addTableKey(pageName, jsonParam);

        Map<String, Object> mapParam =  ClientResourceUtils.turnJsonStringToMap(paramsMapJsonStr);
        ListDataLayer listDataLayer = getListDataLayerCustomize(uri, jsonParam);
        if (jsonParam.has(KEY_NEXT_PAGE) && jsonParam.optBoolean(KEY_NEXT_PAGE)) {
            Log.d(TAG, "next page");

            // Options are set on both paths before the request, replacing those of a previous call
            // on the shared layer.
            listDataLayer.setOptions(reqOptions);
            listDataLayer.nextPageAsync(DataRetrieveUtils.getListRetrieveListener(listener));
        } else {
            Log.d(TAG, "get first page");
            listDataLayer.reset();
            listDataLayer.applyParam(mapParam);
            listDataLayer.setOptions(reqOptions);
            // Results reach the JS listener through DataRetrieveUtils, so list items are joined
            // into a JSON array string.
            listDataLayer.retrieveDataAsync(DataRetrieveUtils.getListRetrieveListener(listener),
                    isFroceFromServer);
        }
    }

    private DetailDataLayer getDetailDataLayerCustomize(String uri, JSONObject listRquestParam) {
        // Same create-once rule as the list layer: only the uri of the first detail call is used
        // until recycle.
        if (mDetailDataLayer == null) {
            mDetailDataLayer = daoHandler.newDetailDataLayer(daoHandler.newDetailDefine()
                    .withApi(uri));
        }

        if (listRquestParam.has(KEY_API_PACKAGE_NAME) && listRquestParam.has(KEY_API_CLASS_NAME)) {
            Api api = new Api(listRquestParam.optString(KEY_API_PACKAGE_NAME),
                    listRquestParam.optString(KEY_API_CLASS_NAME));
            mDetailDataLayer.getDataSourceDefine().withApiId(api);
            daoHandler.setApi(api);
        }

        return mDetailDataLayer;
    }

    /**
     * 通过列表特征值从缓存数据库中获取数据
     *
     * @param api api
     * @param offset 起始位置
     * @param size 分页大小
     * @param paramsMapJsonStr 查询参数，未使用。
     * @return List<String>
     */
    public List<String> searhListCache(String api, int offset, int size, String paramsMapJsonStr) {
        // The offset and size are passed straight to the handler's cache search.
        return daoHandler.searhListCache(api, offset, size);
    }

    /**
     * 此函数不要在UI线程中调用
     *
     * @param uri backend的URI地址
     * @param queryParams        参数Map的字符串形式。
     * @param isFroceFromServer 是否强制从服务器获取数据，false则可以从数据缓存获取数据。
     * @param pageName 分页名称
     * @return String
     * @throws DaoException DaoException
     */
    public String get(String uri, String queryParams, boolean isFroceFromServer, String pageName) throws DaoException {
        if (TextUtils.isEmpty(pageName)) {
            // An empty page name gives null without touching the data layer.
            return null;
        }
        Map<String, Object> mapParam =  ClientResourceUtils.turnJsonStringToMap(queryParams);
        // A new object, so the only keys present are the two api keys added from the page name.
        JSONObject jsonParam = new JSONObject();
        addTableKey(pageName, jsonParam);
        DetailDataLayer detailDataLayer = getDetailDataLayerCustomize(uri, jsonParam);
        detailDataLayer.applyParam(mapParam);
        detailDataLayer.reset();

        // The cast holds because the handler is typed to String.
        return (String) detailDataLayer.get(isFroceFromServer);
    }

    /**
     * 此函数不要在UI线程中调用
     *
     * @param uri backend的URI地址
     * @param listener IJSDataRetrieveListener<String> 异步回调监听器
     * @param queryParams        参数Map的字符串形式。
     * @param isFroceFromServer 是否强制从服务器获取数据，false则可以从数据缓存获取数据。
     * @param pageName 分页名称
     * @throws DaoException DaoException
     */
    public void get(String uri, IJSDataRetrieveListener listener, String queryParams, boolean isFroceFromServer,
				String pageName) throws DaoException {
        get(uri, listener, queryParams, isFroceFromServer, pageName, null);
    }

    /**
     * 此函数不要在UI线程中调用
     *
     * @param uri backend的URI地址
     * @param listener IJSDataRetrieveListener<String> 异步回调监听器
     * @param queryParams        参数Map的字符串形式。
     * @param isFroceFromServer 是否强制从服务器获取数据，false则可以从数据缓存获取数据。
     * @param pageName 分页名称
     * @param reqOptions 请求参数。可以为null。
     * @throws DaoException DaoException
     */
    public void get(String uri, IJSDataRetrieveListener listener, String queryParams, boolean isFroceFromServer,
                    String pageName, Map<String, Object> reqOptions) throws DaoException {
        if (listener == null) {
            // A missing listener fails by exception with code -1; an empty page name is reported
            // through the listener with code -2, and no request is made.
            throw new DaoException(-1, "no listener");
        }
        if (TextUtils.isEmpty(pageName)) {
            listener.onException(new DaoException(-2, "no guid"));
            return;
        }
        JSONObject jsonParam = new JSONObject();
        addTableKey(pageName, jsonParam);
        DetailDataLayer detailDataLayer = getDetailDataLayerCustomize(uri, jsonParam);
        // Options are set before params are applied and before the request starts.
        detailDataLayer.setOptions(reqOptions);

        Map<String, Object> mapParam =  ClientResourceUtils.turnJsonStringToMap(queryParams);
        detailDataLayer.applyParam(mapParam);
        // The value reaches the listener through objectToString, with an empty append-data string.
        detailDataLayer.retrieveDataAsync(DataRetrieveUtils.getDataRetrieveListener(listener), isFroceFromServer);
    }
    /**
     * 等价 List<T> list = getFirstListCache(); <br/>
     * if(list != null && list.size() > 0){return list.get(0);] <br/>
     * return null;
     */
    public String getFromListCache(){
        // Delegates to the handler's list cache.
        return daoHandler.getFromListCache();
    }

    /**
     * 清理列表缓存，需要在请求Web API时传入相同的参数请求才会被清理。<br/>
     */
    public void clearListCache() {
        daoHandler.clearListCache();
    }

    /**
     * 清理详情缓存，需要在请求Web API时传入相同的参数请求才会被清理。<br/>
     */
    public void clearDetailCache() {
        daoHandler.clearDetailCache();
    }

    /**调用该代码时，将释放dataLayer对象中内容*/
    public void recycle() {
        // The next list or get call rebuilds the layers from that call's uri and paging settings.
        mListDataLayer = null;
        mDetailDataLayer = null;
    }
}
