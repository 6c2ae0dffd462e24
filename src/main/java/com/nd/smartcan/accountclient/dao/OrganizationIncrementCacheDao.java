/*
 * Serves organization data in local, incrementally synced mode. Details are read through the data
 * layer backed by UC_INCREMENT_CACHE_DB_INFO, while node and member counts are computed from
 * locally synced tables with no network call. triggerSynchronize runs the node sync and then the
 * user sync under one static lock, so at most one sync runs at a time across all instances; a
 * caller that finds it held returns at once.
 */
package com.nd.smartcan.accountclient.dao;

import android.database.Cursor;

import com.nd.sdp.databasemonitor.PlutoSqliteInstrumentation;
import com.nd.smartcan.accountclient.common.UCClientConst;
import com.nd.smartcan.accountclient.core.Organization;
import com.nd.smartcan.accountclient.utils.UcApiHelper;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.db.IDbInfo;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class OrganizationIncrementCacheDao extends CacheDao<Organization> implements OrganizationDao {

    private static final String TAG = "OrganizationIncrementCacheDao";

    /**
     * 节点及用户信息 更新锁
     */
    static final Lock mSyncLock = new ReentrantLock();

    /**
     * 节点扩展DB处理
     */
    private OrgNodeExtendDao mOrgNodeExtendDao;

    public OrganizationIncrementCacheDao(){
        super();
        // Each DAO instance gets its own helper for the node extend table, which backs
        // getSubNodeAmount.
        mOrgNodeExtendDao = new OrgNodeExtendDao();
    }

    @Override
    public Api getApi() {
        return UcApiHelper.getUcApi("increment_cache", Organization.class.getSimpleName());
    }

    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        // Unlike the online DAO, no key field is set here; only the URL template and the 86400
        // expiry are added.
        return super.getDefaultDetailDefine()
                .withApi("${UCBaseUrl}organizations/${org_id}")
                .withExpire(24 * 60 * 60); // 1 day
    }

    @Override
    public long getSubNodeAmount(long orgId){
        // Answered from the local node extend table only, so it reflects the last completed sync.
        return mOrgNodeExtendDao.getSubCountByOrgId(orgId);
    }

    @Override
    public long getUserAmount(long orgId) {
        // Bound in order: org id for the subquery, org id for org__org_id, then the current member
        // id, so only rows cached for this member are counted.
        String[] selectionArgs = {String.valueOf(orgId), String.valueOf(orgId), MemberWrapper.instance().getId()};
        long result = 0;

        try {
            // Counts users in the org whose node is null, 0, or one of the org's nodes in the
            // extend table. For example, for org 5, users in node 0 and in node 12 (listed under
            // org 5) are counted; a user in node 99 (not listed) is not.
            Cursor nodeExtendCursor = UcApiHelper.getUcIncrementCacheDb()
                    .query(new UserIncrementCacheDao().getCacheTableName(), new String[]{"count(*)"},
                            " (org__node_id is null OR org__node_id = 0 OR org__node_id in (select node_id from com_nd_smartcan_accountclient_model_orgnode_extend where org_id = ?)) AND org__org_id = ?  and _member_id=?",
                            selectionArgs, null, null, null);
            // result stays 0 when the cursor is null or empty, or when any exception is caught
            // below, so a failed query reads as zero users.
            if (nodeExtendCursor != null) {
                try {
                    if (nodeExtendCursor.moveToNext()) {
                        result = nodeExtendCursor.getLong(0);
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if reading the count
                    // throws.
                    PlutoSqliteInstrumentation.cursorClose(nodeExtendCursor);
                }
            }
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }

        return result;
    }

    @Override
    public Organization get(long orgId) throws DaoException {
        Map<String, Object> args = new HashMap<>();
        // The key "org_id" fills the ${org_id} placeholder in the detail template.
        args.put("org_id", orgId);

        return get(args);
    }

    /**
     * 触发数据同步操作
     */
    public void triggerSynchronize(long updateTime) {
        // tryLock does not wait: a second concurrent trigger takes the else branch and returns
        // without syncing.
        if (mSyncLock.tryLock()) {
            Logger.i(TAG, "triggerSynchronize start");
            long beginTime = System.currentTimeMillis();
            UserIncrementCacheDao userDao = new UserIncrementCacheDao();
            OrgNodeIncrementCacheDao orgNodeDao = new OrgNodeIncrementCacheDao();
            try {
                Logger.i(TAG, "开始节点数据同步");
                // Nodes are synced before users. If the node sync throws, the user sync is skipped
                // and control goes to the catch.
                orgNodeDao.triggerSynchronize(updateTime);
                Logger.i(TAG, "开始用户数据同步");
                userDao.triggerSynchronize(updateTime);
            } catch (Exception e) {
                // The trace id is taken from the user DAO even when the node sync failed.
                UcExceptionReporterHelper.reportErrorException(userDao.getTraceId(), TAG, e);
                Logger.e(TAG, "triggerSynchronize,e:" + e.getMessage());
            } finally {
                Logger.i(TAG, "triggerSynchronize end, time=" + (System.currentTimeMillis() - beginTime) + "ms");
                // Unlock sits in finally and only on the branch that acquired the lock, so the
                // lock is released on both success and failure.
                mSyncLock.unlock();
            }
        } else {
            // Logs that an update is already running.
            Logger.i(TAG, "有更新在运行中");
        }

    }

    @Override
    protected IDbInfo getSelfDbInfo() {
        return UCClientConst.UC_INCREMENT_CACHE_DB_INFO;
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

}
