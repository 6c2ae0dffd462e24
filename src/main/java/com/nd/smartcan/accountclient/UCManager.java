/*
 * Exposes the account SDK's client API as one process-wide singleton, in which every operation is
 * forwarded to the ucManagerInterface held by the configuration given to init. Callers first
 * obtain the object with getInstance and then call init once with a non-null configuration. Every
 * other instance method runs checkConfiguration before it delegates, so using the object before
 * init fails fast with IllegalStateException. The only state the class keeps is the stored
 * configuration, plus the static instance reference that releaseInstance can clear. Many overloads
 * are deprecated shims that differ only in which arguments they pass to the matching delegate
 * method.
 */
package com.nd.smartcan.accountclient;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.model.Captcha;
import com.nd.smartcan.accountclient.model.LoginOptions;
import com.nd.smartcan.accountclient.model.SessionResult;
import com.nd.smartcan.accountclient.proxy.UCManagerProxy;
import com.nd.smartcan.accountclient.proxy.UCSessionType;
import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdLoginParam;
import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdPlatformLoginInfo;
import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.Map;

/**
 * UC SDK管理器
 */
public class UCManager {
    /**
     * Used as the Logger tag for the messages that init writes on first and repeated
     * initialization.
     */
    private static final String TAG = "UCManager";

    /**
     * Message of the IllegalArgumentException that init throws when it is given a null
     * configuration.
     */
    private static final String ERROR_INIT_CONFIG_WITH_NULL = "UCManager configuration can not be initialized with null";
    /**
     * Logged as a warning, not thrown, when init is called again; the configuration stored first
     * stays in place.
     */
    private static final String WARNING_RE_INIT_CONFIG = "不允许二次初始化";
    /**
     * Message of the IllegalStateException that checkConfiguration throws for any call made before
     * init has stored a configuration.
     */
    private static final String ERROR_NOT_INIT = "UCSDK使用前必须初始化";

    /**
     * 注册
     */
    public static final int SESSIONTYPE_REGISTER = 0;
    /**
     * 登录
     */
    public static final int SESSIONTYPE_LOGIN = 1;
    /**
     * 重置密码
     */
    public static final int SESSIONTYPE_RESET_PASSWORD = 2;

    /**
     * 验证码登录
     */
    public static final int SESSIONTYPE_LOGIN_SMS = 11;
    /**
     * 通过手机获取重置密码的Session
     */
    public static final int SESSIONTYPE_RESET_PASSWORD_MOBILE = 12;

    /**
     * 修改绑定手机
     */
    public static final int SESSIONTYPE_UPDATE_MOBILE = 13;


    /**
     * 获取单例对象
     *
     * @return UCManager单例对象
     */
    public static UCManager getInstance() {
        // The first check runs without the lock, so once the instance exists later calls never
        // contend for the class monitor.
        if (sInstance == null) {
            synchronized (UCManager.class) {
                // A second check under the lock stops two threads that both saw null from each
                // creating an instance; sInstance is volatile, so the published object is fully
                // constructed.
                if (sInstance == null) {
                    sInstance = new UCManager();
                }
            }
        }
        // The instance comes back whether or not init has run; apart from init, its instance
        // methods throw IllegalStateException until a configuration is stored.
        return sInstance;
    }

    public UCManagerConfiguration getConfiguration() {
        // Throws instead of returning null, so a caller never receives a missing configuration.
        checkConfiguration();
        return configuration;
    }

    /**
     * Tears down the delegate and drops the singleton; this is not synchronized with getInstance.
     */
    @Deprecated
    public static void releaseInstance() {
        if (sInstance != null) {
            // onDestroy runs checkConfiguration, so releasing an instance that was never
            // initialized throws IllegalStateException, and sInstance is not cleared.
            sInstance.onDestroy();
            // After this, getInstance builds a new manager with no configuration, so init must be
            // called again before any other use.
            sInstance = null;
        }
    }

