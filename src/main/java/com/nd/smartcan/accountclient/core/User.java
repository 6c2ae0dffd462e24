/*
 * A user account record that Jackson maps from and to JSON. Named JSON keys fill the fields, and
 * every other key goes into additionalProperties through the any-setter, which is also where
 * email, mobile, source platform and bind flags are read and written. The realm and org extension
 * maps come from one of two places: they are filled lazily from additionalProperties by key
 * prefix, or checkDetail copies them from a User fetched through UCDaoFactory. One static nickname
 * proxy affects getNickName for every instance. Static helpers fetch users in bulk or from cache,
 * and push some of the results into UCUserCacheManager.
 */
package com.nd.smartcan.accountclient.core;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.accountclient.dao.UserAvatarDao;
import com.nd.smartcan.accountclient.dao.UserCacheDao;
import com.nd.smartcan.accountclient.utils.MapUtil;
import com.nd.smartcan.accountclient.utils.RealmUtil;
import com.nd.smartcan.accountclient.utils.UCUserCacheManager;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.CacheDefine.IDataRetrieveListener;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * NON_NULL leaves null fields out when serializing, so unset names and nicknames produce no keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class User implements Serializable {

    private static final long serialVersionUID = -3991189812381604284L;

    private static final String TAG = "User";

    /**
     * 0 means "no id"; checkDetail and getAvatar pass this value to the DAOs as it is.
     */
    @JsonProperty("user_id")
    private long mUid = 0L;

    @JsonProperty("user_name")
    private String mUserName = null;

    @JsonProperty("nick_name")
    private String mNickName = null;

    /**全名*/
    @JsonProperty("nick_name_full")
    private String mNickNameFull;

    /**简称*/
    @JsonProperty("nick_name_short")
    private String mNickNameShort;

    @JsonIgnore
    public String getSourcePlat() {
        // Reads from the same map the any-getter serializes, with "" passed as the default for a
        // missing key.
        return MapHelper.getStringValueByKey(additionalProperties
                , "source_plat", "");
    }

    @JsonIgnore
    public void setSourcePlat(String sourcePlat) {
        // Stored in additionalProperties, so on serialization the value comes out as a top-level
        // "source_plat" key through the any-getter.
        if (null != additionalProperties) {
            additionalProperties.put("source_plat", sourcePlat);
        }
    }
    @JsonIgnore
    public String getEmail() {
        return MapHelper.getStringValueByKey(additionalProperties
                , "email", "");
    }

    /**
     * Unlike the other setters, this one is the Jackson target for "email", so an incoming email
     * key arrives here rather than through the any-setter, and still ends up in the same map.
     */
    @JsonProperty("email")
    public void setEmail(String email) {
        if (null != additionalProperties) {
            additionalProperties.put("email", email);
        }
    }
    @JsonIgnore
    public String getMobile() {
        return MapHelper.getStringValueByKey(additionalProperties
                , "mobile", "");
    }

    @JsonIgnore
    public void setMobile(String mobile) {
        if (null != additionalProperties) {
            additionalProperties.put("mobile", mobile);
        }
    }

    /**
     * Flag kept as an int; 0 is passed as the default when the key is absent.
     */
    @JsonIgnore
    public int getIsbindMobile() {
        return MapHelper.getIntValueByKey(additionalProperties
                , "isbind_mobile", 0);
    }

    @JsonIgnore
    public void setIsbindMobile(int isbindMobile) {
        if (null != additionalProperties) {
            additionalProperties.put("isbind_mobile", isbindMobile);
        }
    }

    @JsonIgnore
    public int getIsbindEmail() {
        return MapHelper.getIntValueByKey(additionalProperties
                , "isbind_email", 0);
    }

    @JsonIgnore
    public void setIsbindEmail(int isbindEmail) {
        if (null != additionalProperties) {
            additionalProperties.put("isbind_email", isbindEmail);
        }
    }

    /**
     * Keys here may carry a realm prefix, which getUserExInfo() strips using mRealm.
     */
    @JsonProperty("realm_exinfo")
    private Map<String, Object> mRealmExInfo = new HashMap<String, Object>();

    @JsonProperty("org_exinfo")
    private Map<String, Object> mOrgExInfo = new HashMap<String, Object>();

    /**
     * Not serialized; getOrgNode fills it lazily from mOrgExInfo or replaces it with a DAO result.
     */
    @JsonIgnore
    private OrgNode mOrgNode = new OrgNode();

    /**
     * Gate for checkDetail: once true, no further DAO load happens unless getUserExInfo(realm) is
     * called with a different realm.
     */
    @JsonIgnore
    private boolean mbHasDetail = false;

    /**目标realm*/
    @JsonIgnore
    private String mRealm = "";

    /**
     * Catch-all for JSON keys without a named field; the any-getter returns this live map, not a
     * copy.
     */
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public User() {
    }
    public User(long uid) {
        mUid = uid;
    }

    @Deprecated
    @JsonIgnore
    public void setOrgNode(OrgNode orgNode) {
        mOrgNode = orgNode;
    }

    @Deprecated
    @JsonIgnore
    public void setHasDetail(boolean bHasDetail) {
        mbHasDetail = bHasDetail;
    }

    /**
     * Queries newUserDao() first and newUserDao(false) only when that returns null. If both return
     * null, mbHasDetail stays false, so the next call tries again. The nickname is copied through
     * getNickName(), so when a proxy is set, the proxy's value can be stored as mNickName.
     */
    @JsonIgnore
    private void checkDetail() throws DaoException {
        if (!mbHasDetail) {
            User user = UCDaoFactory.getInstance().newUserDao().get(mUid, mRealm);
            if (null == user) {
                user = UCDaoFactory.getInstance().newUserDao(false).get(mUid, mRealm);
            }
            if (null != user) {
                this.mUserName = user.mUserName;
                this.mNickName = user.getNickName();
                if (null == mOrgExInfo) {
                    mOrgExInfo = new HashMap<String, Object>();
                }
                if (null == mRealmExInfo) {
                    mRealmExInfo = new HashMap<String, Object>();
                }
                // clear before putAll, so the loaded maps replace the local extension data instead
                // of merging with it.
                mRealmExInfo.clear();
                mRealmExInfo.putAll(user.mRealmExInfo);
                mOrgExInfo.clear();
                mOrgExInfo.putAll(user.mOrgExInfo);
                mbHasDetail = true;
            }
        }
    }

    /**
     * Parses through toString; any exception, including a null argument or non-numeric text, gives
     * 0. For example "12" gives 12, while "12.5" and "abc" give 0.
     */
    @JsonIgnore
    private long objectToLong(Object object) {
        try {
            return Long.valueOf(object.toString());
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * 获取用户的扩展信息
     *
     * @param realm 域
     * @return 返回的扩展信息
     * @throws DaoException 出现
     * @deprecated 建议直接调用 getRealmExInfo() 和 getOrgExInfo()
     */
    @WorkerThread
    @JsonIgnore
    @Deprecated
    public Map getUserExInfo(String realm) throws DaoException {
        // A realm change resets the gate, so checkDetail reloads the data for the new realm; the
        // same realm keeps what is already loaded.
        if (!TextUtils.equals(mRealm, realm)) {
            mbHasDetail = false;
            mRealm = realm;
        }
        return getUserExInfo();
    }

    /**
     * 获取用户的扩展信息
     *
     * @return 返回的扩展信息
     * @throws DaoException 出现
     * @deprecated 建议直接调用 getRealmExInfo() 和 getOrgExInfo()
     */
    @WorkerThread
    @JsonIgnore
    @Deprecated
    public Map getUserExInfo() throws DaoException {
        // Loads only while the org map is empty, and checkDetail itself does nothing once
        // mbHasDetail is true.
        if (null == mOrgExInfo || mOrgExInfo.isEmpty()) {
            checkDetail();
        }
        Map map = new HashMap();
        if (null != mRealmExInfo) {
            // Realm keys go through MapUtil with the prefix mRealm + "." and an empty replacement.
            // Org entries are added afterwards, so on a key clash the org value wins.
            map.putAll(MapUtil.mapsReplaceFirstKeys(mRealmExInfo, mRealm + ".", ""));
        }
        if (null != mOrgExInfo) {
            map.putAll(mOrgExInfo);
        }
        return map;
    }

    /**
     * 获取用户的扩展信息
     *
     * @param realm 域
     * @param keys 用户扩展信息key
     * @return 返回的扩展信息
     * @throws DaoException 出现
     * @deprecated 建议直接调用 getRealmExInfo() 和 getOrgExInfo()
     */
    @WorkerThread
    @Deprecated
    @JsonIgnore
    public Map getUserExInfo(String realm, String[] keys) throws DaoException {
        return getUserExInfo(getUserExInfo(realm), keys);
    }

    /**
     * 获取用户的扩展信息
     *
     * @param userExInfo userExInfo
     * @param keys 用户扩展信息key
     * @return 返回的扩展信息
     * @deprecated 建议直接调用 getRealmExInfo() 和 getOrgExInfo()
     */
    @Deprecated
    @JsonIgnore
    public Map getUserExInfo(Map userExInfo, String[] keys) throws DaoException {
        // Only keys present in userExInfo are copied; a requested key that is missing is skipped
        // rather than mapped to null.
        Map m = new HashMap();

        for (String key : keys) {
            if (userExInfo.containsKey(key)) {
                m.put(key, userExInfo.get(key));
            }
        }
        return m;
    }

    /**
     * 获取用户的域级扩展资料.
     *
     * @return 用户的域级扩展资料
     */
    @Deprecated
    @JsonIgnore
    public synchronized Map<String, Object> getRealmExInfo() {
        // Synchronized lazy fill: the map is built from additionalProperties only while it is
        // empty, and the live map is returned, so changes a caller makes show up in this object.
        if (null == mRealmExInfo) {
            mRealmExInfo = new HashMap<>();
        }
        if (mRealmExInfo.isEmpty()) {
            Map<String, Object> tmp = MapUtil.mapsFilterRealm(additionalProperties);
            mRealmExInfo.putAll(tmp);
        }
        return mRealmExInfo;
    }

    /**
     * 获取用户部门扩展资料.
     *
     * @return 用户部门扩展资料
     */
    @Deprecated
    @JsonIgnore
    public synchronized Map<String, Object> getOrgExInfo() {
        if (null == mOrgExInfo) {
            mOrgExInfo = new HashMap<>();
        }

        if (mOrgExInfo.isEmpty()) {
            Map<String, Object> tmp = MapUtil.mapsFilterOrg(additionalProperties);
            // Takes the org-filtered properties and passes the prefix "org." with an empty
            // replacement before storing them.
            mOrgExInfo.putAll(MapUtil.mapsReplaceFirstKeys(tmp, "org.", ""));
        }
        return mOrgExInfo;
    }

    /**
     * 获取用户部门扩展资料.
     *
     * @return 用户部门扩展资料
     */
    @Deprecated
    @JsonIgnore
    public Map<String, Object> getOrgExinfo() {
        // Alias with different casing; same lazy fill and same live map.
        return getOrgExInfo();
    }

    /**
     * 获取用户的域级扩展资料.
     *
     * @return 用户的域级扩展资料
     */
    @Deprecated
    @JsonIgnore
    public Map<String, Object> getRealmExinfo() {
        return getRealmExInfo();
    }

    /**
     * 获取用户的组织机构节点信息.
     *
     * @return 用户的节点信息Node
     * @deprecated 请使用getOrgExInfo, getRealmExInfo 和 getAdditionalProperties
     */
    @Deprecated
    @JsonIgnore
    @WorkerThread
    public OrgNode getOrgNode() throws DaoException {

        // May hit the user DAO first. The node is built from mOrgExInfo only when it has no
        // positive id yet, so an existing node is returned unchanged. String.valueOf turns a null
        // name value into the text "null".
        checkDetail();
        if (mOrgNode.getNodeId() <= 0 && null != mOrgExInfo && !mOrgExInfo.isEmpty()) {
            if (mOrgExInfo.containsKey("node_id")) {
                mOrgNode.setNodeId(objectToLong(mOrgExInfo.get("node_id")));
            }
            if (mOrgExInfo.containsKey("node_name")) {
                mOrgNode.setNodeName(String.valueOf(mOrgExInfo.get("node_name")));
            }
            if (mOrgExInfo.containsKey("org_id")) {
                mOrgNode.setOrgId(objectToLong(mOrgExInfo.get("org_id")));
            }

            if (mOrgExInfo.containsKey("node_full_name")) {
                mOrgNode.setNodeFullName(String.valueOf(mOrgExInfo.get("node_full_name")));
            }

            // Example: node_id "5" and org_id "3" lead to the lookup get(3, 5). If that returns
            // null, the node partly built from the map is kept.
            if (mOrgNode.getNodeId() >= 1 && mOrgNode.getOrgId() >= 1) {
                OrgNode node = UCDaoFactory.getInstance().newOrgNodeDao()
                        .get(mOrgNode.getOrgId(), mOrgNode.getNodeId());
                if (null != node) {
                    mOrgNode = node;
                }
            }
        }
        return mOrgNode;
    }

    /**
     * 获取用户ID.
     *
     * @return 用户ID
     */
    @JsonIgnore
    public long getUid() {
        return mUid;
    }

    /**
     * 设置用户ID
     *
     * @param uid 需要设置的用户ID
     */
    @JsonIgnore
    public void setUid(long uid) {
        mUid = uid;
    }

    /**
     * 获取用户名.
     *
     * @return 用户名
     */
    @JsonIgnore
    public String getUserName() {
        // A load is attempted only while the name is null; a DaoException is logged and the method
        // may still return null.
        if (null == mUserName) {
            try {
                checkDetail();
            } catch (DaoException e) {
                Logger.w(TAG, "getUserName: " + e.getMessage());
            }
        }
        return mUserName;
    }

    /**
     * 设置用户名
     *
     * @param userName 需要设置的用户名
     */
    @JsonIgnore
    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    /**
     * 获取用户昵称.
     *
     * @return 用户昵称
     */
    @JsonIgnore
    public String getNickName() {
        //代理返回的nickName不为空时，直接返回给上层
        //为空时，就取本地中存的nickName
        if (null != mUserNicknameProxy) {
            String nickName = null;
            Logger.d(TAG, "getNickName start:" + mUserNicknameProxy.getClass().getName());
            long start = System.currentTimeMillis();
            // The proxy is static and shared. A null or empty result falls back to the stored
            // nickname, and the call's duration is logged.
            nickName = mUserNicknameProxy.getNickName(this);
            long end = System.currentTimeMillis();
            Logger.d(TAG, "getNickName end, time=" + (end - start) + "ms");
            return TextUtils.isEmpty(nickName) ? mNickName : nickName;
        }
        return mNickName;
    }

    @JsonIgnore
    public String getUcNickName() {
        // Returns the stored nickname and never consults the proxy.
        return mNickName;
    }

    /**
     * 设置用户昵称
     *
     * @param nickName 需要设置的用户昵称
     */
    @JsonIgnore
    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    /**
     * 获取用户全名
     */
    @JsonIgnore
    public String getNickNameFull() {
        return mNickNameFull;
    }

    /**
     * 设置用户全名
     *
     * @param nickNameFull 需要设置的用户全名
     */
    @JsonIgnore
    public void setNickNameFull(String nickNameFull) {
        this.mNickNameFull = nickNameFull;
    }

    /**
     * 获取用户简称
     */
    @JsonIgnore
    public String getNickNameShort() {
        return mNickNameShort;
    }

    /**
     * 设置用户简称
     *
     * @param nickNameShort 需要设置的用户简称
     */
    @JsonIgnore
    public void setNickNameShort(String nickNameShort) {
        this.mNickNameShort = nickNameShort;
    }

    /**
     * 获取用户的组织机构信息.
     */
    @JsonIgnore
    @Deprecated
    public Organization getOrganization() throws DaoException {
        // Reads only mOrgExInfo and never triggers a DAO load. The result is null unless a
        // positive org_id is present.
        if (null == mOrgExInfo) {
            return null;
        }
        Organization org = new Organization();
        if (!mOrgExInfo.isEmpty()) {
            if (mOrgExInfo.containsKey("org_name")) {
                org.setOrgName(MapHelper.getStringValueByKey(mOrgExInfo, "org_name", ""));
            }
            if (mOrgExInfo.containsKey("org_id")) {
                org.setOrgId(MapHelper.getLongValueByKey(mOrgExInfo, "org_id", 0));
            }
        }

        return org.getOrgId() <= 0 ? null : org;
    }

    /**
     * 批量取用户详细信息
     *
     * @param users 用户ID数组
     * @param realm 域
     * @return 用户详细信息
     * @throws DaoException
     */
    @WorkerThread
    @JsonIgnore
    public static List<User> getUserInfo(long[] users, String realm) throws DaoException {
        List<User> returnUsers;
        // An empty or default realm is queried with the fixed realm "uc.sdp.nd", and each returned
        // user is written into UCUserCacheManager. Results for other realms are returned without
        // being cached there.
        if (TextUtils.isEmpty(realm) || RealmUtil.equalsDefaultRealm(realm)) {
            returnUsers = UCDaoFactory.getInstance().newUserDao()
                    .getUserInfo(users, "uc.sdp.nd");
            if (null != returnUsers && !returnUsers.isEmpty()) {
                for (User returnUser : returnUsers) {
                    UCUserCacheManager.getInstance().updateUserInfo(returnUser);
                }
            }
        } else {
            returnUsers = UCDaoFactory.getInstance().newUserDao().getUserInfo(users, realm);
        }
        return returnUsers;
    }

    /**
     * 取用户详细信息(异步)
     *
     * @param uid 用户ID
     * @param realm 域
     * @param bRemote 是否远程取
     * @param listener 访问接口回调
     */
    @Deprecated
    @JsonIgnore
    public static void getUserInfo(long uid, final String realm, final boolean bRemote,
                                   final IDataRetrieveListener<User> listener) {
        Logger.d(TAG, "getUserInfo start");
        long start = System.currentTimeMillis();
        // The user, when fetched, is delivered through listener; the logged time covers only this
        // call.
        UCDaoFactory.getInstance().newUserDao().getUserInfo(uid, realm, bRemote, listener);
        long end = System.currentTimeMillis();
        Logger.d(TAG, "getUserInfo end, time=" + (end - start) + "ms");
    }

    /**
     * 从缓存中取用户详细信息
     *
     * @param users 用户ID
     * @return 用户详细信息
     */
    @Deprecated
    @WorkerThread
    @JsonIgnore
    public static User getUserInfoFromCache(long users) {
        Logger.d(TAG, "getUserInfoFromCache start");
        long start = System.currentTimeMillis();
        User user = UCUserCacheManager.getInstance().userInfoFromDBWithUid(users);
        long end = System.currentTimeMillis();
        Logger.d(TAG, "getUserInfoFromCache end, time=" + (end - start) + "ms");
        return user;
    }

    /**
     * 从缓存中批量取用户详细信息
     *
     * @param users 用户ID数组
     * @return 用户详细信息
     */
    @Deprecated
    @WorkerThread
    @JsonIgnore
    public static List<User> getUserInfoDetailCacheList(long[] users) {
        Logger.d(TAG, "getUserInfoFromCache start");
        long start = System.currentTimeMillis();
        // A null or empty array skips the database read, but the memory lookup below is still made
        // with that same argument.
        if (users != null && users.length >= 1) {
            List<String> uids = new ArrayList<>();
            for (long uid : users) {
                uids.add(String.valueOf(uid));
            }
            UserCacheDao dao = new UserCacheDao();
            List<User> dbUsers = dao.getDetailCacheList(uids);
            if (null != dbUsers && !dbUsers.isEmpty()) {
                for (User dbUser : dbUsers) {
                    UCUserCacheManager.getInstance().updateUserInfo(dbUser);
                }
            }
        }
        // The returned list comes from memory, after any database rows have been merged into the
        // cache manager.
        List<User> userList = UCUserCacheManager.getInstance().userInfoFromMemory(users);
        long end = System.currentTimeMillis();
        Logger.d(TAG, "getUserInfoFromCache end, time=" + (end - start) + "ms");
        return userList;
    }

    /**
     * 从缓存中取用户详细信息
     *
     * @param user_id 用户ID
     * @return 用户详细信息
     */
    @Deprecated
    @WorkerThread
    @JsonIgnore
    public static User getUserDetailFromCache(long user_id, String realm) {
        Logger.d(TAG, "getUserDetailFromCache start");
        long start = System.currentTimeMillis();
        User ret;
        // The default realm goes through the cache manager's database lookup; other realms go to
        // the user DAO.
        if (TextUtils.isEmpty(realm) || RealmUtil.equalsDefaultRealm(realm)) {
            ret = UCUserCacheManager.getInstance().userInfoFromDBWithUid(user_id);
        } else {
            ret = UCDaoFactory.getInstance().newUserDao().getUserDetailFromCache(user_id, realm);
        }

        long end = System.currentTimeMillis();
        Logger.d(TAG, "getUserDetailFromCache end, time=" + (end - start) + "ms");
        return ret;
    }

    /**
     * @return The additionalProperties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Every JSON key without a named field is stored here, and a repeated key overwrites the
     * earlier value.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * 若需要兼容老代码逻辑，可调用此方法
     *
     * @deprecated 请使用新的realm和org扩展信息的接口
     */
    @Deprecated
    @JsonIgnore
    public void additionalPropertyToUserExInfo() {
        // Adds into the existing maps without clearing them, overwriting equal keys, and skips
        // null values. String.replace removes every "org.", not just the prefix: "org.node_id"
        // becomes "node_id". Keys starting with "_" are dropped, and in the rest each "__" becomes
        // ".", so "r1__age" becomes "r1.age".
        if (null != additionalProperties) {
            if (null == mOrgExInfo) {
                mOrgExInfo = new HashMap<String, Object>();
            }
            if (null == mRealmExInfo) {
                mRealmExInfo = new HashMap<String, Object>();
            }
            for (String key : additionalProperties.keySet()) {
                if (null != additionalProperties.get(key)) {
                    if (key.startsWith("org.")) {
                        mOrgExInfo.put(key.replace("org.", ""), additionalProperties.get(key));
                    } else if (!key.startsWith("_")) {
                        mRealmExInfo.put(key.replace("__", "."), additionalProperties.get(key));
                    }
                }
            }
        }
    }

    /**
     * 取用户的头像
     *
     * @param folder 文件夹分类
     * @param size   头像尺寸
     * @return 头像url
     */
    @JsonIgnore
    public String getAvatar(String folder, int size) {
        // Uses only the uid, with a new DAO for each call.
        return new UserAvatarDao().getAvatar(getUid(), folder, size);
    }

    /**
     * 取用户环境的头像
     *
     * @param folder 文件夹分类
     * @param size   头像尺寸
     * @return 头像url
     */
    @JsonIgnore
    public String getAvatarInEnvProduct(String folder, int size) {
        return new UserAvatarDao().getAvatarInEnvProduct(getUid(), folder, size);
    }


    /**
     * 设置用户的头像
     *
     * @param folder 文件夹分类
     * @param image  图片字节数组
     * @return 头像url
     */
    @JsonIgnore
    @WorkerThread
    public String setAvatar(String folder, byte[] image)
        throws ResourceException, JSONException {
        // The DAO takes image before folder, which is the reverse of this method's parameter
        // order.
        return new UserAvatarDao().setAvatar(getUid(), image, folder);
    }

    /**
     * Static, so one proxy applies to all User instances; setting null returns getNickName to the
     * stored value.
     */
    @JsonIgnore
    private static UserNicknameProxy mUserNicknameProxy;

    @JsonIgnore
    public static void setUserNicknameProxy(UserNicknameProxy userNicknameProxy) {
        User.mUserNicknameProxy = userNicknameProxy;
    }
}
