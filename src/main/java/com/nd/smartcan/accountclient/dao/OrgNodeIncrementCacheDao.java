/*
 * Serves org nodes from the local increment cache and keeps the path table of OrgNodeExtendDao in
 * step with it. The list and detail sources define the REST endpoints, paging and expiry that the
 * base IncrementCacheDao uses. List, search and get read the cache table, and missing user counts
 * are filled from the user cache through the path table. triggerSynchronize runs under a
 * process-wide lock: it applies a downloaded gzip delta file, runs the base incremental sync, and
 * rebuilds the paths only when the sync tick has moved past a tick stored per org and member in
 * SharedPreferences. Stored paths then answer sub-node counts, user counts and ancestor chains,
 * and hadSynchronize reports false until the paths have been built once.
 */
package com.nd.smartcan.accountclient.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.accountclient.UCUtil;
import com.nd.smartcan.accountclient.common.UCClientConst;
import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.accountclient.model.OrgNodeExtend;
import com.nd.smartcan.accountclient.model.OrgSyncData;
import com.nd.smartcan.accountclient.utils.IncrementCacheUtil;
import com.nd.smartcan.accountclient.utils.UcApiHelper;
import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.obj.CSClient;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.db.IDbInfo;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.datatransfer.utils.IoUtils;
import com.nd.smartcan.frame.dao.IncrementCacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OrgNodeIncrementCacheDao extends IncrementCacheDao<OrgNode> implements OrgNodeDao {
    private static final String TAG = "OrgNodeIncrementCacheDao";
    /**
     * Static, so it is shared by all instances; a second sync in the process skips at once rather
     * than waiting.
     */
    static final Lock mSyncLock = new ReentrantLock();
    private OrgNodeExtendDao mOrgNodeExtendDao = new OrgNodeExtendDao();
    /**
     * Buffer of path rows filled during the tree walk; it is flushed every MAX_UPDATE_RECORD rows
     * and once more at the end of updateOrgNodeExtend.
     */
    private List<OrgNodeExtend> mOrgNodeExtends = new ArrayList<OrgNodeExtend>();
    /**
     * Batch size for path-row inserts; it bounds both the buffer's memory and the size of each
     * transaction.
     */
    private static final int MAX_UPDATE_RECORD = 2000;
    //存放节点更新相关数据的键值
    private static final String ORG_NODE_EXTEND_TICK = "ORG_NODE_INCREMENT_EXTEND_TICK_";

    /**
     * Pages through the org's nodes by offset, 150 per page, since the last timestamp, keyed and
     * sorted by node_id; the expiry of 86400 seconds is one day.
     */
    @Override
    protected DataSourceDefine getDefaultListDefine() {
        return super.getDefaultListDefine()
                .withApi("${UCBaseUrl}organizations/${org_id}/orgnodes?$offset=${__start}&update_time=${__timestamp}&$limit=${__count}")
                .withKeyField("node_id")
                .withSortField("node_id")
                //设置过期时间 - 1天24*60*60
                .withExpire(1 * 24 * 60 * 60)
                .withLastPageCondition(0)
                .withPagesize(150);
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${UCBaseUrl}organizations/${org_id}/orgnodes/${node_id}")
                //设置过期时间 - 1天24*60*60
                .withExpire(1 * 24 * 60 * 60);
    }

    @Override
    protected IDbInfo getSelfDbInfo() {
        return UCClientConst.UC_INCREMENT_CACHE_DB_INFO;
    }

    @Override
    protected String getResourceUri() {
        return null;
    }


    /**
     * Any node whose user amount is 0 gets one computed from the local user cache, which costs one
     * count query per such node.
     */
    @Override
    public List<OrgNode> searhListCache(String where, int start, int count) {
        List<OrgNode> nodes = super.searhListCache(where, start, count);
        if (nodes != null && !nodes.isEmpty()) {
            for (OrgNode orgNode : nodes) {
                if (orgNode.getUserAmount() == 0) {
                    orgNode.setUserAmount(getUserAmount(orgNode.getNodeId()));
                }
            }
        }
        return nodes;
    }

    @Override
    public Api getApi() {
        return UcApiHelper.getUcApi("increment_cache", OrgNode.class.getSimpleName());
    }

    /**
     * Descendants only, read from the path table; returns 0 if the node has no path.
     */
    public long getSubNodeAmount(long nodeId) {
        return mOrgNodeExtendDao.getSubCount(nodeId);
    }

    /**
     * Counts users in the user cache table whose org__node_id is this node or any descendant found
     * by a path-prefix subquery. For node 12 with path "#5#12", users on node 12 and on nodes with
     * paths starting "#5#12#" are counted. Returns 0 when the node has no path row or the query
     * throws, which is only logged.
     */
    public long getUserAmount(long nodeId) {
        long userAmount = 0;
        OrgNodeExtend nodeExtend = mOrgNodeExtendDao.queryByNodeId(nodeId);
        if (nodeExtend != null) {
            StringBuilder where = new StringBuilder();
            where.append(" (org__node_id in (select node_id from ").append(OrgNodeExtendDao.TABLE_NAME).append(" where path like '").append(nodeExtend.getPath()).append(OrgNodeExtendDao.PATH_SPLIT).append("%') ");
            where.append("OR ").append("org__node_id").append(" =").append(nodeId).append(") and ");
            where.append("_member_id").append("=").append(MemberWrapper.instance().getId());
            try {
                String tableName = new UserIncrementCacheDao().getCacheTableName();
                Logger.d(TAG, "tableName = " + tableName);
                ISQLiteDb ucIncrementCacheDb = UcApiHelper.getUcIncrementCacheDb();
                Cursor cursor = ucIncrementCacheDb.query(tableName, new String[]{"count(*)"}, where.toString(), null, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToNext()) {
                            userAmount = cursor.getLong(0);
                        }
                    } finally {
                        PlutoSqliteInstrumentation.cursorClose(cursor);
                    }
                }
            } catch (Exception e) {
                Logger.w(TAG, e.getMessage());
            }
        }
        return userAmount;
    }

    /**
     * orgId is ignored; node ids alone select the path row.
     */
    @Override
    public long getSubNodeAmount(long orgId, long nodeId) throws DaoException {
        return getSubNodeAmount(nodeId);
    }

    /**
     * orgId is ignored, as in getSubNodeAmount above.
     */
    @Override
    public long getUserAmount(long orgId, long nodeId) throws DaoException {
        return getUserAmount(nodeId);
    }

    /**
     * Lists the direct children of parentId, ordered by node_id descending; the ORDER BY travels
     * inside the where string. A count of -1 means no limit, and parentId 0 gives the top level as
     * used by updateOrgNodeExtend.
     */
    @Override
    public List<OrgNode> list(long orgId, long parentId, int count, int start) {
        StringBuilder where = new StringBuilder();
        where.append("org_id").append(" = ").append(orgId);
        where.append(" AND ");
        where.append("parent_id").append(" =").append(parentId);
        where.append(" ORDER BY ").append("node_id").append(" DESC");
        return searhListCache(where.toString(), start, count == -1 ? Integer.MAX_VALUE : count);
    }

    @Override
    public List<OrgNode> search(String filter, long orgId, long parentId, int count, int start) throws DaoException {
        StringBuilder where = new StringBuilder();
        where.append("org_id").append(" = ").append(orgId);
        if (parentId > 0) {
            where.append(" AND ");
            where.append("parent_id").append(" =").append(parentId);
        }
        where.append(" AND ");
        where.append("node_name").append(" like '").append(UCUtil.sqliteEscape(filter)).append("%'")
                .append(" ESCAPE '/'");
        return searhListCache(where.toString(), start, count == -1 ? Integer.MAX_VALUE : count);
    }

    @Override
    public OrgNode get(long orgId, long nodeId) throws DaoException {
        StringBuilder where = new StringBuilder();
        where.append("org_id").append(" = ").append(orgId);
        where.append(" AND ");
        where.append("node_id").append(" =").append(nodeId);
        // Asks for at most one row and returns null when none matches.
        List<OrgNode> orgNodes = searhListCache(where.toString(), 0, 1);
        return orgNodes == null || orgNodes.isEmpty() ? null : orgNodes.get(0);
    }

    /**
     * 增量拉取算法：
     * 根据获取某个orgId最新的增量文件获取变化的id集合，在缓存表中将这些id记录更新，然后使用该orgId最新的增量信息更新这些id在
     * 缓存表中的值，如果在缓存中没找到记录，则插入该记录
     *
     * @param orgId
     * @throws DaoException
     */
    @Override
    public void triggerSynchronize(long orgId) throws DaoException {
        // Key map the base class uses to find the stored tick for this org.
        Map<String, Object> ids = new HashMap<String, Object>();
        ids.put("org_id", orgId);
        // Non-blocking: if a sync already holds the lock, this call only logs and returns.
        if (mSyncLock.tryLock()) {
            Logger.i(TAG, "triggerSynchronize start");
            long startTime = System.currentTimeMillis();
            try {
                //更新所有在大于tick时间戳的节点
                long oldTick = getTick(ids);
                triggerSynchronizeWithFile(orgId, oldTick);
                // Base-class incremental sync over the REST list source, run after the file has
                // been applied.
                triggerSynchronize(ids);
                Logger.i(TAG, "同步节点完成, time=" + (System.currentTimeMillis() - startTime) + "ms");
                long newTick = getTick(ids);
                Logger.d(TAG, "oldTick=" + oldTick + "," + "newTick=" + newTick);
                //用户已登出时不更新节点辅助表
                if (!TextUtils.isEmpty(MemberWrapper.instance().getId())) {
                    SharedPreferencesUtil clientSharedPreferences = new SharedPreferencesUtil(AppContextUtils.getContext());
                    // One key per org and member, e.g. org 5 and member m1 give
                    // "ORG_NODE_INCREMENT_EXTEND_TICK_5_m1".
                    String key = ORG_NODE_EXTEND_TICK + orgId + "_" + MemberWrapper.instance().getId();
                    long orgNodeExtendTick = clientSharedPreferences.getLong(key, 0L);
                    Logger.d(TAG, "orgNodeExtendTick=" + orgNodeExtendTick);
                    // Rebuilds only when the node data is newer than the last rebuild. The new
                    // tick is stored after updateOrgNodeExtend returns, so a failed rebuild is
                    // retried on the next sync.
                    if (newTick > orgNodeExtendTick) {
                        Logger.i(TAG, "有更新，生成节点辅助数据开始");
                        long updateTime = System.currentTimeMillis();
                        mOrgNodeExtendDao.updateDB();
                        updateOrgNodeExtend(orgId);
                        clientSharedPreferences.putLong(key, newTick);
                        Logger.i(TAG, "生成节点辅助数据完成, time=" + (System.currentTimeMillis() - updateTime) + "ms");
                    } else {
                        Logger.i(TAG, "节点没有更新");
                    }
                } else {
                    Logger.i(TAG, "用户登出， 不更新节点辅助表");
                }
            } catch (Exception e) {
                // Any exception from download, sync or rebuild is logged and not rethrown, despite
                // the declared DaoException.
                Logger.w(TAG, e.getMessage());
            } finally {
                Logger.i(TAG, "triggerSynchronize end, time=" + (System.currentTimeMillis() - startTime) + "ms");
                // Runs only on the branch where tryLock succeeded, so the lock is released by its
                // holder.
                mSyncLock.unlock();
            }
        } else {
            Logger.i(TAG, "有更新在运行中");
        }
    }

    @Override
    public boolean hadSynchronize(Map<String, Object> ids) {
        SharedPreferencesUtil clientSharedPreferences = new SharedPreferencesUtil(AppContextUtils.getContext());
        String key = ORG_NODE_EXTEND_TICK + ids.get("org_id") + "_" + MemberWrapper.instance().getId();
        long orgNodeExtendTick = clientSharedPreferences.getLong(key, 0L);
        Logger.d(TAG, "orgNodeExtendTick=" + orgNodeExtendTick);
        if (orgNodeExtendTick > 0)
            return super.hadSynchronize(ids);
        else
            return false;
    }


    /**
     * 增量拉取部门下已存在的节点数据
     * 1. 获取改部门下所有有效的节点
     * 2. 递归生成每个节点的路径信息
     * 3.查找缓存数据库中存在改部门下却不属与上述节点的数据，并删除
     *
     * @param orgId
     * @throws DaoException
     */
    private void updateOrgNodeExtend(long orgId) throws DaoException {
        // Starts from top-level nodes, those with parent_id 0.
        List<OrgNode> orgNodes = list(orgId, 0, Integer.MAX_VALUE, 0);
        if (orgNodes != null && !orgNodes.isEmpty()) {
            for (OrgNode orgNode : orgNodes) {
                // Root prefix "#" plus org id, so every path begins "#orgId#".
                updateSubOrgNodeExtend(orgNode, OrgNodeExtendDao.PATH_SPLIT + orgId);
            }
            // Flushes the rows left below the batch size.
            if (!mOrgNodeExtends.isEmpty()) {
                mOrgNodeExtendDao.insert(mOrgNodeExtends);
                mOrgNodeExtends.clear();
            }
            //删除该部门下已不在节点缓存表中的数据
            mOrgNodeExtendDao.deleteUnnecessaryByOrgId(orgId);
        }
    }

    /**
     * Depth-first walk that records children before their parent. It throws if the member logs out
     * mid-walk, which aborts the rebuild and skips the tick update. For org 5 with top node 12 and
     * child 30, it stores "#5#12#30" and then "#5#12".
     */
    private void updateSubOrgNodeExtend(OrgNode orgNode, String path) throws DaoException {
        if (TextUtils.isEmpty(MemberWrapper.instance().getId())) {
            throw new DaoException(1000, "no login");
        }
        // The stored path includes the node's own id as its last element.
        path = path + OrgNodeExtendDao.PATH_SPLIT + orgNode.getNodeId();
        List<OrgNode> orgNodes = list(orgNode.getOrgId(), orgNode.getNodeId(), Integer.MAX_VALUE, 0);
        for (OrgNode subOrgNode : orgNodes) {
            updateSubOrgNodeExtend(subOrgNode, path);
        }
        //攒够一批后将数据写入数据库
        mOrgNodeExtends.add(new OrgNodeExtend(orgNode.getNodeId(), orgNode.getOrgId(), path));
        // Flushes at 2000 rows; each flush is its own transaction.
        if (mOrgNodeExtends.size() >= MAX_UPDATE_RECORD) {
            mOrgNodeExtendDao.insert(mOrgNodeExtends);
            mOrgNodeExtends.clear();
        }
    }

    /**
     * Decompresses the stream and merges its records into the node cache table by node_id.
     */
    protected void triggerSynchronize(long orgId, InputStream inputStream) throws IOException {
        //解压inputStream并更新到增量缓存数据库中
        IncrementCacheUtil.triggerSynchronizeWithGzipFile(orgId, getApi(), getDefaultListDefine(), inputStream, "node_id");
    }

    /**
     * 从服务器下载inputStream到缓存数据库中
     *
     * @param orgId
     * @param tick
     * @throws Exception
     */
    protected void triggerSynchronizeWithFile(long orgId, long tick) throws Exception {
        // Null sync data means there is no file for this tick, and nothing is downloaded.
        OrgSyncData orgSyncData = IncrementCacheUtil.getOrgSyncData(orgId, tick);
        if (orgSyncData != null) {
            // Fixed file name in the app cache directory, so each download overwrites the previous
            // one.
            String downloadFile = AppContextUtils.getContext().getCacheDir() + File.separator + OrgNode.class.getSimpleName();
            // The session id from the sync data authorizes the download; a malformed id makes
            // UUID.fromString throw, which triggerSynchronize logs.
            final UUID finalUid = UUID.fromString(orgSyncData.getSessionId());
            IGetSession getSession = new IGetSession() {
                public UUID getSession() {
                    return finalUid;
                }
            };
            Logger.i(TAG, "下载增量文件");
            CSClient.downloadByIdSync(orgSyncData.getServiceName()
                    , UUID.fromString(orgSyncData.getNodeDentryId())
                    , downloadFile
                    , ""
                    , 0
                    , null
                    , getSession);
            Logger.i(TAG, "更新增量文件到缓存");
            // Closed in finally so the file handle is released even if applying the delta throws.
            InputStream in = new FileInputStream(downloadFile);
            try {
                triggerSynchronize(orgId, in);
            } finally {
                IoUtils.closeSilently(in);
            }
            Logger.i(TAG, "删除增量文件");
            // Deleted only after the delta has been applied without an exception.
            IncrementCacheUtil.deleteFile(downloadFile);
        }
    }

    @Override
    public List<Long> getAllParentNodes(long orgId, long nodeId) throws ResourceException {
        List<Long> nodeIds = new ArrayList<Long>();
        OrgNodeExtendDao orgNodeExtendDao = new OrgNodeExtendDao();
        OrgNodeExtend orgNodeExtend = orgNodeExtendDao.queryByNodeId(nodeId);
        if (orgNodeExtend != null && !TextUtils.isEmpty(orgNodeExtend.getPath())) {
            String[] ids = orgNodeExtend.getPath().split(OrgNodeExtendDao.PATH_SPLIT);
            if (ids != null && ids.length >= 3) {
                for (String id : ids) {
                    long tempId = StringUtils.parseStringToLong(id, 0);
                    if (tempId > 0 && tempId != nodeId) {
                        nodeIds.add(tempId);
                    }
                }
            }
        }
        return nodeIds;
    }

}
