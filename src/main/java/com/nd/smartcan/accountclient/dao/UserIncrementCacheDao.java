/*
 * Serves an organisation's users from a local incremental cache that is filled by
 * whole-organisation syncs. Network reads, batch lookups, async detail and cache misses are handed
 * to a fresh UserCacheDao. triggerSynchronize takes a class-wide lock, downloads a gzip sync file
 * from the content service, loads it into the cache and then runs the inherited
 * triggerSynchronize(params). Queries build SQL where clauses over flattened columns such as
 * org__org_id and run them through searhListCache. That method folds extra properties into each
 * user's ex info before returning.
 */
package com.nd.smartcan.accountclient.dao;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.accountclient.UCUtil;
import com.nd.smartcan.accountclient.common.UCClientConst;
import com.nd.smartcan.accountclient.core.ATTFilter;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.model.OrgSyncData;
import com.nd.smartcan.accountclient.model.UserRealm;
import com.nd.smartcan.accountclient.utils.IncrementCacheUtil;
import com.nd.smartcan.accountclient.utils.UcApiHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.obj.CSClient;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.db.IDbInfo;
import com.nd.smartcan.datatransfer.utils.IoUtils;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.IncrementCacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UserIncrementCacheDao extends IncrementCacheDao<User> implements UserDao {

    private static final String TAG = "UserIncrementCacheDao";

    // 互斥锁，保证同一个时刻只有一个人在更新
    static final Lock mSyncLock = new ReentrantLock();

    /**
     * Incremental list source: pages of 150 users filtered by update_time=${__timestamp}, keyed
     * and sorted by user_id, expiring after a day; the gzip import also receives this define to
     * map rows.
     */
    @Override
    protected DataSourceDefine getDefaultListDefine() {
        return super.getDefaultListDefine()
                .withApi("${UCBaseUrl}organizations/${org_id}/users?$offset=${__start}&update_time=${__timestamp}&$limit=${__count}")
                .withKeyField("user_id")
                .withSortField("user_id")
                .withExpire(86400)
                .withLastPageCondition(0)
                .withPagesize(150);
    }

    @Override
    public List<User> list(long orgId, long nodeId, int pageSize, int pageNum) throws DaoException {
        // The ids are longs concatenated straight into the where clause.
        String where = "org__org_id = " + orgId;
        // nodeId 0 selects users at the organisation's top level, whose node column is 0 or null;
        // orgId 7 with nodeId 3 gives "org__org_id = 7 AND org__node_id =3".
        if (nodeId == 0) {
            // nodeId 为 0 时查询顶级组织下的人员
            where += " AND (org__node_id = 0 OR org__node_id is null )";
        } else {
            where += " AND org__node_id =" + nodeId;
        }
        // pageSize -1 means no limit (Integer.MAX_VALUE); pageNum is passed on unchanged as the
        // cache page.
        return searhListCache(where, pageNum, pageSize == -1 ? Integer.MAX_VALUE : pageSize);
    }

    @Override
    public List<User> search(String key, long orgId, long nodeId, int pageSize, int pageNum) throws DaoException {
        // A null filter makes the full search use all eight name and code columns.
        return search(key, null, orgId, nodeId, pageSize, pageNum);
    }

    @Override
    public List<User> search(String key, String filter, long orgId, long nodeId, int pageSize, int pageNum) throws DaoException {
        return search(key, filter, orgId, nodeId, pageSize, pageNum, null);
    }

    @Override
    public List<User> search(String key, String filter, long orgId, long nodeId, int pageSize, int pageNum,
                             Map<String, String> filterOption) throws DaoException {
        Log.d(TAG, "key=" + key + ",filter=" + filter + ",size=" + pageSize + ",pageNum=" + pageNum);

        // 如果key是空的，那么直接返回null
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        String where="org__org_id = " + orgId;
        // Unlike list, a nodeId below 1 does not restrict the search to the top level; it searches
        // the whole organisation.
        if (nodeId >= 1) {
            where += " AND org__node_id =" + nodeId;
        }

        String queryFilter = "";
        // filter is a '|'-separated list of ATTFilter values. Unknown items are ignored, and
        // matched ones are joined with OR and wrapped in "AND ( ... )". A filter naming user name
        // and nick name yields "AND ( user_name ... OR nick_name ... OR nick_name_full ... OR
        // nick_name_short ...)". If no item matches, only the org and node clause applies.
        if (!TextUtils.isEmpty(filter)) {
            String[] ret = filter.split("\\|");
            for (String item : ret) {
                if (ATTFilter.UserName.getValue().equals(item)) {
                    if (!TextUtils.isEmpty(queryFilter)) {
                        queryFilter += " OR ";
                    }
                    // user_name is compared without added % wildcards, unlike every other column
                    // in this search.
                    queryFilter += " user_name like 'key' ESCAPE '/' \n";
                } else if (ATTFilter.OrgUserCode.getValue().equals(item)) {
                    if (!TextUtils.isEmpty(queryFilter)) {
                        queryFilter += " OR ";
                    }
                    queryFilter += " org__org_user_code like '%key%' ESCAPE '/' \n";
                } else if (ATTFilter.NickName.getValue().equals(item)) {
                    if (!TextUtils.isEmpty(queryFilter)) {
                        queryFilter += " OR ";
                    }
                    queryFilter += " nick_name like '%key%' ESCAPE '/'    \n";
                    queryFilter += "      OR nick_name_full like '%key%' ESCAPE '/' \n";
                    queryFilter += "      OR nick_name_short like '%key%' ESCAPE '/' \n";
                } else if (ATTFilter.RealName.getValue().equals(item)) {
                    if (!TextUtils.isEmpty(queryFilter)) {
                        queryFilter += " OR ";
                    }
                    queryFilter += " org__real_name like '%key%' ESCAPE '/' \n";
                    queryFilter += "      OR org__real_name_full like '%key%' ESCAPE '/' \n";
                    queryFilter += "      OR org__real_name_short like '%key%' ESCAPE '/' \n";
                }
            }
            if (!TextUtils.isEmpty(queryFilter)) {
                queryFilter = "    AND (" + queryFilter + ")";
            }
        } else {
            // With no filter, all eight columns are searched with OR.
            queryFilter += "    AND (user_name like 'key' ESCAPE '/'  \n";
            queryFilter += "      OR org__org_user_code like '%key%' ESCAPE '/'    \n";
            queryFilter += "      OR nick_name like '%key%' ESCAPE '/'    \n";
            queryFilter += "      OR nick_name_full like '%key%' ESCAPE '/' \n";
            queryFilter += "      OR nick_name_short like '%key%' ESCAPE '/' \n";
            queryFilter += "      OR org__real_name like '%key%' ESCAPE '/' \n";
            queryFilter += "      OR org__real_name_full like '%key%' ESCAPE '/' \n";
            queryFilter += "      OR org__real_name_short like '%key%' ESCAPE '/' \n";
            queryFilter += "      )";
        }
        // The placeholder word key is replaced only inside queryFilter, before the where prefix is
        // joined on, by the sqlite-escaped search text: key "ab" turns '%key%' into '%ab%'.
        queryFilter = where + queryFilter.replace("key", UCUtil.sqliteEscape(key));

        Log.d(TAG, "where = " + queryFilter);
        // pageSize -1 returns every match.
        List<User> user = searhListCache(queryFilter, pageNum, pageSize == -1 ? Integer.MAX_VALUE : pageSize);
        Log.d(TAG, "user.size=" + (user != null ? user.size() : 0));
        return user;
    }

    /**
     * This keyword search goes through UserCacheDao's network list source and does not touch the
     * incremental cache.
     */
    @Override
    public List<User> search(String key, int count, int page) throws DaoException {
        // 通过普通缓存的方式进行查询
        return new UserCacheDao().search(key, count, page);
    }

    @Override
    public User get(long uid, String realm) throws DaoException {
        return get(uid, realm, false);
    }

    @Override
    public User get(long uid, String realm, boolean isForceOnline) throws DaoException {
        Log.i(TAG, "get user, uid=" + uid + ",领域=" + realm + ", 强制网络获取=" + isForceOnline);
        // 网络获取
        if (isForceOnline) {
            // Forced reads skip the incremental cache and also the realm merge below, returning
            // the network user as it is.
            return new UserCacheDao().get(uid, realm, true);
        }
        // 缓存获取
        User user;
        String where = "user_id = " + uid;
        // Looks up page 0 with size 1 by user_id; an empty result falls back to UserCacheDao's
        // non-forced get.
        List<User> users = searhListCache(where, 0, 1);
        if (users == null || users.isEmpty()) {
            user = null;
        } else {
            user = users.get(0);
        }
        if (user == null) {
            // 增量缓存中没有，通过普通缓存获取
            user = new UserCacheDao().get(uid, realm, false);
        }

        // 如果能获取到User，就把User的有详细信息标示设为true
        // 这里不判断是否为public用户
        if (user != null) {
            // 设置有详细信息
            user.setHasDetail(true);

            // Any non-empty realm, the default included, triggers the realm lookup; a failure
            // there is only logged, so the user is still returned.
            if (!TextUtils.isEmpty(realm)) {
                try {
                    UserRealm userRealm = new UserRealmCacheDao().get(uid, realm, false);
                    if (userRealm != null && userRealm.getRealmExInfo() != null) {
                        user.getRealmExInfo().putAll(userRealm.getRealmExInfo());
                    }
                } catch (DaoException daoException) {
                    Log.w(TAG, "get userRealm:" + daoException.getMessage());
                }
            }
        }
        return user;
    }

    @Override
    public List<User> getUserInfo(long[] uids, String realm) throws DaoException {
        // The order-preserving batch lookup is served by UserCacheDao, not the local cache.
        return new UserCacheDao().getUserInfo(uids, realm);
    }

    @Override
    public void triggerSynchronize(long orgId) throws DaoException {
        // tryLock does not wait: if a sync already holds the static lock, which all instances of
        // this class share, this call logs and returns at once. Order matters: the tick is read
        // first, then the gzip file is imported, then the inherited triggerSynchronize(params)
        // runs. Any exception is logged, not thrown, and the lock is released in finally.
        if (mSyncLock.tryLock()) {
            Map<String, Object> params = new HashMap<>();
            params.put("org_id", orgId);
            Log.i(TAG, "triggerSynchronize start");
            long startTime = System.currentTimeMillis();
            try {
                long updateTime = getTick(params);
                triggerSynchronizeWithFile(orgId, updateTime);

                // 增量更新下来后，通过调用父类的方法触发更新
                triggerSynchronize(params);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            } finally {
                Log.i(TAG, "triggerSynchronize end, time=" + (System.currentTimeMillis() - startTime) + "ms");
                mSyncLock.unlock();
            }
        } else {
            Log.i(TAG, "有更新在运行中");
        }
    }

    @Override
    public List<User> listAll(long orgId, int pageSize, int pageNum, boolean isForceOnline) throws DaoException {
        // Forced reads page over the network source; otherwise every cached user of the
        // organisation is read, with pageSize -1 meaning no limit.
        if (isForceOnline) {
            return new UserCacheDao().listAll(orgId, pageSize, pageNum, true);
        }
        String where = "org__org_id = " + orgId;
        return searhListCache(where, pageNum, pageSize == -1 ? Integer.MAX_VALUE : pageSize);
    }

    @Override
    public User setCurrentNode(long userId, long orgId, long nodeId) throws DaoException {
        return new UserCacheDao().setCurrentNode(userId, orgId, nodeId);
    }

    @Override
    public User getUserDetailFromCache(long uid, String realm) {
        // Checks the local cache first; on a miss, the whole lookup, realm merge included, is
        // handed to UserCacheDao.
        User user = null;
        String where = "user_id = " + uid;
        List<User> users = searhListCache(where, 0, 1);
        if (users == null || users.isEmpty()) {
            user = null;
        } else {
            user = users.get(0);
        }
        if (null != user) {
            // 设置有详细信息
            user.setHasDetail(true);
            // 获取领域扩展信息，便于前端使用
            if (!TextUtils.isEmpty(realm)) {
                Map<String, Object> params = new HashMap<>();
                params.put("realm", realm);
                UserRealmCacheDao realmDao = new UserRealmCacheDao();
                UserRealm userRealm = realmDao.getDetailCache(params);
                if (userRealm != null && userRealm.getRealmExInfo() != null) {
                    user.getRealmExInfo().putAll(userRealm.getRealmExInfo());
                }
            }
        } else {
            // 如果增量缓存没有，通过普通缓存获取
            user = new UserCacheDao().getUserDetailFromCache(uid, realm);
        }
        return user;
    }

    @Override
    public void getUserInfo(long uid, String realm, boolean isForceOnline, IDataRetrieveListener<User> listener) {
        // Async detail always goes through UserCacheDao, with this listener.
        new UserCacheDao().getUserInfo(uid, realm, isForceOnline, listener);
    }

    @Override
    public List<User> searhListCache(String where, int page, int size) {
        // Every local query in this class runs through here, so each returned user has its
        // additional properties moved into its user ex info; a null list from super is returned as
        // null.
        List<User> list = super.searhListCache(where, page, size);
        if (list != null) {
            for (User item : list) {
                item.additionalPropertyToUserExInfo();
            }
        }
        return list;
    }

    /**
     * Streams a gzip sync file into this DAO's api store, using the list define for row mapping
     * and user_id as the key; the caller owns and closes the stream.
     */
    protected void triggerSynchronize(long orgId, InputStream inputStream) throws IOException {
        IncrementCacheUtil.triggerSynchronizeWithGzipFile(orgId, getApi(), getDefaultListDefine(), inputStream,
                "user_id");
    }

    protected void triggerSynchronizeWithFile(long orgId, long updateTime) throws Exception {
        Logger.i(TAG, "获取增量数据信息,orgId=" + orgId + ",updateTime=" + updateTime);
        // Without sync data nothing is downloaded and the cache is left as it is.
        OrgSyncData orgSyncData = IncrementCacheUtil.getOrgSyncData(orgId, updateTime);
        if (orgSyncData != null) {
            // The file goes to the app cache directory under the User class simple name, so each
            // run uses the same path. The session id is wrapped in an IGetSession for the
            // download; a malformed id makes UUID.fromString throw IllegalArgumentException, which
            // triggerSynchronize logs.
            String dirName = User.class.getSimpleName();

            String syncFileName = AppContextUtils.getContext().getCacheDir() + File.separator + dirName;

            // 网盘服务会话ID
            final UUID serviceSession = UUID.fromString(orgSyncData.getSessionId());
            IGetSession iGetSession = new IGetSession() {
                @Override
                public UUID getSession() {
                    return serviceSession;
                }
            };

            Logger.i(TAG, "下载增量文件");
            // 下载服务下增量数据文件
            CSClient.downloadByIdSync(orgSyncData.getServiceName(), UUID.fromString(orgSyncData.getUserDentryId()),
                    syncFileName, "", 0, null, iGetSession);

            // 更新增量数据
            Logger.i(TAG, "更新增量文件到缓存");
            // The stream is closed in finally even if the import throws; the file is deleted only
            // after a successful import.
            FileInputStream syncFileInputStream = new FileInputStream(syncFileName);
            try {
                triggerSynchronize(orgId, syncFileInputStream);
            } finally {
                IoUtils.closeSilently(syncFileInputStream);
            }

            // 删除增量数据文件
            Logger.i(TAG, "删除增量文件");
            IncrementCacheUtil.deleteFile(syncFileName);
        }
    }

    @Override
    protected IDbInfo getSelfDbInfo() {
        // Reads and writes the UC increment cache database.
        return UCClientConst.UC_INCREMENT_CACHE_DB_INFO;
    }

    @Override
    public Api getApi() {
        // Uses the "increment_cache" store, separate from UserCacheDao's "cache" store for the
        // same class.
        return UcApiHelper.getUcApi("increment_cache", User.class.getSimpleName());
    }

    @Override
    protected String getResourceUri() {
        return null;
    }
}
