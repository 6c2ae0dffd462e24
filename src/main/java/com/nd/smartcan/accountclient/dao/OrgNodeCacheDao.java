/*
 * Supplies organization node data in two ways. The inherited CacheDao machinery serves list,
 * detail and search requests through data layers built from REST templates. Their ${...}
 * placeholders are filled from the caller's parameter map, and their failures are reported with
 * the trace id and then rethrown. The typed methods instead call the org manager from
 * OrgManagerHolder directly, convert its nodes with ConvertUtil, and turn each NdUcSdkException
 * into a DaoException.
 */
package com.nd.smartcan.accountclient.dao;

import com.nd.smartcan.accountclient.common.UCClientConst;
import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.accountclient.utils.ConvertUtil;
import com.nd.smartcan.accountclient.utils.UcApiHelper;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.core.restful.ResourceException;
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
 * 组织节点列表数据访问接口实现类
 */
public final class OrgNodeCacheDao extends CacheDao<OrgNode>
        implements OrgNodeDao{

    @Override
    public Api getApi(){
        // The cache Api is chosen by the name "cache" and the entity's simple class name.
        return UcApiHelper.getUcApi("cache",OrgNode.class.getSimpleName());
    }

    @Override
    protected DataSourceDefine getDefaultListDefine() {
        // Lists a node's child nodes page by page. __start and __count come from the data layer's
        // paging, and node_id serves as both key and sort field.
        return super.getDefaultListDefine()
                .withApi("${UCBaseUrl}organizations/${org_id}/orgnodes/${node_id}/childnodeamounts?$offset=${__start}&$limit=${__count}")
                .withKeyField("node_id")
                .withSortField("node_id")
                .withExpire(24 * 60 * 60);
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${UCBaseUrl}organizations/${org_id}/orgnodes/${node_id}")
                .withKeyField("node_id")
                .withExpire(24 * 60 * 60);

    }

    @Override
    public List<Long> getAllParentNodes(long orgId,long nodeId) throws ResourceException {
        // The org SDK (IOrgManager) has no ancestor query; the ancestors come from the node paths
        // kept by the synchronized org tree.
        return new OrgNodeIncrementCacheDao().getAllParentNodes(orgId, nodeId);
    }

    @Override
    protected IDbInfo getSelfDbInfo() {
        // Cached entries live in the shared UC cache database defined in UCClientConst.
        return UCClientConst.UC_CACHE_DB_INFO;
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * Counts the sub-organizations under the node including all descendants, not just direct
     * children. The SDK's int count is widened to long.
     */
    @Override
    public long getSubNodeAmount(long orgId, long nodeId) throws DaoException {
        int count;
        try {
            count = OrgManagerHolder.getOrgManager()
                    .countOrgs(orgId,
                            nodeId,
                            QueryOptionsBuilder.create().withDescendant(true).getParams());
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
        return count;    }


    /**
     * Counts users under the node including all descendants, through the same SDK path and
     * exception conversion as getSubNodeAmount.
     */
    @Override
    public long getUserAmount(long orgId, long nodeId) throws DaoException {
        int count;
        try {
            count = OrgManagerHolder.getOrgManager()
                    .countUsers(orgId,
                            nodeId,
                            QueryOptionsBuilder.create().withDescendant(true).getParams());
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
        return count;    }


    private ListDataLayer mSearchListDataLayer;

    /**
     * Built on first use and then kept for the life of this dao. The search term comes from the
     * node_name entry of the params.
     */
    public ListDataLayer getSearchListDataLayer(){
        if(null == mSearchListDataLayer) {
            mSearchListDataLayer =  newListDataLayer(newListDefine()
                    .withApi("${UCBaseUrl}organizations/${org_id}/orgnodes/${node_id}/actions/search?name=${node_name}&$offset=${__start}&$limit=${__count}")
                    .withKeyField("node_id")
                    .withSortField("node_id")
                    .withExpire(24 * 60 * 60)
            );
        }
        return mSearchListDataLayer ;
    }

    /**
     * Goes through the overriding list below, so a failed search is also reported before it is
     * rethrown.
     */
    public List<OrgNode> search(Map<String, Object> params, boolean enabledCache) throws DaoException {
        return list(getSearchListDataLayer(), params, enabledCache);
    }


    @Override
    public void triggerSynchronize(long lastTime) throws DaoException {
    }

    /**
     * A count of -1 asks for the first 100 members from start 0. Otherwise offset is a page index:
     * offset 2 with count 20 starts at member 40 and takes 20. Results include ext data and user
     * amounts.
     */
    @Override
    public List<OrgNode> list(long orgId, long nodeId, int count, int offset) throws DaoException {

        try {
            return ConvertUtil.nodes2OrgNodes(OrgManagerHolder.getOrgManager().fetchOrgMembers(
                    orgId,
                    nodeId,
                    (count == -1)?0:(offset*count),
                    (count == -1)?100:count,
                    QueryOptionsBuilder.create().withExt(true).withUserAmount(true).getParams()
                    ));
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    @Override
    public List<OrgNode> search(String nodeName, long orgId, long rootId, int offset, int count) throws DaoException {
        try {
            // The offset and count arguments are not sent to the SDK. The whole matching set under
            // rootId, descendants included, is returned in one call.
            return ConvertUtil.nodes2OrgNodes(OrgManagerHolder.getOrgManager().searchOrgMembers(orgId, rootId, nodeName, QueryOptionsBuilder.create().withExt(true).withDescendant(true).getParams()));
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    @Override
    public OrgNode get(long orgId, long nodeId) throws DaoException {
        try {
            // Passes no query options, unlike list and search.
            return ConvertUtil.node2OrgNode(OrgManagerHolder.getOrgManager().fetchOrgMember(orgId, nodeId, null));
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    /**
     * Each data-layer failure is reported under this dao's trace id, and then the same exception
     * is rethrown so callers still see it.
     */
    @Override
    protected List<OrgNode> list(ListDataLayer<OrgNode> layer, Map<String, Object> params, boolean enabledCache) throws DaoException {
        try {
            return super.list(layer, params, enabledCache);
        } catch (DaoException e) {
            UcExceptionReporterHelper.reportException(getTraceId(), e);
            throw e;
        }
    }

    /**
     * Uses the same report-then-rethrow wrapper as list, for single-node detail lookups through a
     * data layer.
     */
    @Override
    public OrgNode get(DetailDataLayer<OrgNode> detailDataLayer, Map<String, Object> params, boolean enabledCache) throws DaoException {
        try {
            return super.get(detailDataLayer, params, enabledCache);
        } catch (DaoException e) {
            UcExceptionReporterHelper.reportException(getTraceId(), e);
            throw e;
        }
    }

}
