/*
 * Serves user lookups for an organisation in two ways. Data-source defines and lazily built list
 * layers feed the inherited CacheDao caching, with entries kept for one day. The list, search, get
 * and batch getUserInfo methods instead call the org manager SDK directly and convert its users
 * and exceptions. Paging arguments are turned into offset and limit before each SDK call, and
 * every SDK failure is rethrown as a DaoException. The list and get overrides report any
 * DaoException with the current trace id before rethrowing it. setCurrentNode sends a single PATCH
 * request outside the cache.
 */
package com.nd.smartcan.accountclient.dao;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.accountclient.common.UCClientConst;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.model.UserRealm;
import com.nd.smartcan.accountclient.utils.ConvertUtil;
import com.nd.smartcan.accountclient.utils.RealmUtil;
import com.nd.smartcan.accountclient.utils.UcApiHelper;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.db.IDbInfo;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.dao.CacheDefine.DetailDataLayer;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.OrgManagerHolder;
import com.nd.uc.account.QueryOptionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人员列表（静态缓存版）
 */
@SuppressWarnings("unchecked")
public final class UserCacheDao extends CacheDao<User> implements UserDao {
    private static final String TAG = "UserCacheDao";

    public UserCacheDao() {
    }

    public UserCacheDao(String name) {
        super(name);
    }

    /**
     * Binds this DAO to the UC api store named "cache" for the User class; UserIncrementCacheDao
     * uses the "increment_cache" store for the same class, so the two caches do not share rows.
     */
    @Override
    public Api getApi() {
        return UcApiHelper.getUcApi("cache", User.class.getSimpleName());
    }

    /**
     * Default list source: a key search over users, paged by __start and __count, cached by
     * user_id and expiring after 86400 seconds (one day); search(key, count, page) reads through
     * it.
     */
    @Override
    protected DataSourceDefine getDefaultListDefine() {
        return super.getDefaultListDefine()
                .withApi("${UCBaseUrl}users?$key=${key}&$offset=${__start}&$limit=${__count}")
                .withKeyField("user_id")
                .withSortField("user_id")
                .withExpire(86400);
    }

    /**
     * Default detail source whose URL needs user_id and realm; the async getUserInfo fills exactly
     * these two params before calling the inherited get.
     */
    @Override
    protected DataSourceDefine getDefaultDetailDefine() {
        return super.getDefaultDetailDefine()
                .withApi("${UCBaseUrl}users/${user_id}?realm=${realm}")
                .withKeyField("user_id")
                .withExpire(86400);
    }

    private ListDataLayer mOrgNodeUserListDataLayer;
    /**
     * Created on the first call and reused afterwards, so each DAO instance builds at most one
     * layer for org node member lists.
     */
    public ListDataLayer getOrgNodeUserListDataLayer(){
        if (mOrgNodeUserListDataLayer == null) {
            mOrgNodeUserListDataLayer = newListDataLayer(
                    newListDefine()
                            .withApi("${UCBaseUrl}organizations/${org_id}/orgnodes/${node_id}/users?$offset=${__start}&$limit=${__count}")
                            .withKeyField("user_id")
                            .withSortField("user_id")
                            .withExpire(86400));

        }
        return mOrgNodeUserListDataLayer;
    }

    /**
     * params must supply org_id and node_id for the URL placeholders; the layer fills __start and
     * __count itself.
     */
    public List<User> listOrgNodeUser(Map<String, Object> params, boolean isForceOnline) throws DaoException {
        ListDataLayer layer = getOrgNodeUserListDataLayer();
        return list(layer, params, isForceOnline);
    }

    private ListDataLayer mOrgNodeUserSearchListDataLayer;
    private String mOrgNodeUserSearchUrl;
    /**
     * The layer is built once from whatever mOrgNodeUserSearchUrl holds at the first call; later
     * changes to that field do not rebuild it.
     */
    public ListDataLayer getOrgNodeUserSearchListDataLayer(){
        if (mOrgNodeUserSearchListDataLayer == null) {
            mOrgNodeUserSearchListDataLayer = newListDataLayer(
                    newListDefine()
                            .withApi(mOrgNodeUserSearchUrl)
                            .withKeyField("user_id")
                            .withSortField("user_id")
                            .withExpire(86400));

        }
        return mOrgNodeUserSearchListDataLayer;
    }

    public List<User> searchOrgNodeUser(Map<String, Object> params, boolean isForceOnline) throws DaoException {
        ListDataLayer layer = getOrgNodeUserSearchListDataLayer();
        return list(layer, params, isForceOnline);
    }

