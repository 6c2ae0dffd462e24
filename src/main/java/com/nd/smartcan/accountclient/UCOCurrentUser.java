/*
 * Holds the logged-in user's session state (user id, passport id, login time, mac token,
 * third-party login data, associated accounts) and uses it to read and change that user's data on
 * the user center. Profile reads go through getUserById, which takes a per-user lock from
 * UCUserCacheManager, serves the in-memory copy unless a refresh is forced, otherwise fetches
 * through the user DAO, and merges extra info for a non-default realm. Name, nickname and
 * extra-info updates send a JSON body through UCManagerProxy and then force a re-read, so the
 * cache and mUser reflect the change. Direct REST calls report a ResourceException with its trace
 * id before rethrowing it.
 */
package com.nd.smartcan.accountclient;

import android.os.SystemClock;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.MAFUri;
import com.nd.smartcan.accountclient.core.MacToken;
import com.nd.smartcan.accountclient.core.Role;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.accountclient.model.RoleList;
import com.nd.smartcan.accountclient.proxy.UCManagerProxy;
import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdLoginParam;
import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdPlatformLoginInfo;
import com.nd.smartcan.accountclient.utils.DesUtil;
import com.nd.smartcan.accountclient.utils.RealmUtil;
import com.nd.smartcan.accountclient.utils.UCUserCacheManager;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.RequestDelegateImpl;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户接口实现类。
 */
public final class UCOCurrentUser extends CurrentUser implements Serializable {
	private static final long serialVersionUID = 6379254310501056778L;
    private static final String SLASH_DIR = "/";
	private final static String TAG = "CurrentUser";
	private final static String QUOTATION = "\"";
	/**
	 * Last user object returned by getUserInfo, or set through the deprecated getUser/setUserInfo
	 * pair; it is not refreshed on its own.
	 */
	private User mUser;
	/**
	 * A value of 0 means no user: getUserInfo then returns null and getRoles returns an empty list
	 * without any request.
	 */
	protected long mUserId; // 用户id
    private long mPassportId; // 企业passport id
	/**
	 * getServiceTime subtracts this from SystemClock.elapsedRealtime(), so the estimate only makes
	 * sense when it holds a value from that same clock.
	 */
	private long mLoginTime; // 登录时间
	/**
	 * When null, getRefreshTokenTime returns the epoch, getServiceTime returns 0 and getLoginToken
	 * returns an empty string.
	 */
	private MacToken mMacToken; // mac token
	private IThirdLoginParam mTLParam; // 第三方登录信息
	private IThirdPlatformLoginInfo mTPLoginInfo; // 第三方平台登录信息
	/**
	 * getAssociateUsers returns this list itself, so callers share and can modify it; nothing in
	 * this class adds to it.
	 */
	private List<Long> mAssociateUsers = new ArrayList<Long>(); // 关联账号列表

    public long getPassportId() {
        return mPassportId;
    }

    public void setPassportId(long passportId) {
        mPassportId = passportId;
    }

    public UCOCurrentUser(long userId) {
		mUserId = userId;
	}

	public long getUserId() {
		return mUserId;
	}

	public void setTPLoginParam(IThirdLoginParam tLParam) {
		mTLParam = tLParam;
	}

	public IThirdLoginParam getThirdLoginParam() {
		return mTLParam;
	}

	public void setTPLoginInfo(IThirdPlatformLoginInfo tPLoginInfo) {
		mTPLoginInfo = tPLoginInfo;
	}

	public IThirdPlatformLoginInfo getTPLoginInfo() {
		return mTPLoginInfo;
	}

	/**
	 * Leaves mUserId at 0, so getUserInfo returns null and getRoles an empty list until an id is
	 * present.
	 */
	public UCOCurrentUser() {

	}

	/**
	 * 获取用户信息（不强更新）
	 * @return 用户信息
	 */
	@Override
	public User getUserInfo() throws AccountException {
		// Cache-first read with no realm, so only default-realm data is returned.
		return getUserInfo(false);
	}

	/**
	 * 获取用户信息
	 * @param forceRefresh 是否强制更新，true表示强更新
	 * @return 用户信息
	 */
	@Override
	public User getUserInfo(boolean forceRefresh) throws AccountException {
		// An empty realm makes getUserById skip the extra realm fetch and merge.
		return getUserInfo("", forceRefresh);
	}

