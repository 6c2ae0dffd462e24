/*
 * Caches each network result after it arrives. It lets the rest of the chain run first, then
 * collects paging, tick, expiry and key settings from the request's extend info into an info map.
 * Encrypt header names go into a second map. It then asks a new BusinessCache to save the list
 * rows and global data under the table name for the request, either on the call's executor or
 * inline. The response from the chain is returned unchanged in both cases.
 */
package com.nd.smartcan.frame.smtDao.cache;

import android.content.Context;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoResponse;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主要保存获取网络请求得到的缓存结果数据
 */
public final class DaoCacheInterceptor implements IDaoInterceptor {

    @Override
    public DaoResponse intercept(IDaoChain chain) throws ResourceException {

        DaoRequest request = chain.request();
        // The network call runs first, so nothing is cached when process throws.
        DaoResponse daoResponse = chain.process(request);
        //获取需要设置的值
        int memberId = StringUtils.parseStringToInt(request.extendInfo().get(CacheConstants.MEMBER_ID), 0);
        long tick = daoResponse.getResponseTick();
        // Boolean.valueOf gives false for null or any text other than "true", ignoring case.
        boolean shouldUpdateTick = Boolean.valueOf(request.extendInfo().get(CacheConstants.SHOULD_UPDATE_TICK));
        boolean shouldUpdateExpire = Boolean.valueOf(request.extendInfo().get(CacheConstants.SHOULD_UPDATE_EXPIRE));
        int expireSecond = request.expireSecond();
        String cacheMode = request.cacheMode();

        int page = StringUtils.parseStringToInt(request.extendInfo().get(CacheConstants.kInfoFieldPage), 0);
        // Missing values give page 0 and pageSize 100, the same defaults QueryCacheInterceptor
        // uses when reading, so saved and queried pages line up.
        int pageSize = StringUtils.parseStringToInt(request.extendInfo().get(CacheConstants.kInfoFieldPageSize), CacheConstants.DEFAULT_PAGE_SIZE);
        String lastSeq = CacheDbUtils.getLastSeq(request);
        boolean incrementMode = Boolean.valueOf(request.extendInfo().get(CacheConstants.kInfoFieldIncrementMode));
        String keyField = request.extendInfo().get(CacheConstants.kInfoFieldKeyField);
        String sortField = request.extendInfo().get(CacheConstants.kInfoFieldSortField);
        String uniqueKey = request.extendInfo().get(CacheConstants.UNIQUE_KEY);
        List<Map<String, Object>> listResult = daoResponse.getListResult(true);
        Map<String, Object> globalResult = daoResponse.getGlobal(true);
        String wantDeleteKeys = daoResponse.getWantDeletes();


        // Outside increment mode both update flags are cleared, whatever the request asked for.
        if (!incrementMode) {
            shouldUpdateExpire = false;
            shouldUpdateTick = false;
        }
        // BusinessCache gets every setting through this single map; the keys must match the
        // constants it reads.
        Map<String, Object> info = new HashMap<>();
        info.put(CacheConstants.WANT_DELETE_KEYS, wantDeleteKeys);
        info.put(CacheConstants.REQUEST, uniqueKey);
        info.put(CacheConstants.NS, request.ns());
        info.put(CacheConstants.NAME, request.name());
        info.put(CacheConstants.kInfoFieldIncrementMode, incrementMode);
        info.put(CacheConstants.kInfoFieldLastSeq, lastSeq);
        info.put(CacheConstants.kInfoFieldPage, page);
        info.put(CacheConstants.kInfoFieldPageSize, pageSize);
        info.put(CacheConstants.kInfoFieldKeyField, keyField);
        info.put(CacheConstants.kInfoFieldSortField, sortField);
        info.put(CacheConstants.kInfoFieldTick, tick);
        info.put(CacheConstants.kInfoFieldExpire, expireSecond);
        info.put(CacheConstants.MEMBER_ID, memberId);
        // The entity id is always 0 here.
        info.put(CacheConstants.ENTITY_ID, 0);
        info.put(CacheConstants.SHOULD_UPDATE_TICK, shouldUpdateTick);
        info.put(CacheConstants.SHOULD_UPDATE_EXPIRE, shouldUpdateExpire);
        info.put(CacheConstants.CACHE_MODE, cacheMode);

        //转换 将DaoHeader 转成Map结构
        Map<String, String> encryptMap = new HashMap<>();
        DaoHeader header = request.encrypt();
        if (null != header && header.size() > 0) {
            Set<String> headerNames = header.names();
            for (String name : headerNames) {
                encryptMap.put(name, name);
            }
        }

        // The table name comes from ns, name and the language flag, the same inputs
        // QueryCacheInterceptor uses to find the data again.
        final String tableName = DaoUtils.getTableName(request.ns(), request.name(), request.languageSensitive());
        final String dbName = request.extendInfo().get(CacheConstants.SELF_DB_NAME);
        final Context context = request.context();
        final BusinessCache cache = new BusinessCache(context, dbName);

        // In async mode the save runs on the call's own executor and this method returns before it
        // ends. The anonymous Runnable captures the local lists and maps.
        if (chain.call().isAsyncSaveCache()) {//异步缓存到本地 则提交任务
           chain.call().getSelfExecutor().execute(new Runnable() {
               @Override
               public void run() {
                   boolean isSuccess = cache.saveDataToCache(tableName, listResult, globalResult, info, encryptMap);
                   Logger.w("DaoCacheInterceptor", "异步缓存结果为 " + isSuccess);
               }
           });
        }else {
            //同步缓存到本地
            boolean isSuccess = cache.saveDataToCache(tableName, listResult, globalResult, info, encryptMap);
            Logger.w("DaoCacheInterceptor", "同步缓存结果为 " + isSuccess);
        }

        return daoResponse;
    }

}
