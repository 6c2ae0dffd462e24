/*
 * Serves queries from the local cache when it can. Unless the request forces the network, it looks
 * up list-mode or detail-mode data in BusinessCache. It returns that data while it is fresh, or at
 * any age when the device is offline. Otherwise it runs the rest of the chain and returns the
 * network response. getCacheData reads the cache only when given a null response; a non-null
 * response is passed straight back.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.tools.SdkEnvironment;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * get data from query interceptor
 */
public class QueryCacheInterceptor implements IDaoInterceptor {

    @Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {
        DaoRequest request = chain.request();
        // Kept null so that the first getCacheData call reads the cache.
        DaoResponse rawResponse = null;
        DaoResponse cacheData;
        //if network is not forced, try the cache first
        if (!request.network()) {
            cacheData = getCacheData(request, rawResponse);

            // A null result means a cache miss or an unknown cache mode, so the request goes to
            // the network.
            if (null != cacheData) {
                boolean networkAvilable = SdkEnvironment.isNetworkAvailable();
                //return the cacheData if it is not expired or the network is unavailable
                if (!networkAvilable || !cacheData.isCacheExpire()) {
                    return cacheData;
                }
            }
        }

        rawResponse = chain.process(request);
        // rawResponse is non-null here, so getCacheData returns it unchanged.
        return getCacheData(request, rawResponse);
    }


    /**
     * get data from cache
     * @param request
     * @param rawResponse
     * @return
     */
    private DaoResponse getCacheData (DaoRequest request, DaoResponse rawResponse) {
        // Only a null response triggers a cache read; any real response skips this block.
        if (rawResponse == null) {
            //build table name
            final String tableName = DaoUtils.getTableName(request.ns(), request.name(), request.languageSensitive());
            final Context context = request.context();
            final String dbName = request.extendInfo().get(CacheConstants.SELF_DB_NAME); // get dbName
            final BusinessCache cache = new BusinessCache(context, dbName);

            String uniqueKey = request.extendInfo().get(CacheConstants.UNIQUE_KEY);
            int memberId = StringUtils.parseStringToInt(request.extendInfo().get(CacheConstants.MEMBER_ID), 0);
            String cacheMode = request.cacheMode(); // DetailMode Or ListMode
            if (TextUtils.equals(cacheMode, CacheConstants.LIST_MODE)) {
                String lastSeq = CacheDbUtils.getLastSeq(request);
                int page = StringUtils.parseStringToInt(request.extendInfo().get(CacheConstants.kInfoFieldPage), 0);
                int pageSize = StringUtils.parseStringToInt(request.extendInfo().get(CacheConstants.kInfoFieldPageSize), CacheConstants.DEFAULT_PAGE_SIZE);
                //check the request in cache
                boolean isExistInCache = cache.existListRequest(uniqueKey, lastSeq, page, memberId, request.name(), request.ns());
                if (isExistInCache) {
                    //get cache data and calc expire
                    List<Map<String, Object>> listCacheData = cache.getCacheListResult(tableName, uniqueKey, lastSeq, page, memberId, pageSize, request.name(), request.ns());
                    Map<String, Object> globalCacheData = cache.getCacheGlobal(uniqueKey, lastSeq, page, memberId, request.name(), request.ns());
                    boolean isExpired = cache.listRequestExpired(uniqueKey, lastSeq, page, memberId, request.name(), request.ns());
                    // build DaoResponse for collect response data
                    DaoResponse.Builder builder = new DaoResponse.Builder();
                    builder.cacheGlobalData(globalCacheData);
                    builder.cacheListData(listCacheData);
                    // The expiry flag from the cache decides whether intercept still goes to the
                    // network.
                    builder.isCacheExpire(isExpired);
                    return builder.build();
                }
            } else if (TextUtils.equals(cacheMode, CacheConstants.DETAIL_MODE)) {
                boolean isExistInCache = cache.existDetailRequest(uniqueKey, request.ns(), request.name(), memberId);
                if (isExistInCache) {
                    List<Map<String, Object>> listResult = new ArrayList<>();
                    // Detail data is stored under DEFAULT_KEY and is wrapped as a one-row list, so
                    // callers read list data in both modes.
                    Map<String, Object> detailCacheData = cache.getCacheDetailResult(uniqueKey, request.ns(), request.name(), CacheConstants.DEFAULT_KEY, memberId);
                    // A null detail row gives an empty list, but a response is still built and
                    // returned.
                    if (detailCacheData != null) {
                        listResult.add(detailCacheData);
                    }

                    boolean isExpired = cache.detailRequestExpired(uniqueKey, request.ns(), request.name(), CacheConstants.DEFAULT_KEY, memberId);
                    // build DaoResponse for collect response data
                    DaoResponse.Builder builder = new DaoResponse.Builder();
                    builder.cacheListData(listResult);
                    builder.isCacheExpire(isExpired);
                    return builder.build();
                }
            }

        }

        // Null on a cache miss, so intercept then goes to the network.
        return rawResponse;
    }

}