	@Override
	public User getUserInfo(String realm, boolean forceRefresh) throws AccountException {
		if (mUserId == 0){
			return null;
		}

		try {
			// The result is kept in mUser so the deprecated getUser sees the latest fetched copy.
			mUser = getUserById(mUserId, realm, forceRefresh);
		} catch (DaoException e) {
			// The DAO status and extra error info are carried over into the AccountException.
			throw toAccountException(e);
		}

		return mUser;
	}

	private User getUserById(final long userId, String realm, boolean forceRefresh) throws DaoException{

		User user = null;

		// One lock per user id serializes the cache check, the DAO fetch and the cache update, so
		// concurrent reads of the same user do not interleave them.
		ReentrantLock lock = UCUserCacheManager.getInstance().getLockForUser(userId);
		lock.lock();
		try {
			if (forceRefresh) {
				// The forced path always goes to the DAO with its refresh flag set and overwrites
				// the cached entry with the result.
				user = UCDaoFactory.getInstance().newUserDao(false).get(userId, "uc.sdp.nd", true);
				UCUserCacheManager.getInstance().updateUserInfo(user);
			} else {
				// Returns null when the user is not in memory or its entry has expired, which
				// sends the read to the DAO.
				user = UCUserCacheManager.getInstance().userInfoFromMemoryNotExpiredWithUid(userId);

				if (null == user) {
					user = UCDaoFactory.getInstance().newUserDao(false).get(userId, "uc.sdp.nd", false);
					UCUserCacheManager.getInstance().updateUserInfo(user);
				}
			}

			// The realm merge runs only for a non-empty realm that is not the default one; for
			// example, an empty realm or the default realm returns the base user unchanged.
			if (user != null && !TextUtils.isEmpty(realm) && !RealmUtil.equalsDefaultRealm(realm)) {
				try {
					User realmUser = UCDaoFactory.getInstance().newUserDao(false).get(userId, realm, forceRefresh);
					if (realmUser != null && realmUser.getRealmExInfo() != null) {
						// Realm-specific entries are added into the base user's realm map,
						// replacing any entries with the same key.
						user.getRealmExInfo().putAll(realmUser.getRealmExInfo());
					}
				} catch (DaoException ex) {
					// A failed realm fetch is only logged; the caller still receives the base user
					// without the realm entries.
					Log.w(TAG, "get userRealm:" + ex.getMessage());
				}
			}
		} finally {
			// Unlocking in finally keeps the lock from staying held when the DAO throws.
			lock.unlock();
		}

		return user;
	}

	@Deprecated
	public User getUser() {
		// Falls back first to the static cache and then to a bare User that holds only the id, so
		// this method never returns null.
		if(null == mUser){
			mUser = User.getUserInfoFromCache(mUserId);
		}
		if(null == mUser){
			mUser = new User(mUserId);
		}

		return mUser;
	}

    @Deprecated
    public void setUserInfo(User user){
        mUser = user;
    }

	public long getLoginTime() {
		return mLoginTime;
	}

	public void setLoginTime(long time) {
		mLoginTime = time;
	}

	public Date getRefreshTokenTime() {
		// With no token the epoch is returned, so callers comparing times see the oldest possible
		// refresh.
		return (mMacToken == null) ? new Date(0) : mMacToken.getCurrentTime();
	}
	/**
	 * 获取macToken对象
	 * @return macToken对象
	 */
	public MacToken getMacToken() {
		return mMacToken;
	}

	public void setMacToken(MacToken macToken) {
		mMacToken = macToken;
	}

	/**
	 * 获取当前用户角色列表
	 * 
	 * @param realm
	 *            Realm名字串
	 * @return 角色列表
	 * @throws ResourceException
	 *             异常时抛出
	 */
	public List<Role> getRoles(String realm) throws ResourceException {
		if (mUserId == 0) {
			// 无用户id时返回空列表
			return new ArrayList<Role>();
		}

		// The placeholders are filled by bindArgument; the realm is bound exactly as given.
		ClientResource cr = new ClientResource("${UCBaseUrl}users/${user_id}/roles?realm=${realm}");
		cr.bindArgument("user_id", mUserId);
		cr.bindArgument("realm", realm);
		try {
			RoleList data = cr.get(RoleList.class);
			// A null response body becomes an empty list rather than null.
			if (data == null) {
				return new ArrayList<Role>();
			}
			return data.getItems();
		} catch (ResourceException e) {
			// The failure is reported with the request's trace id, then rethrown unchanged.
			UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
			throw e;
		}	

	}

