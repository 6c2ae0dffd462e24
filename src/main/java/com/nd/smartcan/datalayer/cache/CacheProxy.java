/*
 * Mediates between an HTTP client (HttpWrapper) and the shared local cache database (CacheProxyDb)
 * for one Api, in either list mode (paged, optionally incremental) or detail mode.
 * generateUniqueKey must run before any cache lookup or save: it writes the paging GET fields and
 * bound arguments and computes mUniqueKey, the identifier under which both queryCache and
 * cacheResult read and write rows. The send and get methods decide whether to answer from the
 * cache, refresh in the background, or hit the network. Network results go through cacheResult,
 * which maps the HTTP status to a CacheProxyResult and stores data through the subclass extraction
 * hooks. Paging state (mPage, mLastSeq, mPageSize) is shared between these steps and is advanced
 * by the incremental loop.
 */
package com.nd.smartcan.datalayer.cache;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.thread.MafThreadManager;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.tools.SdkEnvironment;
import com.nd.smartcan.datalayer.tools.WorkerThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Base class for cache proxy<br/>
 * Encapsulation of client and cache, serve as a medium between them. <br/>
 * 
 */
abstract public class CacheProxy {
    /**
     * Raw HTTP codes compared in cacheResult; getReturnStatus folds every 2xx code into STAT_OK,
     * and all others are compared as received.
     */
    protected final static int STAT_OK = 200;
    protected final static int STAT_NO_CHANGE = 304;
    protected final static int STAT_NEED_LOGIN = 401;
    protected final static int STAT_UNAUTHORIZE = 403;
    protected final static int STAT_ERROR = 406;
    protected final static int STAT_KICKOUT = 409;

    /**
     * Keys of the info map that saveListCache stores with each list page, next to the data and the
     * global map.
     */
    protected final static String kInfoFieldTick = "tick";
    protected final static String kInfoFieldExpire = "expire";
    protected final static String kInfoFieldPage = "page";
    protected final static String kInfoFieldKeyField = "keyField";
    protected final static String kInfoFieldSortField = "sortField";
    protected final static String kInfoFieldIncrementMode = "incrementMode";
    protected final static String kInfoFieldIncrementTick = "incrementTick";
    protected final static String kInfoFieldLastSeq = "lastSeq";
    protected final static String kInfoFieldEncrypt = "encrypt";
    /**
     * Of these header keys, only inform_tick is read here, in cacheResult, from the map returned
     * by getHeader.
     */
    protected final static String kHeaderFieldTick = "tick";
    protected final static String kHeaderFieldInformTick = "inform_tick";

    /**
     * Names of the arguments bound on the HTTP client for list requests; generateUniqueKey removes
     * them before computing the identifier and binds them again afterwards.
     */
    protected final static String kPagerFieldPage = "__page";
    protected final static String kPagerFieldCount = "__count";
    protected final static String kPagerFieldLastSeq = "__lastseq";
    protected final static String kPagerFieldStart = "__start";
    protected final static String kPagerFieldListTick = "__timestamp";

    //请求执行的接口
    protected Api mApi;
    /**
     * Selects the path: listCache adds paging and uses the list tables, and any other mode is
     * handled as a detail request in queryCache.
     */
    protected CacheMode mCacheMode;

    /**
     * When true, the send methods skip the cache-only answer and always go to the network.
     */
    protected boolean mForceRequest = false;  //强制从服务取数据

    /**
     * Chooses how haveNextPage reads a page size: 0 means any non-empty page implies more data,
     * and any other value requires a full page.
     */
    protected int mLastPageCondition;

    public int getLastPageCondition() {
        return mLastPageCondition;
    }

    public void setLastPageCondition(int mLastPageCondition) {
        this.mLastPageCondition = mLastPageCondition;
    }

    /**
     * Example with mPageSize 100 and 30 rows returned: condition 0 gives true because 30 > 0; any
     * other condition gives false because 30 < 100.
     */
    private boolean haveNextPage(int size) {
        if (mLastPageCondition == 0) {
            return size > 0;
        }
        return size >= mPageSize;
    }

