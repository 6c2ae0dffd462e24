/*
 * Fetches and caches user records through the CacheDao framework. It is configured with a paged
 * list endpoint and a per-user detail endpoint, both keyed by user_id and cached for 86,400
 * seconds.
 */
package com.nd.uc.authentication.account;

import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.authentication.model.User;

import java.util.HashMap;
import java.util.Map;

public final class UserCacheDao2 extends CacheDao<User> {

    @Override
    protected DataSourceDefine getDefaultListDefine() {
        // ${__start} and ${__count} feed the $offset and $limit query parameters, and results are
        // sorted by user_id.
        return super.getDefaultListDefine().withApi("${UCBaseUrlV10}users?$key=${key}&$offset=${__start}&$limit=${__count}")
                .withKeyField("user_id")
                .withSortField("user_id")
                .withExpire(86400); // 24h
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine().withApi("${UCBaseUrlV10}users/${user_id}?realm=${realm}")
                .withKeyField("user_id")
                .withExpire(86400); // 24h
    }

    /**
     * 获取用户详情
     * 
     * @throws DaoException
     */
    public User getUserById(long user_id, boolean isForce) throws DaoException {
        // Only user_id is put into the parameters, so this method does not fill the ${realm}
        // placeholder; isForce is passed straight to get.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", user_id);
        return this.get(getDefaultDetailDataLayer(), params, isForce);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

}