	/**
	 * 修改手机
	 * 
	 * @param password
	 *            密码
	 * @param newMobile
	 *            新手机号码
	 * @param code
	 *            验证码
	 * @throws IllegalArgumentException
	 *             参数异常
	 * @throws AccountException
	 *             帐号异常
	 */
	@Override
	public void updateMobile(String password, String newMobile, String code) throws IllegalArgumentException,
			AccountException {
		// Delegates with an empty realm.
		updateMobile(password, newMobile, code, "");
	}

	/**
	 * 修改手机
	 * 
	 * @param password
	 *            密码
	 * @param newMobile
	 *            新手机号码
	 * @param code
	 *            验证码
	 * @param realm
	 *            realm
	 * @throws IllegalArgumentException
	 *             参数异常
	 * @throws AccountException
	 *             帐号异常
	 */
	@Override
	public void updateMobile(String password, String newMobile, String code, String realm)
			throws IllegalArgumentException, AccountException {
		UCManagerProxy iUCManagerProxy = UCManager.getInstance().getUCManagerProxy();
		iUCManagerProxy.updateMobile(mUserId, password, newMobile, code, realm);
	}

	/**
	 * 修改手机
	 * 
	 * @param newMobile
	 *            新手机号码
	 * @param code
	 *            验证码
	 * @throws IllegalArgumentException
	 *             参数异常
	 * @throws AccountException
	 *             帐号异常
	 */
	@Override
	public void updateMobile(String newMobile, String code) throws IllegalArgumentException, AccountException {
		updateMobile(newMobile, code, null);
	}