    /**
     * UC SDK初始化
     *
     * @param config UC SDK配置对象
     */
    public synchronized void init(final UCManagerConfiguration config) {
        // A null configuration is rejected before any state changes, so a failed call leaves the
        // manager uninitialized.
        if (config == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONFIG_WITH_NULL);
        }
        // Only the first configuration is kept: for example, init(a) followed by init(b) keeps a
        // and only logs the warning for b.
        if (configuration == null) {
            Logger.w(TAG, "UCSDK初始化");
            configuration = config;
            // A configuration whose ucManagerInterface is null is still stored; every forwarding
            // method then throws NullPointerException when it dereferences the delegate.
            if (config.ucManagerInterface != null) {
                // The delegate's own init runs on the shared common executor, so this method
                // returns before it completes, and calls made right after init may reach the
                // delegate while its initialization is still in progress.
                ExecutorsHelper.instance().getCommonExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // config is the final parameter captured by the Runnable, so the delegate
                        // that was handed in is the one initialized, even if the field is read
                        // differently later.
                        config.ucManagerInterface.init();
                    }
                });
            }
        } else {
            Logger.w(TAG, WARNING_RE_INIT_CONFIG);
        }
    }

    /**
     * Shared guard run at the top of the forwarding methods; it only checks that init stored a
     * configuration, not that the delegate has finished initializing.
     */
    private void checkConfiguration() {
        if (configuration == null) {
            throw new IllegalStateException(ERROR_NOT_INIT);
        }
    }

    /**
     * @deprecated 使用{@link #login(String, String, LoginOptions, String, String, String, String, String, LoginCallback)} 替代
     */
    @Deprecated
    public void login(final String account, final String password, final LoginCallback loginCallback) {
        checkConfiguration();
        // Passes only the account and password; options, client id and captcha data are left to
        // the delegate's defaults.
        configuration.ucManagerInterface.login(account, password, loginCallback);
    }

    /**
     * 验证码登录
     *
     * @deprecated 使用{@link #login(String, String, LoginOptions, String, String, String, String, String, LoginCallback)} 代替。
     */
    @Deprecated
    public void login(final String account, final String password, String identifyCode, LoginCallback loginCallback) throws IllegalArgumentException {
        checkConfiguration();
        // Adds an identify code to the plain account and password login; the result arrives
        // through loginCallback, not as a return value.
        configuration.ucManagerInterface.login(account, password, identifyCode, loginCallback);
    }

    /**
     * 登录
     *
     * @deprecated 使用{@link #login(String, String, LoginOptions, String, String, String, String, LoginCallback)} 代替。
     */
    @Deprecated
    public void login(final String account, final String password, LoginOptions options, final String oauthClientId, final LoginCallback loginCallback) throws IllegalArgumentException {
        checkConfiguration();
        // Forwards the login options and OAuth client id unchanged; no argument is validated at
        // this level.
        configuration.ucManagerInterface.login(account, password, options, oauthClientId, loginCallback);
    }

    /**
     * @deprecated 使用{@link #login(String, String, LoginOptions, String, String, String, String, String, LoginCallback)} 代替。
     */
    @Deprecated
    public void login(final String account, final String password, LoginOptions options, final String oauthClientId, String verifyCode, String countryCode, String mobile, final LoginCallback loginCallback) throws IllegalArgumentException {
        checkConfiguration();
        // Adds the SMS verify code, country code and mobile to the options-based login; arguments
        // keep their order when forwarded.
        configuration.ucManagerInterface.login(account, password, options, oauthClientId, verifyCode, countryCode, mobile, loginCallback);
    }

    /**
     * 登录，支持带图形验证码的登录
     */
    public void login(final String username, final String password, LoginOptions loginOptions, final String clientId, final String publicKeyId, String captchaId, String inputCaptcha, String encrypt, final LoginCallback loginCallback) {
        checkConfiguration();
        // The current login entry point: the captcha id and user input, the public key id and the
        // encrypt flag all go to the delegate in the same order.
        configuration.ucManagerInterface.login(username, password, loginOptions, clientId, publicKeyId, captchaId, inputCaptcha, encrypt, loginCallback);
    }

    /**
     * 通过手机重置密码
     *
     * @param mobile      手机号
     * @param newPassword 新密码
     * @throws IllegalArgumentException
     * @throws AccountException
     */
    @WorkerThread
    public boolean resetPassword(final String mobile, final String mobilePrefix,
                                 final String newPassword) throws IllegalArgumentException,
            AccountException {
        checkConfiguration();
        // Blocking call marked WorkerThread; the boolean from the delegate is returned as is, and
        // failures surface as AccountException.
        return configuration.ucManagerInterface.resetPassword(mobile, mobilePrefix, newPassword);
    }

    /**
     * 通过手机重置密码
     *
     * @param mobile      手机号
     * @param newPassword 新密码
     * @throws IllegalArgumentException
     * @throws AccountException
     */
    @WorkerThread
    public boolean resetPassword(final String mobile, final String mobilePrefix,
                                 final String newPassword, final String tag) throws IllegalArgumentException,
            AccountException {
        checkConfiguration();
        // Same as the three-argument variant, with an extra tag forwarded as the last argument.
        return configuration.ucManagerInterface.resetPassword(mobile, mobilePrefix, newPassword, tag);
    }

    /**
     * 强制退出登录
     */
    public void logoutForce() {
        checkConfiguration();
        // Logs out without the Context that the deprecated logout overloads require.
        configuration.ucManagerInterface.logoutForce();
    }

    /**
     * 刷新当前用户的OAuthToken
     *
     * @return
     * @throws AccountException
     */
    @WorkerThread
    public boolean refreshToken() throws AccountException {
        checkConfiguration();
        // Blocks while the delegate refreshes the current user's token; the delegate's result is
        // returned unchanged.
        return configuration.ucManagerInterface.refreshToken();
    }


    /**
     * @deprecated 使用{@link #sendSMSCodeToUser(String, String, SMSOpType)} 替代
     */
    @Deprecated
    @WorkerThread
    public boolean sendSMSCodeToUser(String phone, SMSOpType op) throws AccountException {
        checkConfiguration();
        // Oldest SMS variant, with no area code; the delegate decides how to treat the phone
        // number without one.
        return configuration.ucManagerInterface.sendSMSCodeToUser(phone, op);
    }

    /**
     * 向指定手机发送短信验证码
     */
    @Deprecated
    @WorkerThread
    public boolean sendSMSCodeToUser(String phone, String areacode, SMSOpType op) throws AccountException {
        checkConfiguration();
        // Forwards the area code between the phone and the operation type, matching the delegate's
        // parameter order.
        return configuration.ucManagerInterface.sendSMSCodeToUser(phone, areacode, op);
    }

    /**
     * @deprecated 使用{@link #sendSMSCodeToUser(String, String, SMSOpType)} 替代
     */
    @Deprecated
    @WorkerThread
    public boolean sendSMSCodeToUser(String phone, SMSOpType op, String tag) throws AccountException {
        checkConfiguration();
        // Tag variant without an area code; deprecated in favor of the area-code overloads.
        return configuration.ucManagerInterface.sendSMSCodeToUser(phone, op, tag);
    }

    /**
     * 发送短信验证码
     *
     * @deprecated 使用{@link #sendSMSCodeToUser(String, String, SMSOpType, String, String, String, String)} 替代。
     */
    @Deprecated
    @WorkerThread
    public boolean sendSMSCodeToUser(String phone, String areacode, SMSOpType op, String tag) throws AccountException {
        checkConfiguration();
        // Area-code and tag variant; deprecated in favor of the overload that also carries app id,
        // key and remote IP.
        return configuration.ucManagerInterface.sendSMSCodeToUser(phone, areacode, op, tag);
    }

    @WorkerThread
    public boolean sendSMSCodeToUser(String phone, String areacode, SMSOpType op, String tag, String appId, String appKey, String remoteIp) throws AccountException {
        checkConfiguration();
        // The only SMS overload here that is not deprecated; it adds appId, appKey and remoteIp
        // after the tag.
        return configuration.ucManagerInterface.sendSMSCodeToUser(phone, areacode, op, tag, appId, appKey, remoteIp);
    }

    @Deprecated
    @WorkerThread
    public User registerUser(String username, String password, String nick) throws IllegalArgumentException, AccountException {
        checkConfiguration();
        // Minimal registration; the created User comes straight from the delegate.
        return configuration.ucManagerInterface.registerUser(username, password, nick);
    }

    @Deprecated
    @WorkerThread
    public User registerUser(String username, String password, String nick, String mail, String mobile) throws IllegalArgumentException, AccountException {
        checkConfiguration();
        // Adds mail and mobile; either may be passed as given, since this layer does not check
        // them.
        return configuration.ucManagerInterface.registerUser(username, password, nick, mail, mobile);

    }

    @Deprecated
    @WorkerThread
    public User registerUser(final String username, final String password, final String nick,
                             final String mail, final String mobile, String areaCode, String verifyCode, long capaility) throws IllegalArgumentException, AccountException {
        checkConfiguration();
        // Adds the area code, the verify code and the capaility flag value, in the delegate's
        // order.
        return configuration.ucManagerInterface.registerUser(username, password, nick, mail, mobile, areaCode, verifyCode, capaility);
    }

    @Deprecated
    @WorkerThread
    public User registerUser(final String username, final String password, final String nick,
                             final String mail, final String mobile, String areaCode, String verifyCode, long capaility, String tag) throws IllegalArgumentException, AccountException {
        checkConfiguration();
        // Same as the previous overload, with a trailing tag.
        return configuration.ucManagerInterface.registerUser(username, password, nick, mail, mobile, areaCode, verifyCode, capaility, tag);
    }

    /**
     * 通过手机注册账号
     *
     * @deprecated 使用{@link #registerUserByMobile(String, String, String, String, String, String, String, long, String, String, String)} 替代。
     */
    @Deprecated
    @WorkerThread
    public void registerUserByMobile(final String loginName, final String password, final String osType,
                                     final String deviceIdentify, final String nick,
                                     final String areaCode, final String mobile, final long capaility,
                                     final String tag) throws IllegalArgumentException, AccountException {
        checkConfiguration();
        // Returns nothing, so a failure can only be reported through the declared exceptions.
        configuration.ucManagerInterface.registerUserByMobile(loginName, password, osType, deviceIdentify, nick, areaCode, mobile, capaility, tag);
    }

    @WorkerThread
    public void registerUserByMobile(final String loginName, final String password, final String osType,
                                     final String deviceIdentify, final String nick,
                                     final String areaCode, final String mobile, final long capaility,
                                     final String tag, final String appId, final String appKey) throws IllegalArgumentException, AccountException {
        checkConfiguration();
        // Extends the deprecated mobile registration with appId and appKey as the last two
        // arguments.
        configuration.ucManagerInterface.registerUserByMobile(loginName, password, osType, deviceIdentify, nick, areaCode, mobile, capaility, tag, appId, appKey);
    }

    /**
     * 用户查找
     */
    @WorkerThread
    public List<User> searchUser(String keyword, int page, int size) throws DaoException {
        checkConfiguration();
        // Forwards paging unchanged: for example, page 2 with size 20 reaches the delegate as 2
        // and 20; zero or negative values are not checked here.
        return configuration.ucManagerInterface.searchUser(keyword, page, size);
    }

    /**
     * 获取当前登录的用户
     */
    public CurrentUser getCurrentUser() {
        checkConfiguration();
        // Reads the delegate's current user without network access from this layer; whether it can
        // be null is decided by the delegate.
        return configuration.ucManagerInterface.getCurrentUser();
    }

    /**
     * 获取当前登录用户的uid
     *
     * @return
     */
    public long getCurrentUserId() {
        checkConfiguration();
        // Returns the delegate's uid as a primitive long, so any "no user" value is whatever the
        // delegate chooses.
        return configuration.ucManagerInterface.getCurrentUserId();
    }

    /**
     * 获取MacToken
     *
     * @param delegate 请求对象
     * @param flag
     * @return
     */
    public String getMACContent(IRequestDelegate delegate, boolean flag) {
        checkConfiguration();
        // Builds the MAC authorization content for the given request delegate; flag is passed
        // through unchanged.
        return configuration.ucManagerInterface.getMACContent(delegate, flag);
    }

    // 其他工具接口

    /**
     * 同步服务器时间
     */
    @WorkerThread
    public boolean updateServerTime() throws AccountException {
        checkConfiguration();
        // Blocking synchronization of server time; the boolean reports the delegate's outcome.
        return configuration.ucManagerInterface.updateServerTime();
    }

    /**
     * 同步方法，可能需要请求网络
     */
    @WorkerThread
    public User getUserById(long id, String mApiVersion) throws DaoException {
        checkConfiguration();
        // May hit the network, hence WorkerThread; lookup failures arrive as DaoException.
        return configuration.ucManagerInterface.getUserById(id, mApiVersion);
    }

    @WorkerThread
    public User getUserById(long id, String mApiVersion, boolean enableEnt) throws DaoException {
        checkConfiguration();
        // With the enableEnt flag forwarded last; otherwise identical to the two-argument lookup.
        return configuration.ucManagerInterface.getUserById(id, mApiVersion, enableEnt);
    }

    /**
     * 设置验证码，头像地址
     *
     * @param url 地址字符串
     */
    public void setBaseUrl(String url) {
        checkConfiguration();
        // Changes the delegate's base URL at runtime; it affects requests made after this call.
        configuration.ucManagerInterface.setBaseUrl(url);
    }

    /**
     * 设置聊天地址
     *
     * @param url 地址字符串
     */
    public void setCSSessionUrl(String url) {
        checkConfiguration();
        // Stores the session URL on the delegate; this layer keeps no copy of it.
        configuration.ucManagerInterface.setCSSessionUrl(url);
    }

    /**
     * 设置cs-avatar服务运行实例
     */
    public void setCSAvatarInstance(String instance) {
        checkConfiguration();
        // Pairs with getCSAvatarInstance, which reads the value back from the delegate.
        configuration.ucManagerInterface.setCSAvatarInstance(instance);
    }

    public String getCSAvatarInstance() {
        checkConfiguration();
        // Returns whatever instance name the delegate currently holds.
        return configuration.ucManagerInterface.getCSAvatarInstance();
    }

    /**
     * 设置头像下载地址
     * @param url 地址字符串
     */
    public void setCSBaseUrl(String url) {
        checkConfiguration();
        // Sets the avatar download base URL, which the avatar helpers below may rely on.
        configuration.ucManagerInterface.setCSBaseUrl(url);
    }

    /**
     * 通过用户id，获得用户头像的地址
     *
     * @param uid     用户id
     * @param tag     备用标识
     * @param quality 图片质量
     * @return
     */
    public String getAvatarWithUid(long uid, String tag, int quality) {
        checkConfiguration();
        // Builds a URL string only; no request is made here. uid, tag and quality pass through
        // unchanged.
        return configuration.ucManagerInterface.getAvatarWithUid(uid, tag, quality);
    }

    /**
     * 获得头像地址
     *
     * @param uid    用户id
     * @param tag
     * @param format 头像参数
     * @return
     */
    public String getAvatarWithUidInEnvProduct(long uid, String tag, int format) {
        checkConfiguration();
        // Like getAvatarWithUid, but the third argument is a format value for the product
        // environment.
        return configuration.ucManagerInterface.getAvatarWithUidInEnvProduct(uid, tag, format);
    }

    /**
     * 无效token监听器
     *
     * @deprecated {@link #registerInvalidTokenListener(String, OnInvalidTokenListener)} 替代。
     */
    @Deprecated
    public void registerInvalidTokenListener(OnInvalidTokenListener listener) {
        checkConfiguration();
        // Deprecated form keyed by the listener object itself; the keyed overload allows removal
        // by key.
        configuration.ucManagerInterface.registerInvalidTokenListener(listener);
    }

    public void registerInvalidTokenListener(String key, OnInvalidTokenListener listener) {
        checkConfiguration();
        // Registers the listener under a string key; unregister with the same key.
        configuration.ucManagerInterface.registerInvalidTokenListener(key, listener);
    }

    /**
     * @deprecated 使用{@link #unregisterInvalidTokenListener(String)} 替代。
     */
    @Deprecated
    public void unregisterInvalidTokenListener(OnInvalidTokenListener listener) {
        checkConfiguration();
        // Removes by listener identity and pairs with the deprecated register form.
        configuration.ucManagerInterface.unregisterInvalidTokenListener(listener);
    }

    public void unregisterInvalidTokenListener(String key) {
        checkConfiguration();
        // Removes the listener registered under this key; the handling of unknown keys is decided
        // by the delegate.
        configuration.ucManagerInterface.unregisterInvalidTokenListener(key);
    }

    /**
     * 获取上传文件的前置协议
     *
     * @deprecated 该方法已由多文件上传所替代
     */
    @Deprecated
    public String getCsDownPreHostAgent() {
        checkConfiguration();
        // Deprecated reader for the download host and agent pair set through
        // setCsDownPreHostAgent.
        return configuration.ucManagerInterface.getCsDownPreHostAgent();
    }

    /**
     * @deprecated 该方法已由多文件上传所替代
     */
    @Deprecated
    public void setCsDownPreHostAgent(String host, String agent) {
        checkConfiguration();
        // Sets host and agent together in one call to the delegate.
        configuration.ucManagerInterface.setCsDownPreHostAgent(host, agent);
    }


    /**
     * 清理缓存
     */
    @WorkerThread
    public void clearCache() {
        checkConfiguration();
        // May do disk or network work, hence WorkerThread.
        configuration.ucManagerInterface.clearCache();
    }

    public boolean isGuest() {
        checkConfiguration();
        // Guest state is read from the delegate; this class stores no copy.
        return configuration.ucManagerInterface.isGuest();
    }

    public void setGuestMode(boolean isGuestMode) {
        checkConfiguration();
        // Toggles guest mode on the delegate; guest listeners registered by key may be notified by
        // the delegate.
        configuration.ucManagerInterface.setGuestMode(isGuestMode);
    }

    public void registerGuestListener(String key, OnGuestListener listener) {
        checkConfiguration();
        // Keyed registration; unregisterGuestListener takes the same key.
        configuration.ucManagerInterface.registerGuestListener(key, listener);
    }

    public void unregisterGuestListener(String key) {
        checkConfiguration();
        // Removes the guest listener registered under this key.
        configuration.ucManagerInterface.unregisterGuestListener(key);
    }

    @Deprecated
    public String getOrgName() {
        checkConfiguration();
        // Deprecated; the first loginThirdPlatform overload also reads this value.
        return configuration.ucManagerInterface.getOrgName();
    }

    @Deprecated
    public void setOrgName(String orgName) {
        checkConfiguration();
        // Sets the org name that the first loginThirdPlatform overload later supplies to the
        // delegate.
        configuration.ucManagerInterface.setOrgName(orgName);
    }

    // 旧第三方登录接口

    /**
     * 第三方登录， 注：该方法仅用来获取账号，登录UC需要调用{@link #loginThirdPlatformToUc(String, String, String, String, String, LoginCallback)}
     *
     * @param platform    第三方账号类型
     * @param openId      第三方账号id
     * @param accessToken 第三方账号token
     */
    @WorkerThread
    public void loginThirdPlatform(String platform, String openId, String accessToken, String appId, final String appKey, LoginCallback loginCallback) {
        // The org name is read from the delegate rather than taken from a parameter, and appKey is
        // not forwarded by this overload.
        checkConfiguration();
        // the account service's order: org name, open id, app id, platform, token
        configuration.ucManagerInterface.loginThirdPlatform(configuration.ucManagerInterface.getOrgName(), openId, appId, platform, accessToken, loginCallback);
    }

    @WorkerThread
    public void loginThirdPlatform(String platform, long orgId, String openId, String accessToken, String appId, final String appKey, LoginCallback loginCallback) {
        // Takes the org id explicitly and forwards every parameter, appKey included, in
        // declaration order.
        checkConfiguration();
        configuration.ucManagerInterface.loginThirdPlatform(platform, orgId, openId, accessToken, appId, appKey, loginCallback);
    }

    /**
     * 第三方登录并登录到UC，仅仅用来获取授权码，登陆UC需要进一步调用loginByCode来得到accesstoken
     *
     * @param platform    第三方账号类型
     * @param openId      第三方账号id
     * @param accessToken 第三方账号token
     * @param appId
     * @param appKey
     * @param loginCallback
     */
    @WorkerThread
    public void loginThirdPlatformToUc(String platform, String openId, String accessToken, String appId, final String appKey, LoginCallback loginCallback) {
        checkConfiguration();
        // Obtains an authorization code only; the UC token still needs a separate code-based login
        // step.
        configuration.ucManagerInterface.loginThirdPlatformToUc(platform, openId, accessToken, appId, appKey, loginCallback);
    }

    /**
     * 将第三方账号和UC绑定，仅仅用来获取授权码，登陆UC需要进一步调用loginByCode来得到accesstoken
     *
     * @param platform    第三方账号类型
     * @param openId      第三方账号id
     * @param accessToken 第三方账号token
     * @param appId
     * @param appKey
     * @param loginCallback
     */
    public void bindThirdPlatformToUc(String platform, String openId, String accessToken, String appId, final String appKey, LoginCallback loginCallback) {
        checkConfiguration();
        // No WorkerThread annotation here, unlike the other third-party calls; the outcome arrives
        // on loginCallback.
        configuration.ucManagerInterface.bindThirdPlatformToUc(platform, openId, accessToken, appId, appKey, loginCallback);
    }

    /**
     * 切换当前用户
     *
     * @param uid
     * @throws AccountException
     */
    @WorkerThread
    public void setCurrentUser(long uid) throws AccountException {
        checkConfiguration();
        // Switches the active user on the delegate; a failure is raised as AccountException.
        configuration.ucManagerInterface.setCurrentUser(uid);
    }

    /**
     * 获取session
     *
     * @param sessionType
     */
    @WorkerThread
    public SessionResult getSession(int sessionType) throws ResourceException {
        checkConfiguration();
        // Takes one of the SESSIONTYPE constants, for example SESSIONTYPE_LOGIN_SMS, so 11 reaches
        // the delegate unchanged.
        return configuration.ucManagerInterface.getSession(sessionType);
    }

    /**
     * 以{@link #SESSIONTYPE_REGISTER}方式获取Session
     *
     * @param tag 电话号码或者用户名
     */
    @Deprecated
    @WorkerThread
    public String getIdentifyCodeUri(String tag) {
        checkConfiguration();
        // Deprecated; the returned URI comes from the delegate for the given tag.
        return configuration.ucManagerInterface.getIdentifyCodeUri(tag);
    }

    /**
     * 通过邮箱注册
     */
    @WorkerThread
    public void registerUserByEmail(@NonNull String account, @NonNull String password, String verifyCode, long capcity, @NonNull String appId, @NonNull String clinetId) throws ResourceException {
        checkConfiguration();
        // Email registration with the verify code and capcity value; the NonNull annotations only
        // guide static checks.
        configuration.ucManagerInterface.registerUserByEmail(account, password, verifyCode, capcity, appId, clinetId);
    }

    @WorkerThread
    public void registerUserByEmail(@NonNull String account, @NonNull String password, Map<String, String> kvs, @NonNull String appId, @NonNull String clintId) throws ResourceException {
        checkConfiguration();
        // Variant that takes arbitrary key-value fields in place of a single verify code.
        configuration.ucManagerInterface.registerUserByEmail(account, password, kvs, appId, clintId);
    }

    @WorkerThread
    public void registerUserByEmail(@NonNull String account, @NonNull String password, String verifyCode, @NonNull String appId, @NonNull String clinetId) throws ResourceException {
        checkConfiguration();
        // Variant without the capcity value; otherwise it forwards the same fields.
        configuration.ucManagerInterface.registerUserByEmail(account, password, verifyCode, appId, clinetId);
    }

    @WorkerThread
    public void resetPasswordByEmail(@NonNull String userName, @NonNull String password, @NonNull String verifyCode, @NonNull String tag) throws ResourceException {
        checkConfiguration();
        // All four arguments are marked NonNull; errors arrive as ResourceException.
        configuration.ucManagerInterface.resetPasswordByEmail(userName, password, verifyCode, tag);
    }

    /**
     * @deprecated 注销 请使用 {@link #logoutForce} 替代
     */
    @Deprecated
    @WorkerThread
    public void logout(Context context) throws AccountException {
        checkConfiguration();
        // Deprecated logout that needs a Context; logoutForce needs none.
        configuration.ucManagerInterface.logout(context);
    }

    /**
     * 设置图形验证码服务地址
     *
     * @param url
     */
    public void setCaptchaBaseUrl(String url) {
        checkConfiguration();
        // Sets the service address that getCaptcha and checkCaptcha requests go to through the
        // delegate.
        configuration.ucManagerInterface.setCaptchaBaseUrl(url);
    }

    /**
     * 获取图形验证码
     * 获取验证码以图片Base64的方式获取
     */
    public Captcha getCaptcha(String tag) throws ResourceException {
        checkConfiguration();
        // Returns a Captcha whose image is Base64 encoded according to the Javadoc; tag identifies
        // the captcha request.
        return configuration.ucManagerInterface.getCaptcha(tag);
    }

    /**
     * @param id
     * @param code
     * @param tag
     */
    @WorkerThread
    public void checkCaptcha(String id, String code, String tag) throws ResourceException {
        checkConfiguration();
        // Validates the user's captcha input against its id; a rejection surfaces as
        // ResourceException, since the method returns nothing.
        configuration.ucManagerInterface.checkCaptcha(id, code, tag);
    }

    /**
     * 拷贝token
     */
    @WorkerThread
    public void copyToken() throws ResourceException {
        checkConfiguration();
        // Blocking token copy on the delegate, with hadShareToken as its companion query.
        configuration.ucManagerInterface.copyToken();
    }

    /**
     * 是否有shareToken
     *
     * @return
     */
    @WorkerThread
    public boolean hadShareToken() {
        checkConfiguration();
        // Answers from the delegate whether a shared token exists.
        return configuration.ucManagerInterface.hadShareToken();
    }

    /**
     * 短信登录，需要在服务器开放使用
     */
    public void smsLogin(String account, String code, String tag, final LoginCallback loginCallback) {
        checkConfiguration();
        // SMS-code login; the server must enable it, and the result comes back on loginCallback.
        configuration.ucManagerInterface.smsLogin(account, code, tag, loginCallback);
    }

    /**
     * 短信登录，需要在服务器开放使用
     */
    public void smsLogin(String account, String code, String pub, String tag, final LoginCallback loginCallback) {
        checkConfiguration();
        // Adds a pub argument before the tag; everything else matches the four-argument smsLogin.
        configuration.ucManagerInterface.smsLogin(account, code, pub, tag, loginCallback);
    }

    /**
     * tokenlogin
     *
     * @param token
     */
    @WorkerThread
    public void tokenLogin(@NonNull String token, @NonNull final LoginCallback loginCallback) {
        checkConfiguration();
        // Exchanges an existing token for a login session; both arguments are marked NonNull.
        configuration.ucManagerInterface.tokenLogin(token, loginCallback);
    }

    /**
     * 带验证码的登录
     *
     * @param loginaccount 登录账户名，可以是用户名/邮箱/手机/第三方账号id/
     * @param password     密码，由登录账号内增减前缀或增加随机数进行加密后传输
     * @param publickeyid  公钥id
     * @param tag          图片验证码的识别码
     * @param encrypt      标记当前密码是否为明文密码的加密密文
     * @throws ResourceException
     */
    @WorkerThread
    public void login(String loginaccount, String password, String captchaid, String captchacode, String publickeyid, String tag, String encrypt) throws ResourceException {
        checkConfiguration();
        // This overload has no callback parameter, so null is passed as the delegate's callback
        // argument.
        configuration.ucManagerInterface.login(loginaccount, password, captchaid, captchacode, publickeyid, tag, encrypt, null);
    }

    public void onDestroy() {
        checkConfiguration();
        // Also reached through releaseInstance; it requires a stored configuration like every
        // other forwarding call.
        configuration.ucManagerInterface.onDestroy();
    }

    @Deprecated
    public boolean isSso() {
        checkConfiguration();
        // Deprecated SSO flag read straight from the delegate.
        return configuration.ucManagerInterface.isSso();
    }

    @Deprecated
    public boolean setSso(boolean isSso) {
        checkConfiguration();
        // Returns the delegate's boolean from setting SSO mode.
        return configuration.ucManagerInterface.setSso(isSso);
    }

    /**
     * @deprecated use {@link #login(String, String, LoginOptions, String, String, String, String, String, LoginCallback)} instead
     */
    @Deprecated
    public void loginWithEncrypt(final String account, final String password, LoginOptions options, final String oauthClientId, final String publikeyid, String appID, String appKey, final LoginCallback loginCallback) {
        checkConfiguration();
        // Encrypted login with appID and appKey; deprecated in favor of the captcha-capable login.
        configuration.ucManagerInterface.loginWithEncrypt(account, password, options, oauthClientId, publikeyid, appID, appKey, loginCallback);
    }

    /**
     * @deprecated 请使用{@link #login(String, String, LoginOptions, String, String, String, String, String, LoginCallback)} 登录替代
     */
    @Deprecated
    public void loginWithEncrypt(final String account, final String password, LoginOptions options, final String oauthClientId, final String publikeyid, String appID, String appKey, String extra, final LoginCallback loginCallback) {
        checkConfiguration();
        // Same as the previous overload, with an extra argument inserted before the callback.
        configuration.ucManagerInterface.loginWithEncrypt(account, password, options, oauthClientId, publikeyid, appID, appKey, extra, loginCallback);
    }

    /**
     * @deprecated 使用{@link #loginWithEncrypt(String, String, LoginOptions, String, String, String, String, LoginCallback)} 替代
     */
    @Deprecated
    public void loginWithEncrypt(final String account, final String password, LoginOptions options, final String oauthClientId, final LoginCallback loginCallback) {
        checkConfiguration();
        // Shortest encrypted variant, with no key id or app credentials.
        configuration.ucManagerInterface.loginWithEncrypt(account, password, options, oauthClientId, loginCallback);
    }

    /**
     * @deprecated 使用{@link #login(String, String, LoginOptions, String, String, String, String, String, LoginCallback)} 替代
     */
    @Deprecated
    @WorkerThread
    public LoginResult login(String userName, String password, String oauthClientId) {
        checkConfiguration();
        // Synchronous login that returns a LoginResult directly instead of using a callback.
        return configuration.ucManagerInterface.login(userName, password, oauthClientId);
    }

    /**
     * @deprecated 使用 {@link #loginWithEncrypt(String, String, LoginOptions, String, String, String, String, LoginCallback)}
     */
    @Deprecated
    @WorkerThread
    public LoginResult login(String userName, String password, LoginOptions options, String oauthClientId) {
        checkConfiguration();
        // Synchronous variant that also carries the login options.
        return configuration.ucManagerInterface.login(userName, password, options, oauthClientId);
    }

    /**
     * @deprecated 使用{@link #logoutForce()} 替代
     */
    @Deprecated
    @WorkerThread
    public void logout(Context context, boolean clearCache) throws AccountException {
        checkConfiguration();
        // Passes the clearCache flag so the delegate can clear cached data during logout.
        configuration.ucManagerInterface.logout(context, clearCache);
    }

    /**
     * 清理本地保存的账号信息
     *
     * @deprecated 请使用{@link #clearLoginState()}来退出登录状态
     */
    @Deprecated
    public void clearLogin() {
        checkConfiguration();
        // Clears the locally stored account information through the delegate.
        configuration.ucManagerInterface.clearLogin();
    }

    /**
     * @deprecated 登录和注销完全由用户主动调用
     */
    @Deprecated
    public void clearLogin(boolean isLoginOut) {
        checkConfiguration();
        // Forwards the isLoginOut flag to the delegate unchanged.
        configuration.ucManagerInterface.clearLogin(isLoginOut);
    }

    /**
     * 清理登录状态，登录状态获取了一直为空
     */
    @Deprecated
    public void clearLoginState() {
        checkConfiguration();
        // Clears the login state so that later reads of the login state come back empty.
        configuration.ucManagerInterface.clearLoginState();
    }

    /**
     * 验证令牌
     *
     * @param cid ClinetId
     * @return boolean  true    有效<br/>
     * false   无效<br/>
     * @throws AccountException
     * @deprecated 直接使用getCurrentUser().validate()替代
     */
    @Deprecated
    public boolean validateToken(String cid) throws AccountException {
        checkConfiguration();
        // Validates the token for the given client id; true means valid.
        return configuration.ucManagerInterface.validateToken(cid);
    }

    /**
     * 刷新当前用户的OAuthToken
     *
     * @param cid ClinetId
     * @return boolean  true    刷新成功<br/>
     * false   刷新失败<br/>
     * @throws AccountException
     * @deprecated 请使用{@link #refreshToken()}替代
     */
    @Deprecated
    @WorkerThread
    public boolean refreshToken(String cid) throws AccountException {
        checkConfiguration();
        // Client-id variant of refreshToken; true means the refresh succeeded.
        return configuration.ucManagerInterface.refreshToken(cid);
    }

    /**
     * 用户注册接口
     *
     * @param loginName 登录名
     * @param password  密码
     * @param nickName  昵称(一次性最多30个汉字)
     * @return UC更用户对象
     * @throws AccountException
     * @deprecated 请使用{@link #registerUser(String, String, String, String, String)}
     */
    @Deprecated
    @WorkerThread
    public User registeUser(String loginName, String password, String nickName) throws AccountException {
        checkConfiguration();
        // Misspelled legacy name kept as its own delegate method, separate from registerUser.
        return configuration.ucManagerInterface.registeUser(loginName, password, nickName);
    }

    /**
     * 用户注册接口
     *
     * @param loginName 登录名
     * @param password  密码
     * @param nickName  昵称(一次性最多30个汉字)
     * @param email     邮箱
     * @param telphone  手机号码
     * @return UC更用户对象
     * @throws AccountException
     * @deprecated 请使用 {@link #registerUser(String, String, String, String, String, String, String, long)}
     */
    @Deprecated
    @WorkerThread
    public User registeUser(String loginName, String password,
                            String nickName, String email, String telphone) throws AccountException {
        checkConfiguration();
        // Legacy five-field registration forwarded to the delegate's matching registeUser.
        return configuration.ucManagerInterface.registeUser(loginName, password, nickName, email, telphone);
    }

    /**
     * @deprecated 所有用户注册都可以被替代
     */
    @Deprecated
    @WorkerThread
    public User registerUser(Map<String, Object> userinfo) throws IllegalArgumentException, AccountException {
        checkConfiguration();
        // Map-based registration; the keys the delegate expects are not checked here.
        return configuration.ucManagerInterface.registerUser(userinfo);
    }

    /**
     * @deprecated 手机号码注册使用
     */
    @Deprecated
    @WorkerThread
    public void registerUserByMobile(Map<String, Object> userinfo) throws AccountException {
        checkConfiguration();
        // Map-based mobile registration with no return value.
        configuration.ucManagerInterface.registerUserByMobile(userinfo);
    }

    /**
     * 判断是否第三方登录
     *
     * @return
     */
    public boolean isloginThirdPlatform() {
        checkConfiguration();
        // Reports whether the current login came from a third-party platform.
        return configuration.ucManagerInterface.isloginThirdPlatform();
    }

    public UCManagerProxy getUCManagerProxy() {
        checkConfiguration();
        // Returns the proxy installed on the delegate, possibly one set through setUCManagerProxy.
        return configuration.ucManagerInterface.getUCManagerProxy();
    }

    public void setUCManagerProxy(UCManagerProxy proxy) {
        checkConfiguration();
        // Replaces the delegate's proxy; later forwarded calls may go through it.
        configuration.ucManagerInterface.setUCManagerProxy(proxy);
    }

    /**
     * 通过UCSessionType方式获取Session
     *
     * @param type
     */
    @Deprecated
    @WorkerThread
    public SessionResult getSession(UCSessionType type) throws ResourceException {
        checkConfiguration();
        // Deprecated enum form of getSession; the int overloads take the SESSIONTYPE codes.
        return configuration.ucManagerInterface.getSession(type);
    }

    /**
     * 获取Session
     *
     * @param type     Session类型
     * @param clientid 用户clientid
     */
    @WorkerThread
    public SessionResult getSession(int type, String clientid) throws ResourceException {
        checkConfiguration();
        // Adds a client id to the int session type; both go to the delegate unchanged.
        return configuration.ucManagerInterface.getSession(type, clientid);
    }

    /**
     * 设置搜索用户排序权重
     *
     * @param userSortWeight
     * @deprecated 在searchUser服务端接口中废弃
     */
    @Deprecated
    public void setSearchUserSortWeight(UserSortWeight userSortWeight) {
        checkConfiguration();
        // Deprecated; the server-side search no longer uses the sort weight.
        configuration.ucManagerInterface.setSearchUserSortWeight(userSortWeight);
    }

    /**
     * 获取搜索用户排序权重
     *
     * @return
     * @deprecated 在searchUser服务端接口中废弃
     */
    @Deprecated
    public UserSortWeight getSearchUserSortWeight() {
        checkConfiguration();
        // Deprecated reader for the sort weight set above.
        return configuration.ucManagerInterface.getSearchUserSortWeight();
    }

    /**
     * 动态设置Env
     *
     * @param env
     */
    @Deprecated
    public void setEnv(UCEnv env) {
        checkConfiguration();
        // Switches the environment on the delegate at runtime.
        configuration.ucManagerInterface.setEnv(env);
    }

    /**
     * 动态变更 UC 请求
     *
     * @param env
     * @deprecated 直接切换网络协议
     */
    @Deprecated
    public void setUcEnv(UCEnv env) {
        checkConfiguration();
        // Changes only the UC request environment, leaving the CS setting alone.
        configuration.ucManagerInterface.setUcEnv(env);
    }

    /**
     * 动态变更 CS 请求
     *
     * @param env
     * @deprecated 直接切换网络协议
     */
    @Deprecated
    public void setCsEnv(UCEnv env) {
        checkConfiguration();
        // Changes only the CS request environment.
        configuration.ucManagerInterface.setCsEnv(env);
    }


    /**
     * 获取Env
     *
     * @return
     * @deprecated 不设置这个需求了
     */
    @Deprecated
    public UCEnv getEnv() {
        checkConfiguration();
        // Deprecated reader for the environment held by the delegate.
        return configuration.ucManagerInterface.getEnv();
    }


    /**
     * 设置登录请求的当前登录状态
     *
     * @param loginName
     * @param login
     */
    public void setLogin(String loginName, final Login login) {
        checkConfiguration();
        // Records the login state for the given login name on the delegate.
        configuration.ucManagerInterface.setLogin(loginName, login);
    }

    /**
     * 将登录结果从结构转换为当前用户
     *
     * @param loginResult
     * @param loginInfo   非第三方登录,loginInfo传null
     * @param thirdParam  非第三方登录,thirdParam传null
     */
    @Deprecated
    @WorkerThread
    public void convertLoginResultToCurUser(final LoginResult loginResult, IThirdPlatformLoginInfo loginInfo, IThirdLoginParam thirdParam) {
        checkConfiguration();
        // Pass null for loginInfo and thirdParam when the result is not from a third-party login.
        configuration.ucManagerInterface.convertLoginResultToCurUser(loginResult, loginInfo, thirdParam);
    }

    /**
     * 直接登录Saml2.0
     *
     * @param respones
     * @param relayState
     * @throws ResourceException
     */
    @WorkerThread
    public void loginSaml2(String respones, String relayState) throws ResourceException {
        checkConfiguration();
        // Logs in directly with a SAML 2.0 response and its relay state.
        configuration.ucManagerInterface.loginSaml2(respones, relayState);
    }

    @WorkerThread
    public void loginThirdPlatformToUc(String platform, String openId, String accessToken, String appId, final String group) throws ResourceException {
        checkConfiguration();
        // Group-based overload that throws ResourceException instead of taking a callback.
        configuration.ucManagerInterface.loginThirdPlatformToUc(platform, openId, accessToken, appId, group);
    }

    @WorkerThread
    public void bindThirdPlatformToUc(String platform, String openId, String accessToken, String appId, String group) throws ResourceException {
        checkConfiguration();
        // Group-based binding; failures are raised as ResourceException.
        configuration.ucManagerInterface.bindThirdPlatformToUc(platform, openId, accessToken, appId, group);
    }

    @WorkerThread
    public String getProtocols(String serverName) throws ResourceException {
        checkConfiguration();
        // Blocking lookup of the protocols for the named server; the string comes from the
        // delegate.
        return configuration.ucManagerInterface.getProtocols(serverName);
    }

    /**
     * Written only by init, under the instance lock, and read by checkConfiguration and every
     * forwarding method.
     */
    private UCManagerConfiguration configuration;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static UCManager sInstance;
}
