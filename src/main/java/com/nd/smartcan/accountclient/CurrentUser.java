package com.nd.smartcan.accountclient;

import android.support.annotation.WorkerThread;

import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.MacToken;
import com.nd.smartcan.accountclient.core.Role;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdLoginParam;
import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdPlatformLoginInfo;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 当前登录用户抽象类
 */
public abstract class CurrentUser {

	/** 机构员工账号 */
	public static final String ACCOUNT_TYPE_ORG = "org";
	/** 个人身份账号 */
	public static final String ACCOUNT_TYPE_PERSON = "person";

    /**
     * 获取当前用户的token
     *
	 * @return 用户token
	 */
	@Deprecated
	public abstract MacToken getMacToken();

	/**
	 * 获取用户token生成时间
	 */
	public abstract long getServiceTime();

	/**
	 * 获取作身份信息
	 *
	 * @return 返回集合
	 * @throws ResourceException
	 */
	@Deprecated
	@WorkerThread
	public abstract List<Role> getRoles(String realm)
			throws ResourceException;

	/**
	 * 获取当前用户
	 *
	 * @return 返回用户信息{@link User}
	 */
	@Deprecated
	@WorkerThread
	public abstract User getUser();

	/**
	 * 获取当前用户信息
	 * 
	 * @return 返回用户信息{@link User}
	 * @throws AccountException
	 *             由网络异常引起的
	 */
	@WorkerThread
	public abstract User getUserInfo() throws AccountException;

	/**
     * 获取用户信息，如果{@code fetchRemote}为{@code true}，会强制从远端加载用户信息，
     * 否则可能从缓存中取用户信息
	 *
     * @see #getUserInfo(String, boolean)
	 * @param fetchRemote 是否忽略缓存，强制从远端加载用户信息
     * @return 返回当前用户信息
     * @throws AccountException 服务器端发生异常或者网络异常。
	 */
	@WorkerThread
	public abstract User getUserInfo(boolean fetchRemote)
			throws AccountException;

    /**
     * 获取用户信息，如果{@code fetchRemote}为{@code true}，会强制从远端加载用户信息，
     * 否则可能从缓存中取用户信息
     *
     * @param userId 用户Id
     * @param fetchRemote 是否忽略缓存，强制从远端加载用户信息
     * @return 返回用户信息
     * @throws AccountException 服务器端发生异常或者网络异常。
     */
    @WorkerThread
    public abstract User getUserInfo(String userId, boolean fetchRemote)
            throws AccountException;

	/**
	 * 获取用户的mobile
	 * @return 返回手机号
	 * @throws ResourceException
	 *             由网络异常引起的
	 */
	@Deprecated
	@WorkerThread
	public abstract String getMobile()
			throws ResourceException;

	/**
	 * 绑定邮箱
	 * @param email 邮箱
	 * @throws ResourceException
	 *             由网络异常引起的
	 */
	@WorkerThread
	public abstract void bindEmail(String email)
			throws ResourceException;

	/**
	 * 解绑邮箱
	 */
	@WorkerThread
	public abstract void unbindEmail() throws ResourceException;

	/**
	 * 解绑手机号
	 * 
	 * @param smsCode
	 *            验证码
	 * @throws ResourceException
	 */
	@WorkerThread
	public abstract void unbindMobile(String smsCode)
			throws ResourceException;

	/**
	 * 更新手机号
	 *
	 * @param verifyCode    验证码
	 * @param smsToken      通过验证码认证接口获得的验证token
	 * @param mobile        手机号
	 * @param areaCode      手机号区号
	 */
	@WorkerThread
	public abstract void updateMobile(String verifyCode, String smsToken, String mobile, String areaCode)
			throws IllegalArgumentException, AccountException;

	/**
	 * 绑定手机号
	 *
	 * @param verifyCode    验证码
	 * @param smsToken      通过验证码认证接口获得的验证token
	 * @param mobile        手机号
	 */
	@WorkerThread
	public abstract void updateMobile(String verifyCode, String smsToken, String mobile)
			throws IllegalArgumentException, AccountException;