    public void setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode;
    }

    /**
     * mIncrementInit is set to true by generateUniqueKey when increment mode is on and no list
     * tick is stored yet, and saveListCache then delays saving the tick until the last page.
     */
    protected boolean mIncrementMode = false;     //是否增量模式
    protected boolean mIncrementInit = false;

    protected boolean mLoginRequired = false;

    //增量时一般需要参数
    protected String mLastSeq = "";
    protected int mPage = 0;
    /**
     * Also bound as __count, so it takes part in the unique key unless increment mode excludes its
     * parameter name.
     */
    protected int mPageSize = 100;

    protected String mKeyField = "";
    protected String mSortField = "";

    protected String mWc;

    /**
     * Lifetime passed to the cache database on every save; cacheResult caps it at 99999999, the
     * same value setNeverExpire uses.
     */
    protected long mExpire = 0;// 过期时间
    // 自定义参数
    protected Map<String, String> mOtherParam = new HashMap<String, String>();

    //客户端请求服务器的Http请求
    protected HttpWrapper mHttpClient;

    //数据缓存类
    protected CacheProxyDb mCacheDb;

    // 返回的数据列表
    protected List<Object> lResponseJson;
    // 返回的Map数据
    protected Map<String, Object> mResponseJson;

    /**
     * Server-side parameter names for paging; a name left empty means generateUniqueKey does not
     * add that GET field.
     */
    protected String mApiParamNameForStart;
    protected String mApiParamNameForPage;
    protected String mApiParamNameForLastSeq;
    protected String mApiParamNameForPageSize;

    /**
     * Identifier of the current request in the cache; it is null until generateUniqueKey has run.
     */
    protected String mUniqueKey;

    /**
     * Stored in the list info map under "encrypt"; the detail save path does not pass it.
     */
    protected List<String> mEncrypt;

    /**
     * init must be called before any request method, because they dereference mHttpClient, mApi
     * and mCacheDb.
     */
    public CacheProxy() {
    }

    /**
     * 异步回调
     */
    public interface CacheProxyCallBackResult {
        /**
         * Receives the outcome of asynchronous requests, on the MafThreadManager worker rather
         * than the caller's thread.
         */
        public void CallBackResult(CacheProxyResult cacheProxyResult);
    }

    /**
     * HTTP 获取列表数据存储时用到的KEY，其中包含 __page __lastseq caller args 等引起请求结果变化的KEY（主要用于增量）
     * @return
     */
    public List<String> getIdentifierExceptKeys() {
        // Returning null adds nothing; a subclass can return extra parameter names to keep out of
        // the unique key, next to the paging names generateUniqueKey always excludes.
        return null;
    }

    /**
     * 回去头信息（包含 Tick 和 InformTick）
     *
     * @return
     */
    public Map<String, Object> getHeader() {
        // A null header means cacheResult reads no inform tick and never queues an expire check.
        return null;
    }

    /**
     * Takes the shared CacheProxyDb instance and resets increment mode, so setIncrementMode has to
     * be called after init.
     */
    public void init(HttpWrapper httpClient, Api api) {
        mHttpClient = httpClient;
        mApi = api;
        mCacheDb = CacheProxyDb.instance();

        mIncrementMode = false;
    }

    public void setKeyField(String field) {
        mKeyField = field;
    }

    public void setSortField(String field) {
        mSortField = field;
    }

    public void setApiParamNameForStart(String name) {
        mApiParamNameForStart = name;
    }

    public void setApiParamNameForPage(String name) {
        mApiParamNameForPage = name;
    }

    public void setApiParamNameForPageSize(String name) {
        mApiParamNameForPageSize = name;
    }

    public void setApiParamNameForLastSeq(String name) {
        mApiParamNameForLastSeq = name;
    }

    /**
     * 获取缓存过期时间
     */
    public long getExpire() {
        return mExpire;
    }

    /**
     * 多久以后数据过期，定时刷新
     * 
     * @param expire
     *            时间毫秒
     */
    public void setExpire(long expire) {
        mExpire = expire;
    }

    /**
     * 设置数据永不过期
     */
    public void setNeverExpire() {
        // Matches the cap cacheResult applies to mExpire, so any larger setExpire value ends up
        // equal to this one.
        mExpire = 99999999;
    }

    /**
     * 获取请求的接口
     * 
     * @return api
     */
    public Api getApi() {
        return mApi;
    }

    public String getApiNs() {
        return mApi.ns;
    }

    public String getApiName() {
        return mApi.name;
    }

    /**
     * 获取缓存模式
     * 
     */
    public CacheMode getCacheMode() {
        return this.mCacheMode;
    }

    /**
     * 是否忽略本地cache 重新从server获取数据，
     * 
     * @param force
     *            true 忽略本地cache
     */
    public void setForceRequest(boolean force) {
        mForceRequest = force;
    }

    /**
     * 设置下一页的lastSeq
     */
    public void setNextPageWithLastSeq(String lastSeq) {
        mLastSeq = lastSeq;
    }

    /**
     * 设置页码
     * 
     * @param page
     *            下一页码
     */
    public void setPage(int page) {
        mPage = page;
    }

    /**
     * 当前页码
     * 
     * @return 页码
     */
    public int getPage() {
        return mPage;
    }

    /**
     * 下一页
     */
    public void nextPage() {
        // Only moves the page counter; the new value reaches the server on the next
        // generateUniqueKey.
        setPage(mPage + 1);
    }

    /**
     * 设置每页的条目
     * 
     * @param count
     *            条目数
     */
    public void setPageSize(int count) {
        mPageSize = count;
    }

    /**
     * 每页的条数
     * 
     * @return 条目数
     */
    public int getPageSize() {
        return mPageSize;
    }

    /**
     * 返回的数据是否增量数据
     */
    public void setIncrementMode(boolean increment) {
        mIncrementMode = increment;
    }

    /**
     * 返回的数据是否增量数据
     */
    public boolean isIncrement() {
        return mIncrementMode;
    }

    public boolean isLoginRequired() {
        return mLoginRequired;
    }

    /**
     * set where clause
     */
    public void setWC(String wc) {
        mWc = wc;
    }

    public String getWC() {
        return mWc;
    }

    public String getUniqueKey() {
        return mUniqueKey;
    }

    private void generateUniqueKey() {
        // In list mode the paging values are sent as GET fields; the start offset is page times
        // size, e.g. page 2 with size 100 sends start 200. A failure here is logged and key
        // generation continues.
        if (mCacheMode == CacheMode.listCache) {
            try {
                if (!StringUtils.isEmpty(mApiParamNameForStart))
                    mHttpClient.addGetField(mApiParamNameForStart, String.valueOf(mPage * mPageSize));
                if (!StringUtils.isEmpty(mApiParamNameForLastSeq))
                    mHttpClient.addGetField(mApiParamNameForLastSeq, mLastSeq);
                if (!StringUtils.isEmpty(mApiParamNameForPage))
                    mHttpClient.addGetField(mApiParamNameForPage, String.valueOf(mPage));
                if (!StringUtils.isEmpty(mApiParamNameForPageSize))
                    mHttpClient.addGetField(mApiParamNameForPageSize, String.valueOf(mPageSize));
            } catch (Exception e) {
                Logger.w(getClass(), "" + e.getMessage());
            }
        }

        // Paging parameters are excluded so every page of the same query shares one unique key,
        // and the page is told apart by the page and lastSeq values passed to the cache calls.
        List<String> incKeys = new Vector<>();
        incKeys.add(mApiParamNameForLastSeq);
        incKeys.add(mApiParamNameForPage);
        incKeys.add(mApiParamNameForStart);

        List<String> key = getIdentifierExceptKeys();
        if (key != null) {
            incKeys.addAll(key);
        }

        //增量模式下把 pagesize 参数名也加入排除列表
        if (mIncrementMode) {
            // In increment mode the page size is excluded as well, so changing it does not split
            // the cached list.
            incKeys.add(mApiParamNameForPageSize);
        }

        // __count stays bound while the identifier is computed, while the per-page bindings from
        // an earlier call are removed first and bound again below.
        if (mCacheMode == CacheMode.listCache) {
            mHttpClient.bindArgument(kPagerFieldCount, String.valueOf(mPageSize));
            mHttpClient.delBindArgument(kPagerFieldPage);
            mHttpClient.delBindArgument(kPagerFieldLastSeq);
            mHttpClient.delBindArgument(kPagerFieldStart);
            mHttpClient.delBindArgument(kPagerFieldListTick);
        }

        Map<String, String> identifierWithExtraInfo = null;
        // For language-sensitive APIs the app's Accept-Language value is passed as extra
        // identifier input.
        if(mApi.languageSensitive){
            identifierWithExtraInfo = new HashMap<>();
            identifierWithExtraInfo.put("AcceptLang",ClientResourceUtils.getAppMafAcceptLanguage());
        }

        mUniqueKey = mHttpClient.uniqueIdentifier(incKeys,identifierWithExtraInfo);

        if (mCacheMode == CacheMode.listCache) {
            mHttpClient.bindArgument(kPagerFieldPage, String.valueOf(mPage));
            mHttpClient.bindArgument(kPagerFieldLastSeq, mLastSeq);
            mHttpClient.bindArgument(kPagerFieldStart, String.valueOf(mPage * mPageSize));

            // The stored list tick is sent as __timestamp. An empty or "0" tick is sent as "0",
            // and in increment mode it marks this as an initial load (mIncrementInit).
            String listTick = mCacheDb.tickForListRequest(mUniqueKey, mApi);

            if (TextUtils.isEmpty(listTick) || TextUtils.equals(listTick, "0")) {
                if (mIncrementMode) {
                    mIncrementInit = true;
                }
                listTick = "0";
            }

            mHttpClient.bindArgument(kPagerFieldListTick, listTick);
        }
    }

    /**
     * 子类实先根据请求结果，返回详细类的 Key
     * @return
     */
    protected String getDetailKeyFromResponse() {
        // Without a key field the key is "0". The key is read from mResponseJson, which
        // cacheResult fills before saving, and any exception during parsing or lookup, including a
        // missing key whose null value is converted to a string, also yields "0".
        if (StringUtils.isEmpty(mKeyField)) {
            return "0";
        }

        try {
            String retStr = getDetailFromResponse();
            Json2Std json2Std = new Json2Std(retStr);
            json2Std.getResultMap();
            return mResponseJson.get(mKeyField).toString();
        } catch (Exception e) {
            return "0";
        }
    }
    /**
     * 子类实先根据请求结果，返回详细类数据
     * @return
     */
    protected abstract String getDetailFromResponse();

    /**
     * 子类实先根据请求结果，返回列数据
     * @return
     */
    protected abstract List<Object> getListDataFromResponse();

    protected abstract Map<String, Object> getListGlobalFromResponse();

    protected abstract long getResponseTick();

    protected abstract String getErrorMsgFromResponse();

    protected abstract String getDeletedFromResponse();
    /**
     * 根据不同的返回码，做出不同的处理
     * 
     * @return 服务器处理的结果
     */
    protected int getReturnStatus() {
        // Example: 204 becomes 200 (STAT_OK), while 304 and 401 pass through unchanged for the
        // switch in cacheResult.
        int statCount = getReturnCode();
        if (statCount >= 200 && statCount < 300) {
            return STAT_OK;
        }
        return statCount;
    }

    protected int getReturnCode() {
        return mHttpClient.getHttpStatus();
    }

    /**
     * Stored only in mOtherParam, where getOptionalParam reads it back.
     */
    public void setOptionalParam(String key, String value) {
        mOtherParam.put(key, value);
    }

    public String getOptionalParam(String key) {
        return mOtherParam.get(key);
    }

    // 保存网络请求的结果
    public CacheProxyResult cacheResult(int page, String lastSeq) {
        Logger.d(getClass(), "cacheResult start");
        long getRetrievedJson_Start = System.currentTimeMillis();
        // Both response forms are pulled from the client before any hook runs;
        // getDetailKeyFromResponse later reads the map form.
        mResponseJson = mHttpClient.getRetrievedJson();
        long getRetrievedJson_cost = System.currentTimeMillis()-getRetrievedJson_Start;
        Logger.d(getClass(),"time for cacheResult : getRetrievedJson, "+getRetrievedJson_cost+" ms");

        long getlRetrievedJson_Start = System.currentTimeMillis();
        lResponseJson = mHttpClient.getlRetrievedJson();
        long getlRetrievedJson_cost = System.currentTimeMillis()-getlRetrievedJson_Start;
        Logger.d(getClass(),"time for cacheResult : getlRetrievedJson, "+getlRetrievedJson_cost+" ms");
        // The inform tick is cast to Long, so a header value of any other type throws here.
        Map<String, Object> header = getHeader();
        long inform_tick = 0;

        if (header != null && header.containsKey(kHeaderFieldInformTick)) {
            inform_tick = (Long) header.get(kHeaderFieldInformTick);
        }

        long tick = getResponseTick();

        //过期时间不超过永不过期的取值
        if (mExpire > 99999999L){
            mExpire = 99999999L;
        }

        // A server inform tick newer than the one stored for this URL queues the URL on the
        // expire-inform worker thread; the stored tick is not changed here.
        if (inform_tick > serverInformTick()) {
            notifyExpireInform(mHttpClient.getUrl());
        }

        // 401 gives needLogin, 409 kickOut, 2xx saves data, 304 refreshes expiry and keeps the
        // local cache, 406 gives requestFailed with the server's error message, 403 gives
        // permissionDeny, and any other code gives serverFailed.
        int requestStatus = getReturnStatus();

        switch (requestStatus) {
            case STAT_NEED_LOGIN:
                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.needLogin, null,
                        mHttpClient.getLastException());
            case STAT_KICKOUT:
                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.kickOut, null,
                        mHttpClient.getLastException());
            case STAT_OK:
                if (mCacheMode == CacheMode.listCache) {
                    return saveListCache(tick, page, lastSeq);
                }
                return saveDetailCache(tick);
            // Nothing changed on the server, so only the expiry of the existing rows is renewed.
            case STAT_NO_CHANGE:
                if (mCacheMode == CacheMode.listCache) {
                    mCacheDb.updateExpireforListRequest(mExpire, mUniqueKey, mApi);
                } else if (mCacheMode == CacheMode.detailCache) {
                    mCacheDb.updateExpireforDetailRequest(mExpire, mUniqueKey, mApi);
                }

                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.keepLocalCache, null,
                        mHttpClient.getLastException());
            case STAT_ERROR:
                String errorMsg = getErrorMsgFromResponse();
                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.requestFailed, errorMsg,
                        mHttpClient.getLastException());
            case STAT_UNAUTHORIZE:
                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.permissionDeny, null,
                        mHttpClient.getLastException());
            default:
                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.serverFailed, null,
                        mHttpClient.getLastException());
        }
    }

    /**
     * 当服务器返回数据时，保存详细数据流程
     * @param tick
     * @return
     */
    @SuppressWarnings("unchecked")
    protected CacheProxyResult saveDetailCache(long tick) {
        // The result is built from the response and returned at once, while the database write
        // runs asynchronously.
        String key = getDetailKeyFromResponse();
        String json = getDetailFromResponse();
        CacheProxyResult ret = CacheProxyResult.detailResultWithData(json);
        ret.mRequestStat = CacheProxyResult.RequestStat.requestSuccess;

        mCacheDb.updateDetailCacheAsync(mUniqueKey, mApi, key, json, mExpire, tick);
        return ret;
    }

    protected CacheProxyResult saveListCache(long tick, int page, String lastSeq) {
        Logger.d(getClass(), "saveListCache start");
        long getListDataFromResponse_start = System.currentTimeMillis();
        List<Object> data = getListDataFromResponse();
        long getListDataFromResponse_cost = System.currentTimeMillis()-getListDataFromResponse_start;
        Logger.d(getClass(), "time for saveListCache : getListDataFromResponse, "+getListDataFromResponse_cost+" ms");

        long getListGlobalFromResponse_start = System.currentTimeMillis();
        Map<String, Object> global = getListGlobalFromResponse();
        long getListGlobalFromResponse_cost = System.currentTimeMillis()-getListGlobalFromResponse_start;
        Logger.d(getClass(), "time for saveListCache : getListGlobalFromResponse, "+getListGlobalFromResponse_cost+" ms");

        // An empty global map keeps the later calls from receiving null.
        if (global == null) {
            global = new HashMap<>();
        }

        // Metadata saved with the page, so later reads know the key field, sort field, tick,
        // expiry, page, mode, lastSeq and encrypted fields.
        Map<String, Object> de = new HashMap<>();
        de.put(kInfoFieldKeyField, mKeyField);
        de.put(kInfoFieldSortField, mSortField);
        de.put(kInfoFieldTick, tick);
        de.put(kInfoFieldExpire, mExpire);
        de.put(kInfoFieldPage, page);
        de.put(kInfoFieldIncrementMode, mIncrementMode);
        de.put(kInfoFieldLastSeq, lastSeq);
        de.put(kInfoFieldEncrypt, mEncrypt);

        CacheProxyResult result;
        // Increment mode applies the server's deletions first, then writes the new rows
        // synchronously, so the following page request sees them.
        if (mIncrementMode) {
            // 新增加 删除的处理
            String deleteKey = this.getDeletedFromResponse();
            if (!StringUtils.isEmpty(deleteKey)){
                mCacheDb.deleteListCache(deleteKey, mUniqueKey, mApi);
            }

            long updateListCache_start = System.currentTimeMillis();
            mCacheDb.updateListCache(mUniqueKey, mApi, data, global, de);
            long updateListCache_cost = System.currentTimeMillis()-updateListCache_start;
            Logger.d(getClass(),"time for saveListCache : updateListCache, "+updateListCache_cost+" ms");
            // 增量的清空 tick 在数据插入后，需要注意
            if (tick > 0 && (!mIncrementInit || !haveNextPage(data.size()))) {
                mCacheDb.updateTickforListRequest(tick, mUniqueKey, mApi);
            }

            // A short page ends the loop in incrementRequest and renews the expiry; a full page
            // returns incrementNotFinish, so another page is fetched.
            if (!haveNextPage(data.size())) {//数据少一页，设定增量成功的过期时间
                mCacheDb.updateExpireforListRequest(mExpire, mUniqueKey, mApi);
                result = CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.incrementFinish, null);
            } else {
                result = CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.incrementNotFinish, null);
            }
        } else {
            // The rows are converted to maps for the caller. The asynchronous write receives a
            // deep copy when copying succeeds, and the original list when it fails.
            List<Map<String, Object>> rlist = Json2Std.getObectMapper().convertValue(data, List.class);
            result = CacheProxyResult.listResultWithData(rlist, global, page);
            List<Object> deepData = null;
            try {
                deepData = Tools.deepCopy(data);
            } catch (IOException e) {
                Logger.w(this.getClass(), "catch IOException : " + e.getMessage());
            } catch (ClassNotFoundException e) {
                Logger.w(this.getClass(), "catch ClassNotFoundException : " + e.getMessage());
            }

            mCacheDb.updateListCacheAsync(mUniqueKey, mApi, deepData == null ? data : deepData,
                    global, de);
            result.mRequestStat = CacheProxyResult.RequestStat.requestSuccess;
        }
        Logger.d(getClass(),"saveListCache end");
        return result;
    }

    /**
     * MD5 of "serverInformTick:" plus the request URL, so each URL has its own inform-tick row.
     */
    private String informRequestKey() {
        String str = String.format("serverInformTick:%1$s", mHttpClient.getUrl());
        return StringUtils.getMD5(str.getBytes());
    }

    /**
     * Stored as a detail row of the pseudo Api cache/inform, with key "0", empty data and expiry
     * 0; only its tick field is used.
     */
    public void saveServerInformTick(long tick) {
        mCacheDb.updateDetailCache(informRequestKey(), new Api("cache", "inform"), "0", "", 0,
                tick);
    }

    /**
     * Any failure, including a missing row, gives 0, so any positive inform tick counts as newer.
     */
    public long serverInformTick() {
        try {
            String tick_str = mCacheDb.detailCacheFieldUnLock(CacheProxyDb.kNdCacheFieldTick, informRequestKey(), new Api("cache", "inform"),
                    "0");
            return Long.valueOf(tick_str);
        } catch (Exception e) {
            return 0L;
        }
    }

    public interface VoidBlock {
        public boolean block();
    }

    /**
     * 通知失效的通过检查线程来处理
     * @param url 数据发生变化的API
     */
    public void notifyExpireInform(final String url){
        // The URL is handed over as a job map keyed "url" to the worker thread registered under
        // CacheProxyInformChecker's thread name.
        WorkerThread wt = WorkerThread.workerWithName(CacheProxyInformChecker.kExpireInformThreadName);
        Map<String, Object> job = new HashMap<String, Object>();
        job.put("url", url);
        wt.notifyNewJob(job);


    }

    /**
     * 查询本地数据是否有效
     * @return 本地存储的有效数据
     */
    protected CacheProxyResult queryCache() {
        // Returns null when nothing is cached. In list mode only page 0 is checked for expiry, so
        // a cached later page always comes back as useCache.
        CacheProxyResult result = null;

        if (mCacheMode == CacheMode.listCache) {
            if (mCacheDb.existListRequestUnLock(mUniqueKey, mLastSeq, mPage, mApi)) {
                result = CacheProxyResult.listResultWithRequestUnLock(mUniqueKey, mApi, mLastSeq, mPage,
                        mCacheDb);

                if (mPage == 0 && mCacheDb.listRequestExpiredUnLock(mUniqueKey, mApi)) {
                    result.mRequestStat = CacheProxyResult.RequestStat.useCacheNeedRefresh;
                    Log.d(getClass().getSimpleName(),"use cache need refresh");
                } else {
                    result.mRequestStat = CacheProxyResult.RequestStat.useCache;
                    Log.d(getClass().getSimpleName(),"use cache ");
                }

            }
        }else{
            if (mCacheDb.existDetailRequestUnLock(mUniqueKey,mApi)) {
                result = CacheProxyResult.detailResultWithRequestUnLock(mUniqueKey,mApi,mCacheDb);

                if (mCacheDb.detailRequestExpiredUnLock(mUniqueKey,mApi)) {
                    result.mRequestStat = CacheProxyResult.RequestStat.useCacheNeedRefresh;
                    Log.d(getClass().getSimpleName(),"use cache need refresh");
                } else {
                    result.mRequestStat = CacheProxyResult.RequestStat.useCache;
                    Log.d(getClass().getSimpleName(),"use cache ");
                }
            }
        }
        if(result == null){
            Log.d(getClass().getSimpleName(),"no cache found");
        }
        return result;
    }

    /**
     * 执行增量
     * 
     * @return 执行结果，会连续执行，直至没下一页 或出错
     */
    protected CacheProxyResult incrementRequest() {
        // Each pass rebinds the paging arguments for the current mPage and fetches one page. A
        // failed send returns connectFailed, and only incrementNotFinish advances mPage and loops,
        // so mPage is left pointing at the last page requested.
        CacheProxyResult result;
        do {
            generateUniqueKey();
            // 增量的执行
            Logger.d(getClass(),"increment:send increment request with page="+this.mPage);
            if (!mHttpClient.sendRequest() || mHttpClient.isError()) {
                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.connectFailed, "",
                        mHttpClient.getLastException());
            }
            result = cacheResult(mPage,mLastSeq);
            if(result.getRequestStat() != CacheProxyResult.RequestStat.incrementNotFinish){
                return result;
            }
            Logger.d(getClass(),"increment: send increment request next page");
            nextPage();
        } while (true);
    }

    /**
     * 获取增量，如果上次缓存的数据有效，直接返回
     * 
     * @return 获取到的本地及网络存储的数据
     */
    public CacheProxyResult sendIncrementRequest() {
        // The key is generated before the mode is switched on. It is used only for the expiry
        // check, because incrementRequest regenerates it on every pass.
        generateUniqueKey();
        mIncrementMode = true;
        boolean connected = SdkEnvironment.isNetworkAvailable();

        if (mCacheDb.listRequestExpired(mUniqueKey, mApi) || mForceRequest) {
            if (connected) {
                Logger.d(getClass(),"increment:send increment request");
                return incrementRequest();
            } else {
                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.connectFailed, null);
            }
        }
        Logger.d(getClass(),"increment , use cache");
        // Fresh data needs no request; incrementFinish is returned without data, and the rows stay
        // in the database.
        return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.incrementFinish, null);
    }

    /**
     * 发送请求，如有刷新，通过DataCallBack 回调
     * 
     * @param callback
     *            异步发送请求，完成后回调DataCallBack
     * @return 本地数据
     */
    public CacheProxyResult sendRequestWithRefreshCallBack(final CacheProxyCallBackResult callback) {
        // Page and lastSeq are captured before any work, so the background refresh saves under the
        // values that were current at call time.
        if (mIncrementMode) {
            return sendIncrementRequest();
        }

        int currentPage = mPage;
        String currentLastSeq = mLastSeq;

        generateUniqueKey();

        boolean connected = SdkEnvironment.isNetworkAvailable();
        CacheProxyResult result = null;
        // Fresh cache is returned at once, and stale cache is returned too when offline; with
        // force set the cache is not consulted.
        if (!mForceRequest) {
            result = queryCache();

            if (result != null && result.mRequestStat == CacheProxyResult.RequestStat.useCache) {
                return result;
            } else if (result != null && result.mRequestStat == CacheProxyResult.RequestStat.useCacheNeedRefresh
                    && !connected) {
                return result;
            }
        }

        if (!connected) {
            return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.connectFailed, null, mHttpClient
                    .getLastException());
        }
        // Stale cache with a callback: the stale data is returned now and the refresh runs in the
        // background, calling back only on success. Without a callback the request runs
        // synchronously and the stale result is dropped.
        if (callback != null && result != null
                && result.mRequestStat == CacheProxyResult.RequestStat.useCacheNeedRefresh) {
            final int page = currentPage;
            final String lastSeq = currentLastSeq;
            MafThreadManager.instance().submit(new Runnable() {
                @Override
                public void run() {
                    mHttpClient.sendRequest();
                    if (!mHttpClient.isError()) {
                        CacheProxyResult cacheResult = cacheResult(page, lastSeq);
                        callback.CallBackResult(cacheResult);
                    }
                }
            });
            // 先返回本地数据，刷新结果通过回调返回
            return result;
        } else {
            mHttpClient.sendRequest();

            if (!mHttpClient.isError()) {
                return cacheResult(currentPage, currentLastSeq);
            } else {
                return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.connectFailed, null,
                        mHttpClient.getLastException());
            }
        }
    }

    /**
     * 发送请求，只通过DataCallBack 回调
     * 
     * @param callback
     */
    public void sendRequestWithCompletion(final CacheProxyCallBackResult callback) {
        // The callback can fire twice, first with cached data and then with the network result. On
        // a network error with cached data and no force, no second callback is made.
        final int currentPage = mPage;
        final String currentLastSeq = mLastSeq;

        generateUniqueKey();
        MafThreadManager.instance().submit(new Runnable() {
            @Override
            public void run() {
                CacheProxyResult result;
                if (mIncrementMode) {
                    result = sendIncrementRequest();
                    callback.CallBackResult(result);
                    return;
                }

                // The cache is queried even when force is set, so its result can still be
                // delivered if the forced request fails.
                result = queryCache();
                if (result != null && !mForceRequest) {
                    callback.CallBackResult(result);
                }

                if (result != null && result.mRequestStat == CacheProxyResult.RequestStat.useCache && !mForceRequest) {
                    return;
                }

                mHttpClient.sendRequest();

                if (!mHttpClient.isError()) {
                    result = cacheResult(currentPage, currentLastSeq);
                    callback.CallBackResult(result);
                } else {
                    if (mForceRequest && result != null) {
                        callback.CallBackResult(result);
                    } else if (result == null) {
                        // 【异步失败】的回调
                        callback.CallBackResult(CacheProxyResult.resultWithStat(
                                CacheProxyResult.RequestStat.connectFailed, null, mHttpClient.getLastException()));
                    }
                }
            }
        });
    }

    /**
     * 发送请求，只通过DataCallBack 回调
     * 
     * @param success
     * @param failed
     */
    public void sendRequestWithCompletion(final CacheProxyCallBackResult success,
            final CacheProxyCallBackResult failed) {
        // Same flow as the single-callback version, except that a non-incrementFinish result in
        // increment mode and a failure with no cached data go to failed.
        final int currentPage = this.mPage;
        final String currentLastSeq = this.mLastSeq;
        generateUniqueKey();
        MafThreadManager.instance().submit(new Runnable() {
            @Override
            public void run() {

                CacheProxyResult result;
                if (mIncrementMode) {
                    result = sendIncrementRequest();
                    if (result.mRequestStat == CacheProxyResult.RequestStat.incrementFinish) {
                        success.CallBackResult(result);
                    } else {
                        failed.CallBackResult(result);
                    }
                    return;
                }

                result = queryCache();
                if (result != null && !mForceRequest) {
                    success.CallBackResult(result);
                }

                if (result != null && result.mRequestStat == CacheProxyResult.RequestStat.useCache && !mForceRequest) {
                    return;
                }

                mHttpClient.sendRequest();

                if (!mHttpClient.isError()) {
                    result = cacheResult(currentPage, currentLastSeq);
                    success.CallBackResult(result);
                } else {
                    if (mForceRequest && result != null) {
                        success.CallBackResult(result);
                    } else if (result == null) {
                        // 【异步失败】的回调
                        failed.CallBackResult(CacheProxyResult.resultWithStat(
                                CacheProxyResult.RequestStat.connectFailed, null, mHttpClient.getLastException()));

                    }
                }
            }
        });

    }

    /**
     * 根据过期时间，更新列表缓存
     * 
     * @param expire
     *            过期时间，当前高间＋毫秒数
     */
    protected void updateExpireforList(long expire, Api api) {
        // Fetches the database lazily, so the method works even if init has not been called.
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        mCacheDb.updateExpireforList(expire, api);
    }

    /**
     * 根据过期时间，更新详细缓存
     * 
     * @param expire
     *            过期时间，当前高间＋毫秒数
     */
    protected void updateExpireforDetail(long expire, Api api) {
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        mCacheDb.updateExpireforDetail(expire, api);
    }

    /**
     * 根据KEY过期详细缓存
     */
    public void updateExpireByUniqueKeyforDetail() {
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        // Uses the key from the last generateUniqueKey call, so it acts on the most recent
        // request's rows, or on a null key if none ran.
        mCacheDb.updateExpireforDetailRequest(0,getUniqueKey(), mApi);
    }

    /**
     * 根据KEY过期处理列表缓存
     */
    public void updateExpireByUniqueKeyforList() {
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        mCacheDb.updateExpireforListRequest(0,getUniqueKey(), mApi);
    }

    /**
     * In list mode generateUniqueKey rewrites the __page, __lastseq, __start, __timestamp and
     * __count bindings, so values bound here under those names are replaced.
     */
    public void bindArgument(String name, Object value) {
        mHttpClient.bindArgument(name, value);
    }

    /**
     * Set options
     *
     * @param options
     *            Map of options
     */
    public void setOptions(Map<String, Object> options) {
        mHttpClient.setOptions(options);
    }

    /**
     * Return current options
     *
     * @return options
     */
    public Map<String, Object> getOptions() {
        return mHttpClient.getOptions();
    }

    /**
     * Clear option setting
     */
    public void clearOptions() {
        mHttpClient.clearOptions();
    }

    /**
     * 同步获取本地缓存数据，包括本地数据库的数据 此方法不包含任何的网络请求过程。
     * 
     */
    public CacheProxyResult getCacheResult() {
        // Key generation is still needed, because queryCache looks rows up by mUniqueKey; no
        // request is sent.
        generateUniqueKey();
        return queryCache();
    }

    /**
     * 同步执行网络请求。并返回数据，无论本地是否有数据。
     * 
     */
    public CacheProxyResult getServerResult() {
        // The cache is ignored. When offline a new network-failure ResourceException is returned
        // instead of the client's last exception.
        if (mIncrementMode) {
            return sendIncrementRequest();
        }

        int currentPage = mPage;
        String currentLastSeq = mLastSeq;

        generateUniqueKey();

        boolean connected = SdkEnvironment.isNetworkAvailable();
        if (!connected) {
            ResourceException e = new ResourceException(Status.CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED);
            return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.connectFailed, null, e);
        }

        mHttpClient.sendRequest();

        if (!mHttpClient.isError()) {
            return cacheResult(currentPage, currentLastSeq);
        } else {
            return CacheProxyResult.resultWithStat(CacheProxyResult.RequestStat.connectFailed, null, mHttpClient
                    .getLastException());
        }
    }
    /**
     * 这里说明详细需要加密的字段列表
     **/
    public void setEncrypt(List<String> encrypt) {
        // Applied only to list saves, through the info map written by saveListCache.
        mEncrypt = encrypt;
    }

    public List<String> getEncrypt(){
        return mEncrypt;
    }

    /**
     * Exposes the wrapped client, whose bound arguments and GET fields generateUniqueKey changes
     * on every request.
     */
    public HttpWrapper httpClient(){return mHttpClient;}
}
