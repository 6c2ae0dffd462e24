/*
 * Caches per-user realm records fetched over the UC REST API, on top of the generic CacheDao. The
 * detail define builds the request URL from user_id and realm, keys entries by user_id and sets an
 * expiry of 24 * 60 * 60. The convenience get packs userId and realm into a parameter map and
 * passes it to the overridden get. That get, like list, reports any DaoException with this DAO's
 * trace ID before rethrowing it. Network calls and local storage come from getApi and
 * getSelfDbInfo.
 */
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.common.UCClientConst;
import com.nd.smartcan.accountclient.model.UserRealm;
import com.nd.smartcan.accountclient.utils.UcApiHelper;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.db.IDbInfo;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.dao.CacheDefine.DetailDataLayer;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息缓存
 */
public final class UserRealmCacheDao extends CacheDao<UserRealm> {

    private static final String TAG = "UserRealmCacheDao";

    public UserRealmCacheDao() {
    }

    /**
     * 构造方法
     * @param traceId 跟踪ID
     */
    public UserRealmCacheDao(String traceId) {
        super(traceId);
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // The key field must match the "user_id" parameter put by get(long, String, boolean). The
        // ${realm} placeholder is filled from that method's "realm" entry.
        return super.getDefaultDetailDefine()
                    .withApi("${UCBaseUrl}users/${user_id}?realm=${realm}")
                    .withKeyField("user_id")
                    // 24h过期
                    .withExpire(24 * 60 * 60);
    }

    /**
     * 获取用户详细信息
     * 
     * @param userId 用户ID
     * @param realm matrix账号
     * @param isNeedGetHit 是否发起WEB请求
     * @return 用户信息Model
     * @throws DaoException
     *             异常
     */
    public UserRealm get(long userId, String realm, boolean isNeedGetHit) throws DaoException {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("user_id", userId);
        parameters.put("realm", realm);
        // isNeedGetHit is forwarded as the refresh flag of the overridden get below, so its
        // failures are reported there too.
        return this.get(this.getDefaultDetailDataLayer(), parameters, isNeedGetHit);
    }

    @Override
    protected List<UserRealm> list(ListDataLayer<UserRealm> layer, Map<String, Object> parameters,
            boolean refresh) throws DaoException {
        try {
            return super.list(layer, parameters, refresh);
        } catch (DaoException ex) {
            UcExceptionReporterHelper.reportException(getTraceId(), ex);
            // Rethrowing the same exception keeps callers' error handling unchanged; reporting is
            // only a side effect.
            throw ex;
        }
    }

    @Override
    public UserRealm get(DetailDataLayer<UserRealm> layer, Map<String, Object> parameters, boolean refresh)
            throws DaoException {
        try {
            return super.get(layer, parameters, refresh);
        } catch (DaoException ex) {
            UcExceptionReporterHelper.reportException(getTraceId(), ex);
            // Same report-then-rethrow pattern as list, so every detail lookup through this DAO is
            // reported on failure.
            throw ex;
        }
    }

    @Override
    public Api getApi() {
        // The API is looked up by the "cache" category plus the simple class name "UserRealm".
        return UcApiHelper.getUcApi("cache", UserRealm.class.getSimpleName());
    }

    @Override
    protected IDbInfo getSelfDbInfo() {
        return UCClientConst.UC_CACHE_DB_INFO;
    }

    @Override
    protected String getResourceUri() {
        // 暂时不实现
        return null;
    }
}