	/**
	 * 获取当前用户手机号码
	 * 
	 * @return 手机号码
	 * @throws ResourceException
	 *             异常时抛出
	 */
	@Override
	@Deprecated
	public String getMobile() throws ResourceException {
		String mobile = "";
		// The user id is concatenated straight into the path instead of being bound as an
		// argument.
		String path = new StringBuilder().append("${UCBaseUrl}users/").append(mUserId).append("/mobile").toString();
		ClientResource cr = new ClientResource(path);

		try {
			String strResult = cr.get();
			// { "mobile": "..." }
			if ((!TextUtils.isEmpty(strResult))) {
				try {
					JSONObject jsonResult = new JSONObject(strResult);
					mobile = "";
					// Both a missing key and a JSON null give an empty string.
					if (!jsonResult.isNull("mobile")) {
						mobile = jsonResult.getString("mobile");
					}

				} catch (JSONException e) {
					// Malformed JSON is only logged, and the method still returns the empty
					// string.
					Logger.w(TAG, e.getMessage());
				}

			}
			return mobile;
		} catch (ResourceException e) {
			UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
			throw e;
		}	
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 *            老密码
	 * @param newPassword
	 *            新密码
	 * @return 操作是否成功：true 成功 ， false 失败
	 * @throws IllegalArgumentException
	 *             参数异常
	 * @throws AccountException
	 *             帐号异常
	 */
	@Override
	public boolean updatePassword(String oldPassword, String newPassword) throws IllegalArgumentException,
			AccountException {
		LoginResult loginResult = null;
		try {
			UCManagerProxy managerProxy = UCManager.getInstance().getUCManagerProxy();
			// The password change returns a LoginResult instead of a plain status.
			loginResult = managerProxy.updatePassword(this.mUserId, oldPassword, newPassword);

			// The returned login result is handed to UCManager so the current-user session is
			// rebuilt from it, passing null for the other two arguments.
			UCManager.getInstance().convertLoginResultToCurUser(loginResult, null, null);

		} catch (ResourceException e) {
			Logger.w(TAG, e.getMessage());
			throw toAccountException(e);
		}
		// Returns true whenever no exception was thrown; failures arrive as exceptions, never as
		// false.
		return true;

	}

	@Override
	public void updateUserName(String userName) throws IllegalArgumentException,
			AccountException {
        // An empty name is rejected before any request is sent.
        if (TextUtils.isEmpty(userName)){
            throw new IllegalArgumentException();
        }
		Map<String,Object> user = new HashMap<String,Object>();
		user.put("user_name", userName);
		updateUserInfo(user);
		// Forces a re-read so the cache and mUser hold the new name; the returned user is not used
		// here.
		getUserInfo(true);
	}

    @Override
    public void updateUserNickName(String nickName) throws AccountException {
        // Same flow as updateUserName: validate, send the single field, then force a re-read.
        if (TextUtils.isEmpty(nickName)){
            throw new IllegalArgumentException();
        }
        Map<String,Object> user = new HashMap<String,Object>();
        user.put("nick_name", nickName);
        updateUserInfo(user);
        getUserInfo(true);
    }

    /**
     * 更新用户扩展信息。
     * 以org.开头的key写入org扩展信息（去掉org.前缀），其余key在realm非空时写入realm扩展信息。
     * @param realm Realm
     * @param exInfo 扩展信息
     *
     * @return 更新完成返回true
     * @throws IllegalArgumentException
     *             参数异常
     * @throws AccountException
     *             帐号异常
     */
	@Override
    public boolean updateUserExInfo(String realm, Map<String, String> exInfo) throws AccountException {

        // Null is rejected; an empty map still goes through and sends "{}".
        if (exInfo == null){
            throw new IllegalArgumentException();
        }

        Set<String> keys = exInfo.keySet();

        /**
         * 整理数据
         */
        Map<String, String> realmInfo = new HashMap<String, String>();   //realm级
        Map<String, String> orgInfo = new HashMap<String, String>();     //org级

        for (String key : keys) {
            // The key is known to start with "org.", so the first match of the pattern is that
            // prefix. For example, with realm "r", {"org.dept":"A","grade":"3"} gives orgInfo
            // {"dept":"A"} and realmInfo {"grade":"3"}.
            if (key.startsWith("org.")){ //org
                orgInfo.put(key.replaceFirst("org.",""), exInfo.get(key));
            }else {
                // With an empty realm, keys without the org prefix are silently dropped.
                if (!TextUtils.isEmpty(realm)){
                    realmInfo.put(key, exInfo.get(key));
                }
            }
        }

        /**
         *  组装Realm级别的扩展信息
         */
        final String COMMA_DELIMITER = ",";
        StringBuilder realmItemBuilder = new StringBuilder();

        if ( realmInfo.size() > 0 ){
            keys = realmInfo.keySet();
            for (String key : keys) {
                // Realm keys are sent with the realm as a prefix, and JSONObject.quote escapes
                // both key and value, e.g. "r.grade":"3".
                realmItemBuilder.append(JSONObject.quote(realm + "." + key))
                        .append(":").append(JSONObject.quote(realmInfo.get(key))).append(COMMA_DELIMITER);
            }
            // The trailing comma is removed only when at least one item was appended, so the
            // builder is never empty here.
            realmItemBuilder.deleteCharAt(realmItemBuilder.length() - 1); //删除最后一个逗号
        }

        /**
         *  组装Org级别的扩展信息
         */
        StringBuilder orgItemBuilder = new StringBuilder();

        if ( orgInfo.size() > 0 ){
            keys = orgInfo.keySet();
            for (String key : keys) {
                orgItemBuilder.append(JSONObject.quote(key))
                        .append(":").append(JSONObject.quote(orgInfo.get(key))).append(COMMA_DELIMITER);
            }
            // Same trailing-comma removal for the org items.
            orgItemBuilder.deleteCharAt(orgItemBuilder.length() - 1); //删除最后一个逗号

        }

        /**
         *  拼接扩展信息
         */
        StringBuilder exBuilder = new StringBuilder();

        // Continuing the example, the body becomes
        // {"realm_exinfo":{"r.grade":"3"},"org_exinfo":{"dept":"A"}}; either section is left out
        // when it is empty.
        exBuilder.append("{");

        if (realmInfo.size() > 0){
            exBuilder.append("\"realm_exinfo\":{")
                        .append(realmItemBuilder)
                        .append("}");
        }


        if (orgInfo.size() > 0){
            // A comma is added only when both sections are present, which keeps the JSON valid.
            if (realmInfo.size() > 0){
                exBuilder.append(COMMA_DELIMITER);
            }
            exBuilder.append("\"org_exinfo\":{")
                        .append(orgItemBuilder)
                        .append("}");
        }

        exBuilder.append("}");

        updateUserInfo(exBuilder.toString());
        // The refresh passes the realm so the merged realm info is cached along with the base
        // user.
        getUserInfo(realm, true);
        return true;
    }

    /**
     * Sends an already-built JSON string and maps a ResourceException to an AccountException.
     */
    private User updateUserInfo(String userInfoMap) throws AccountException{
        User user;
        try {
            UCManagerProxy managerProxy = UCManager.getInstance().getUCManagerProxy();
            user = managerProxy.updateUserInfo(this.mUserId, userInfoMap);
        } catch (ResourceException e) {
            Logger.w(TAG, "updateUserInfo:"+e.getMessage());
            throw toAccountException(e);
        }

        return user;
    }

    private User updateUserInfo(Map<String,Object> userInfo) throws AccountException{
        User user;

        try {
            // Serializes the map with the shared Jackson mapper; if serialization fails, the error
            // is logged, no request is sent, and null is returned.
            String userInfoMap = Json2Std.getObectMapper().writeValueAsString(userInfo);
            user = updateUserInfo(userInfoMap);
        } catch (JsonProcessingException e) {
            Logger.e(TAG, "updateUserInfo:"+e.getMessage());
            user = null;
        }

        return user;
    }

    @Override
    public boolean updateRealmExInfo(Map<String, String> realmExInfo) throws AccountException {
        // Null or empty input returns false without any request.
        if (realmExInfo == null || realmExInfo.isEmpty()){
            return false;
        }

        Map<String,Object> exInfo = new HashMap<String,Object>();
        // The nested map is serialized as a JSON object under realm_exinfo.
        exInfo.put("realm_exinfo", realmExInfo);

        updateUserInfo(exInfo);

        //刷新realm信息缓存
        List<String> realms = new ArrayList<String>();
        Set<String> keys =  realmExInfo.keySet();
        int pos;
        for (String key : keys) {
            // The realm is the part of the key before its last dot: "a.b.grade" gives "a.b". Keys
            // with no dot, or with a dot only at index 0, are skipped.
            pos = key.lastIndexOf(".");
            if (pos < 1){
                continue;
            }
            String realm = key.substring(0, pos);
            // Duplicates are removed so each realm is re-read only once.
            if (!realms.contains(realm)){
                realms.add(realm);
            }
        }

        for (String realm : realms) {
            getUserInfo(realm, true);
        }

        return true;
    }

    private static AccountException toAccountException(ResourceException e) {
		return new AccountException(e.getStatus(), e.getExtraErrorInfo());

	}

	private static AccountException toAccountException(DaoException e) {
		return new AccountException(e.getStatus(), e.getExtraErrorInfo());

	}

    /**
     * 设置当前组。
     *
     * @param groupId 组id
     * @return 用户信息
     * @throws DaoException np/组织存储异常
     * @throws AccountException 帐号异常
     */
    public User setCurrentNode(long groupId) throws DaoException, AccountException {
        // Forces a refresh so the current org id is read from up-to-date data; null means no user
        // id.
        User userInfo = getUserInfo(true);
        if (userInfo != null) {
            long uId = userInfo.getUid();

            Map<String, Object> mapOrgExInfo = userInfo.getOrgExInfo();
            // Defaults to 0 when org_exinfo has no org_id.
            long currentGroupId = MapHelper.getLongValueByKey(mapOrgExInfo,"org_id",0);

            // Passes both the current and the target group id to the DAO, whose result is
            // returned.
            return UCDaoFactory.getInstance().newUserDao().setCurrentNode(uId, currentGroupId, groupId);
        }else {
            return null;
        }
    }

    /**
     * 获取关联账号列表
     * @return 关联账号列表
     */
    public List<Long> getAssociateUsers() {
    	return mAssociateUsers;
    }

    /**
     * 绑定邮箱
     * @param email 邮箱
     * @throws ResourceException 异常时抛出
     */
    public void bindEmail(String email) throws ResourceException {
        // The email goes in the request body, and the user id is bound into the path.
        ClientResource cr = new ClientResource("${UCBaseUrl}users/${user_id}/email");
        cr.addField("email", email);
        cr.bindArgument("user_id", mUserId);
        try {
            cr.put();
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            throw e;
        }
    }

    /**
     * 解绑邮箱
     * @throws ResourceException 异常时抛出
     */
    public void unbindEmail() throws ResourceException {
        ClientResource cr = new ClientResource("${UCBaseUrl}users/${user_id}/email");
        cr.bindArgument("user_id", mUserId);
        try {
            cr.delete();
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            throw e;
        }
    }
    /**
     * 解绑第三方平台用户关联
     * @param source_plat	第三方平台标识，如：qq
     * @throws ResourceException 异常时抛出
     */
    public void unbindThirdUser(String source_plat) throws ResourceException {
       // The base URL depends on the platform, which is also bound into the path.
       ClientResource cr = new ClientResource(MAFUri.getUCThirdAuthBaseUrl(source_plat) + "users/${user_id}/source_plats/${source_plat}");
       cr.bindArgument("user_id", mUserId);
       cr.bindArgument("source_plat", source_plat);
       try {
       	cr.delete();
       } catch (ResourceException e) {
           UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
           throw e;
       }
     }
    /**
     * 获取第三方平台用户关联
     * @throws ResourceException 异常时抛出
     */
	public String getThirdUsers() throws ResourceException {
        ClientResource cr = new ClientResource("${UCThirdAuth}users/${user_id}/third_users");
        cr.bindArgument("user_id", mUserId);
        try {
            // Returns the raw response body without parsing it.
            return cr.get();
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            throw e;
        }
	}
    /**
     * 设置当前行业条线为默认方式登录
     * @throws ResourceException 异常时抛出
     */
	public void setDefaultUser() throws ResourceException {
		String strJson = "{\"default_account\":1}";
    	// Sends a fixed JSON body through the manager proxy; unlike the other REST calls here,
    	// this method reports nothing itself.
    	UCManager.getInstance().getUCManagerProxy().updateUserInfo(mUserId, strJson);
	}

    /**
     * 获取登录Token,异步化，不要主线程执行
     * @return LoginToken
     */
    @Override
    public String getLoginToken() {
		Log.i(TAG, "getLoginToken");
        String loginToken = "";
		MacToken macToken = getMacToken();
		if (macToken != null) {
			// Builds the token clone path from the current access token.
			String path = new StringBuilder().append("${UCBaseUrl}tokens/").append(macToken.getAccessToken()).append("/actions/clone").toString();
			ClientResource resource = new ClientResource(path);
            RequestDelegateImpl requestDelegateImpl = new RequestDelegateImpl(resource, 1);
			// The clone response is fetched through UCManager.getMACContent, using a request
			// delegate around the resource.
			String content = UCManager.getInstance().getMACContent(requestDelegateImpl, false);
			if (!TextUtils.isEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					// The user id and passport id are added to the returned JSON before it is
					// encrypted.
					jsonObject.put("user_id", this.getUserId());
                    jsonObject.put("passport_id", mPassportId);
					loginToken = jsonObject.toString();
					loginToken = DesUtil.encrypt(jsonObject.toString());
				} catch (JSONException | InvalidKeyException | NoSuchAlgorithmException
						| IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException
						| InvalidKeySpecException e) {
					// JSON or cipher errors are reported with the resource's trace id and logged;
					// the method still returns normally.
					UcExceptionReporterHelper.reportErrorException(resource.getTraceId(), TAG, e);
					Logger.w(TAG, "getLoginToken:" + e.getMessage());
				}
			}
		}

        // An empty result is reported as an error but still returned as an empty string, not
        // thrown.
        if(TextUtils.isEmpty(loginToken)){
            UcExceptionReporterHelper.reportErrorException("", TAG, new Exception("LoginToken为空"));
        }

		return loginToken;
    }

