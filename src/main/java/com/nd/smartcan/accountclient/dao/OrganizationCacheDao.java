/*
 * Serves organization data in online mode. Detail reads by key go through the cache-backed data
 * layer, using the REST detail template below and a one-day expiry. Node counts, member counts and
 * fetches by id skip that cache and call the org manager SDK directly, turning SDK exceptions into
 * DaoException. Failures from the data layer in list and keyed get are reported with the current
 * trace id and then rethrown unchanged.
 */
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.common.UCClientConst;
import com.nd.smartcan.accountclient.core.Organization;
import com.nd.smartcan.accountclient.utils.ConvertUtil;
import com.nd.smartcan.accountclient.utils.UcApiHelper;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.db.IDbInfo;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.dao.CacheDefine.DetailDataLayer;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.OrgManagerHolder;
import com.nd.uc.account.QueryOptionsBuilder;

import java.util.List;
import java.util.Map;

/**
 * 实现方式： 该实现需与服务端对接、Cache机制
 */
public final class OrganizationCacheDao extends CacheDao<Organization> implements OrganizationDao {

    @Override
    public Api getApi() {
        // Registers under the "cache" group with the simple name "Organization". The increment DAO
        // uses "increment_cache", so the two modes keep separate API entries.
        return UcApiHelper.getUcApi("cache", Organization.class.getSimpleName());
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // ${UCBaseUrl} and ${org_id} are placeholders filled from the key-value pairs; org_id is
        // also the key field that cached rows are matched on. The expiry is 24*60*60 = 86400,
        // which the inline note marks as one day.
        return super.getDefaultDetailDefine()
                .withApi("${UCBaseUrl}organizations/${org_id}")
                .withKeyField("org_id")
                .withExpire(24 * 60 * 60); // 1 day
    }

    @Override
    public long getSubNodeAmount(long orgId) throws DaoException {
        try {
            // withDescendant(true) makes the count cover the whole subtree under orgId, not just
            // direct children; 0L is passed through as given.
            long nodeCount = OrgManagerHolder
                    .getOrgManager().countOrgs(orgId, 0L, QueryOptionsBuilder.create().withDescendant(true).getParams());
            return nodeCount;
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    @Override
    public long getUserAmount(long orgId) throws DaoException {
        try {
            // Members of descendant nodes are included, so the count is for the whole org subtree.
            long userCount = OrgManagerHolder
                    .getOrgManager().countMembers(orgId, QueryOptionsBuilder.create().withDescendant(true).getParams());
            return userCount;
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    @Override
    public Organization get(long orgId) throws DaoException {
        try {
            // Fetches live from the SDK with null options and converts the result, so this
            // overload never reads or fills the detail cache.
            return ConvertUtil.org2Organization(OrgManagerHolder
                    .getOrgManager().fetchOrg(orgId, null));
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    @Override
    protected List<Organization> list(ListDataLayer<Organization> listDataLayer,
                                      Map<String, Object> keyValuePairs,
                                      boolean isUseQueryNode) throws DaoException {
        try {
            // Reporting happens before the rethrow, so callers still see the original
            // DaoException.
            return super.list(listDataLayer, keyValuePairs, isUseQueryNode);
        } catch (DaoException e) {
            UcExceptionReporterHelper.reportException(getTraceId(), e);
            throw e;
        }
    }

    @Override
    public Organization get(DetailDataLayer<Organization> detailDataLayer,
                            Map<String, Object> keyValuePairs,
                            boolean isUseQueryNode) throws DaoException {
        try {
            // Same report-then-rethrow pattern as list, for keyed detail reads.
            return super.get(detailDataLayer, keyValuePairs, isUseQueryNode);
        } catch (DaoException e) {
            UcExceptionReporterHelper.reportException(getTraceId(), e);
            throw e;
        }
    }

    @Override
    protected IDbInfo getSelfDbInfo() {
        return UCClientConst.UC_CACHE_DB_INFO;
    }

    @Override
    protected String getResourceUri() {
        // No resource URI is supplied for this DAO.
        return null;
    }

}
