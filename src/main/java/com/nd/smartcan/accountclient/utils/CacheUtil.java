/*
 * Writes user objects into the data layer's detail cache on a background executor. For each user,
 * the user-id placeholder in the URL template is replaced with the uid, and
 * HttpWrapper.uniqueIdentifier turns the resulting URL into the cache key. The user is then
 * serialized to JSON and stored under that key together with the data source's API id, its expiry
 * and the uid as logic id.
 */
package com.nd.smartcan.accountclient.utils;

import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.io.IOException;
import java.util.List;

/**
 * 缓存
 *
 */
public final class CacheUtil {
    private static final String TAG = "CacheUtil";

    private CacheUtil() {

    }

    /**
     * uid的Key
     */
    private static final String IBD_UID_KEY = "${user_id}";

    /**
     * 根据uid获取map绑定使用的uri
     *
     * @param strUri uri模板
     * @param uid user_id
     * @return 地址
     */
    private static String getUserURIBindMap(String strUri, long uid) {
        // Replaces every occurrence, e.g. "/users/${user_id}/detail" with uid 42 gives
        // "/users/42/detail".
        return strUri.replace(IBD_UID_KEY, String.valueOf(uid));
    }

    /**
     * 获取用户详情的细粒度uniqueIdentifier
     *
     * @param uriTemplate uri
     * @return 细粒度 uniqueIdentifier
     */
    private static String getDetailUniqueIdentifier(String uriTemplate) {
        HttpWrapper httpWrapper = new HttpWrapper(uriTemplate);
        return httpWrapper.uniqueIdentifier(null, null);
    }

    /**
     * @param user  user对象
     * @param url   地址
     * @param apiId apiId
     * @param ttl   ttl
     */
    private static void updateUserDetailCache(User user, String url, Api apiId, long ttl) {
        String strCacheKey = getDetailUniqueIdentifier(getUserURIBindMap(url, user.getUid()));
        String strLogicId = String.valueOf(user.getUid());
        try {

            // A serialization failure is logged and skips only this user; the loop in the caller
            // carries on with the next one.
            String detailsStr = JsonUtils.obj2json(user);
            CacheProxyDb.instance().updateDetailCache(strCacheKey, apiId, strLogicId, detailsStr, ttl, 0L);
        } catch (IOException e) {
            Logger.e(TAG, "updateDetailCache:" + e.getMessage());
        }
    }

    /**
     * 更新列表关联的详情缓存
     *
     * @param list 用户集合
     */
    public static void updateUserDetailCacheAsync(final List<User> list, final DataSourceDefine dataSourceDefine, final String url) {
        // A null or empty list returns before any work is scheduled.
        if (null == list || list.isEmpty()) {
            return;
        }

        // The list is iterated later on the executor thread, after this method has returned, so
        // changes the caller makes to it meanwhile affect what is cached.
        ExecutorsHelper.instance().getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (User item : list) {
                    // intValue() truncates the expiry to an int before it widens to the long ttl
                    // parameter.
                    updateUserDetailCache(item, url, dataSourceDefine.getApiId(), dataSourceDefine.getExpire().intValue());
                }
            }
        });
    }
}