    public long getServiceTime() {
        long nTime = 0;
        // Returns 0 when there is no token or the token has no time.
        if ((getMacToken() != null) && (getMacToken().getCurrentTime() != null)) {
        	// Estimate is server time at login plus local time elapsed since then; for example,
        	// token time 1,000,000 ms, elapsed 50,000 and login time 20,000 give 1,030,000.
        	nTime = getMacToken().getCurrentTime().getTime() + SystemClock.elapsedRealtime() - getLoginTime();
        }
        return nTime;
    }

	@WorkerThread
	@Override
	public void unbindMobile(String code) throws ResourceException {
		// The verification code travels as a query parameter.
		ClientResource cr = new ClientResource("${UCBaseUrl}users/${user_id}/mobile?mobile_code=${mobile_code}");
		cr.bindArgument("user_id", mUserId);
		cr.bindArgument("mobile_code", code);
		try {
			cr.delete();
		} catch (ResourceException e) {
			UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
			throw e;
		}
	}

	@WorkerThread
	@Override
	public void unRegisterUser(String code)  throws ResourceException {
		// Only the verification code is bound; no user id appears in this path.
		ClientResource cr = new ClientResource("${UCBaseUrl}users?mobile_code=${mobile_code}");
		cr.bindArgument("mobile_code", code);
        try {
            cr.delete();
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            throw e;
        }
	}

	@WorkerThread
	@Override
	public Map relationAccount()  throws ResourceException {
		ClientResource cr = new ClientResource("${UCBaseUrl}relation_account");
		try {
			// The response is returned as an untyped Map.
			return cr.get(Map.class);
		} catch (ResourceException e) {
			UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
			throw e;
		}
	}

	/**
	 * 获取当前用户账号类型
	 * @return 账号类型标识，企业账号为"org"
	 */
	@Override
	public String getAccountType() {
		// This implementation always reports the org account type.
		return "org";
	}

}