    @Override
    public List<User> list(long orgId, long nodeId, int pageSize, int pageNum) throws DaoException {
        // 把 Count 和 Page 转化成 Offset 和 Limit
        int offset = pageSize == -1 ? 0 : (pageNum * pageSize);
        // pageNum is zero-based: pageSize 20 with pageNum 3 gives offset 60 and limit 20, while
        // pageSize -1 means the first 100 users from offset 0.
        int limit = pageSize == -1 ? 100 : pageSize;
        try {
            return ConvertUtil.users2Users(OrgManagerHolder.getOrgManager().fetchUsers(orgId, nodeId, offset, limit,
                    QueryOptionsBuilder.create().withExt(true).getParams()));
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    @Override
    public List<User> search(String key, long orgId, long nodeId, int pageSize, int pageNum) throws DaoException {
        // Passes an empty filter and null filter options on to the full overload.
        return search(key, "", orgId, nodeId, pageSize, pageNum);
    }

    @Override
    public List<User> search(String key, String filter, long orgId, long nodeId, int pageSize, int pageNum) throws DaoException {
        return search(key, filter, orgId, nodeId, pageSize, pageNum, null);
    }

    @Override
    public List<User> search(String key, String filter, long orgId, long nodeId,
                             int pageSize, int pageNum, Map<String, String> filterOption) throws DaoException {
        // 把 Count 和 Page 转化成 Offset 和 Limit
        int offset = pageSize * pageNum;
        // Unlike list, pageSize -1 gets no special case here; pageSize 10 with pageNum 2 gives
        // offset 20 and limit 10.
        int limit = pageSize;
        try {
            // The descendant option is set along with ext, and the converted SDK users are
            // returned in SDK order.
            return ConvertUtil.users2Users(OrgManagerHolder.getOrgManager().searchUsers(orgId, nodeId, key, offset, limit,
                    QueryOptionsBuilder.create().withExt(true).withDescendant(true).getParams()));
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    @Override
    public List<User> search(String key, int count, int page) throws DaoException {
        // The key is URI-encoded because it is placed into the ${key} query parameter of the
        // default list URL; __count and __page are the paging params.
        Map<String, Object> params = new HashMap<>();
        params.put("__count", count);
        params.put("__page", page);
        params.put("key", Uri.encode(key));
        return list(params, false);
    }

    @Override
    public User get(long uid, String realm) throws DaoException {
        return get(uid, realm, false);
    }

    /**
     * 获取通信录用户详细信息
     *
     * @see #get(long, String, boolean)
     */
    public User get(long uid, boolean remote) throws DaoException {
        // Delegates with an empty realm.
        return get(uid, "", remote);
    }

    @Override
    public User get(long uid, String realm, boolean forceNet) throws DaoException {
        try {
            // forceNet is passed to the SDK as its force-net query option; the SDK user is
            // converted to this package's User.
            return ConvertUtil.user2User(OrgManagerHolder.getOrgManager().fetchUser(uid, QueryOptionsBuilder.create().withForceNet(forceNet).getParams()));
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    /**
     * 批量获取人员信息。返回列表顺序与给定的uids一致。
     *
     * @param uids  需要查询的uid列表
     * @param realm 某一安全域
     * @return 人员信息列表
     * @throws DaoException DAO异常
     */
    @Override
    public List<User> getUserInfo(long[] uids, String realm) throws DaoException {
        // Null or empty input returns a new empty list, not null, and makes no SDK call.
        if (uids == null || uids.length == 0) {
            return new ArrayList<>();
        }

        // A boxed copy of uids serves both as the SDK argument and as the order used to rebuild
        // the result.
        List<Long> userIds = new ArrayList<>();
        for (long uid : uids) {
            userIds.add(uid);
        }

        try {
            List<User> usersRet = ConvertUtil.users2Users(
                    OrgManagerHolder.getOrgManager().fetchUsersByIds(userIds, null)
            );
            // Indexes users by uid; if the SDK returned the same uid twice, the later entry wins.
            Map<Long, User> uidUserMap = new HashMap<>();
            for (User u : usersRet) {
                uidUserMap.put(u.getUid(), u);
            }

            // 按照给定uid的顺序排列
            usersRet.clear();
            // Refills the returned list in input order: for uids [5,3,9] with the SDK returning
            // users 3 and 5, the result is [5,3]. Ids with no user are dropped, and a uid repeated
            // in the input appears repeated.
            for (Long uid : userIds) {
                User userTmp = uidUserMap.get(uid);
                if (userTmp != null) {
                    usersRet.add(userTmp);
                }
            }
            return usersRet;
        } catch (NdUcSdkException e) {
            throw ConvertUtil.ndUcException2DaoException(e);
        }
    }

    private ListDataLayer mOrgAllUserListDataLayer;

    public ListDataLayer getOrgAllUserListDataLayer(){
        if (mOrgAllUserListDataLayer == null) {
            mOrgAllUserListDataLayer = newListDataLayer(
                    newListDefine()
                            .withApi("${UCBaseUrl}organizations/${org_id}/users?$offset=${__start}&$limit=${__count}&update_time=0")
                            .withKeyField("user_id")
                            .withSortField("user_id")
                            .withExpire(86400)
                            .withPagesize(150));

        }
        return mOrgAllUserListDataLayer;
    }

    @Override
    public List<User> listAll(long orgId, int pageSize, int pageNum, boolean isForceOnline) throws DaoException {

        Map<String, Object> params = new HashMap<>();
        params.put("__count", pageSize);
        params.put("__page", pageNum);
        params.put("org_id", orgId);

        ListDataLayer layer = getOrgAllUserListDataLayer();

        return list(layer, params, isForceOnline);
    }

    @Override
    public User setCurrentNode(long userId, long orgId, long nodeId) throws DaoException {
        // bindArgument fills the URL placeholders, node_id is sent as a request field, and the
        // PATCH response is parsed into a User.
        ClientResource resource = new ClientResource("${UCBaseUrl}organizations/${org_id}/users/${user_id}/current_node");
        try {
            resource.bindArgument("org_id", orgId);
            resource.bindArgument("user_id", userId);
            resource.addField("node_id", String.valueOf(nodeId));
            return resource.patch(User.class);
        } catch (ResourceException e) {
            // The trace id is reported before wrapping so that the failed request can be matched;
            // the ResourceException becomes the cause of the DaoException.
            UcExceptionReporterHelper.reportException(resource.getTraceId(), e);
            Log.w(TAG, e.getMessage());
            throw new DaoException(e);
        }
    }

    @Override
    public User getUserDetailFromCache(long uid, String realm) {
        // Reads only the detail cache, never the network, and the base record is always looked up
        // under the fixed realm value on the next line, whatever realm was passed.
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", uid);
        params.put("realm", "uc.sdp.nd");
        User user = getDetailCache(params);

        // 用户存在，可以返回数据
        if (user != null) {
            // A user found in the detail cache is marked as having full details.
            user.setHasDetail(true); // 设置有详细信息

            // 获取领域扩展信息，便于前端使用
            if (!TextUtils.isEmpty(realm) && !RealmUtil.equalsDefaultRealm(realm)) {
                params.put("realm", realm);
                UserRealmCacheDao realmDao = new UserRealmCacheDao();
                UserRealm userRealm = realmDao.getDetailCache(params);
                if (userRealm != null && userRealm.getRealmExInfo() != null) {
                    user.getRealmExInfo().putAll(userRealm.getRealmExInfo());
                }
            }
        }

        return user;
    }

    /**
     * 根据给定的realm获取用户详细信息
     *
     * @param uid             需要获取的用户ID
     * @param realm           领域，为空时使用默认领域
     * @param forceNetWork    是否强制网络获取
     * @param listener        监听器
     */
    @Override
    public void getUserInfo(long uid, final String realm, boolean forceNetWork,
                            final IDataRetrieveListener<User> listener) {
        // An empty realm is turned into the default realm by RealmUtil; the result reaches the
        // caller through the listener, not a return value.
        final String realmFinal = RealmUtil.defaultRealm(realm);

        Map<String, Object> params = new HashMap<>();
        params.put("user_id", uid);
        params.put("realm", realmFinal);
        get(listener, params, forceNetWork);
    }

    @Override
    protected List<User> list(ListDataLayer<User> listDataLayer, Map<String, Object> params, boolean isForceOnline) throws DaoException {
        // Same as super.list, except that a failure is reported with getTraceId() before being
        // rethrown unchanged.
        List<User> users = null;
        try {
            users = super.list(listDataLayer, params, isForceOnline);
        } catch (DaoException daoException) {
            UcExceptionReporterHelper.reportException(getTraceId(), daoException);
            throw daoException;
        }
        return users;
    }

    @Override
    public User get(DetailDataLayer<User> detailDataLayer, Map<String, Object> params, boolean isForceOnline) throws DaoException {
        // Same reporting as list: the trace id is sent with the DaoException, which is then
        // rethrown as is.
        User user = null;
        try {
            user = super.get(detailDataLayer, params, isForceOnline);
        } catch (DaoException daoException) {
            UcExceptionReporterHelper.reportException(getTraceId(), daoException);
            throw daoException;
        }
        return user;
    }

    @Override
    protected IDbInfo getSelfDbInfo() {
        // User rows live in the UC cache database, separate from the increment DAO's database.
        return UCClientConst.UC_CACHE_DB_INFO;
    }

    /**
     * 获取绑定了默认realm参数的URI
     */
    private String getUserURIBindMap(String url) {
        ClientResource resource = new ClientResource(url);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("realm", "uc.sdp.nd");
        resource.bindArgument(params);
        return resource.getURIBindMap();
    }

    @Override
    protected String getResourceUri() {
        return null;
    }

    /**
     * Does nothing here; no sync is started for this cache.
     */
    @Override
    public void triggerSynchronize(long orgId) throws DaoException {
        // not support
    }
}