	/**
	 * 更新手机号
	 * 
	 * @param smsToken
	 *            通过验证码认证接口获得的验证token
	 * @param mobile
	 *            手机号
	 * @throws AccountException
	 */
	@WorkerThread
	public abstract void updateMobile(String smsToken, String mobile)
					throws IllegalArgumentException, AccountException;

	/**
	 * 设置用户姓名 userName
	 */
	@WorkerThread
	public abstract void updateUserName(String newUserName) throws IllegalArgumentException, AccountException;

	/**
	 * 设置用户昵称 nickName
	 */
	@WorkerThread
	public abstract void updateUserNickName(String newUserNickName) throws AccountException;

	/**
	 * 更换密码
	 *
	 * @param oldPass
	 *            老密码
	 * @param newPass
	 *            新密码
	 * @return true or false
	 * @throws AccountException
	 *             由网络异常引起的
	 */
	@WorkerThread
	public abstract boolean updatePassword(String oldPass, String newPass)
			throws IllegalArgumentException, AccountException;

	/**
	 * 改变当前活动用户节点.
	 *
	 * @param uid 节点唯一id
	 * @return 用户所在的节点
	 */
	@Deprecated
	@WorkerThread
	public abstract User setCurrentNode(long uid) throws DaoException, AccountException;

	/**
	 * 设置用户
	 */
 	@Deprecated
	@WorkerThread
	public abstract void setDefaultUser() throws ResourceException;

	/**
	 * 查询第三方账号信息
	 *
	 * @return 第三方账号信息
	 */
	@WorkerThread
	public abstract String getThirdUsers() throws ResourceException;

	/**
	 * 解除第三方账号的绑定
	 * @param thirdPlatformId 第三方账号的平台ID
	 */
	@WorkerThread
	public abstract void unbindThirdUser(String thirdPlatformId) throws ResourceException;

	/**
	 * 获取当前用户登录时间戳
     *
	 * @return 用户登录的时间戳
	 */
	@Deprecated
	public abstract long getLoginTime();

	/**
	 * 获取！修改密码token刷新的时间
	 *
	 * @return token刷新的时间
	 */
	@Deprecated
	public abstract Date getRefreshTokenTime();

	/**
	 * 获取当前用户的登录ID
	 */
	@Deprecated
	public abstract long getPassportId();

    /**
     * 获取当前用户的id
     *
     * @return 当前用户Id
     */
    public abstract long getUserId();
	/**
	 * 获取当前用户的中心登陆token
	 */
	public abstract String getLoginToken();

    /**
     * 设置当前域的自定义扩展字段
     *
     * @param exInfo 扩展字段
     * @return true: 更新成功 false:更新失败
     */
    @Deprecated
    @WorkerThread
    public abstract boolean updateRealmExInfo(Map<String, String> exInfo) throws AccountException;

    /**
     * 设置当前用户自定义扩展字段
     *
     * @param key 属性名称
     * @param exInfo 扩展字段
     * @return true：更新成功 false:更新失败
     */
    @Deprecated
    @WorkerThread
    public abstract boolean updateUserExInfo(String key, Map<String, String> exInfo) throws AccountException;

	/**
	 * 获取用户从使用旧账号体系变更为到使用新账号体系的支持关联的用户列表
	 *
	 * @return 当返回结果为null时，表示无可关联用户
	 */
	public abstract List<Long> getAssociateUsers();


    /**
   	 * 注销用户
   	 * @param password 密码
   	 */
   	@WorkerThread
   	public abstract void unRegisterUser(String password) throws ResourceException;

	/**
	 * 获取账号关联信息
	 */
	@WorkerThread
	public abstract Map relationAccount() throws ResourceException;

	/**
	 * 通过获取验证码方式的手机号的相关信息
	 */
	@Deprecated
	public abstract IThirdLoginParam getThirdLoginParam();

	/**
	 * 获取当前用户类型，其取值为com.nd.smartcan.accountclient.CurrentUser#ACCOUNT_TYPE_PERSON和com.nd.smartcan.accountclient.CurrentUser#ACCOUNT_TYPE_ORG
	 * @return org 机构员工帐号，person 个人身份帐号
	 */
	public abstract String getAccountType();

	/**
	 * 获取当前登录的TP信息
	 * @return TP信息
	 */
	@Deprecated
	public abstract IThirdPlatformLoginInfo getTPLoginInfo();

}
