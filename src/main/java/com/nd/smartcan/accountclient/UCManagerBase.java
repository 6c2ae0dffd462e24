/*
 * Abstract account manager that turns most overloaded interface methods into calls on the fullest
 * overload, filling absent arguments with null, empty strings, 0L or -1L, and leaves those full
 * overloads to subclasses. A plain-password login is encrypted through getUCManagerProxy() before
 * it reaches loginWithEncrypt. Captcha and content-service requests build URLs from placeholders
 * such as "${CaptchaBaseUrl}", which the setter methods bind in GlobalHttpConfig. Those setters
 * therefore have to run before the requests that use them. Guest mode, organisation name and
 * avatar instance are kept as plain fields set and read by their accessors.
 */
package com.nd.smartcan.accountclient;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.MAFUri;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.accountclient.dao.UserAvatarDao;
import com.nd.smartcan.accountclient.model.Captcha;
import com.nd.smartcan.accountclient.model.LoginOptions;
import com.nd.smartcan.accountclient.model.SessionResult;
import com.nd.smartcan.accountclient.proxy.UCSessionType;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.exception.DaoException;

import java.security.InvalidParameterException;
import java.util.List;

/**
 * 帐号管理抽象类
 */
public abstract class UCManagerBase implements UCManagerInterface
{
    private static final String TAG = "UCManagerBase";
    /**
     * Form field names for the captcha requests: checkCaptcha sends the captcha token as "t" and
     * the user's entry as "d", both alongside the app id.
     */
    private static final String KEY_SDP_APP_ID = "sdp_app_id";
    private static final String KEY_T_ID = "t";
    private static final String KEY_CODE = "d";
    /**
     * Path segments joined into "character" for fetching a captcha and "character/check" for
     * verifying one.
     */
    private static final String CHARACTER = "character";
    private static final String CHECK = "check";
    /**
     * 内容中心提供的头像接口的用户实例的id
     */
    protected String mCSAvatarInstance;

    /**
     * 当前用户是否是访客
     */
    protected boolean mIsGuestMode;

    /**
     * 机构名称 例：ics_appstore
     */
    protected String mOrgName;

    protected UCManagerBase()
    {
    }

    @Override
    @Deprecated
    public void login(String strAccount, String strPwd, LoginCallback loginCb) {
        // Each deprecated login overload adds nulls and delegates, so validation and encryption
        // happen only in the nine-argument overload.
        login(strAccount, strPwd, null, loginCb);
    }

    @Override
    @Deprecated
    public void login(String account, String pwd, String appSchool, LoginCallback loginCb) throws IllegalArgumentException {
        login(account, pwd, null, appSchool, loginCb);
    }

    @Override
    @Deprecated
    public void login(String account, String pwd, LoginOptions loginOptions, String appSchool, LoginCallback loginCb) throws IllegalArgumentException {
        login(account, pwd, loginOptions, appSchool, null, null, null, loginCb);
    }

    @Override
    public void login(String account, String pwd, LoginOptions loginOptions, String appSchool, String eid, String classId, String clientId, LoginCallback loginCb) throws IllegalArgumentException {
        login(account, pwd, loginOptions, appSchool, eid, classId, clientId, null, loginCb);
    }

    @Override
    public void login(String account, String pwd, LoginOptions loginOptions, String appSchool, String eid, String classId, String clientId, String schoolId, LoginCallback loginCb) throws IllegalArgumentException {
        // Only null is rejected here; empty account or password strings pass through to encryption
        // and the server.
        if (account == null || pwd == null) {
            throw new IllegalArgumentException("input argument is wrong");
        }
        // 调用登录接口
        String encrypdedPwd = getUCManagerProxy().encrypt(pwd);
        // The password is encrypted before the hand-off, so loginWithEncrypt always receives the
        // encrypted form. A caller already holding an encrypted password should call
        // loginWithEncrypt directly, or it will be encrypted twice.
        loginWithEncrypt(account, encrypdedPwd, loginOptions, appSchool, eid, classId, clientId, schoolId, loginCb);

    }

    @Override
    public void loginWithEncrypt(String account, String encrypdedPwd, LoginOptions loginOptions, String appSchool, String eid, String classId, String clientId, LoginCallback loginCb) throws IllegalArgumentException {
        // A null schoolId makes this equivalent to the full overload without a school.
        loginWithEncrypt(account, encrypdedPwd, loginOptions, appSchool, eid, classId, clientId, null, loginCb);
    }

    @Override
    @Deprecated
    public void loginWithEncrypt(String account, String encrypdedPwd, LoginOptions loginOptions, String appSchool, LoginCallback loginCb) throws IllegalArgumentException {
        loginWithEncrypt(account, encrypdedPwd, loginOptions, appSchool, null, null, null, loginCb);
    }

    @Override
    @Deprecated
    public LoginResult login(String strAccount, String strPwd, String appSchool) throws IllegalArgumentException {
        // The synchronous variant passes null as the third argument and returns whatever that
        // overload produces.
        return login(strAccount, strPwd, null, appSchool);
    }

    @Override
    public boolean resetPassword(String strCellPhone, String strCode, String strNewPwd) throws IllegalArgumentException, AccountException {
        return resetPassword(strCellPhone, strCode, strNewPwd, null);
    }

    @Override
    @Deprecated
    public void logout(Context context)
            throws AccountException
    {
        // Passes true as the second argument of the two-argument logout.
        logout(context, true);
    }

    @Override
    @Deprecated
    public boolean refreshToken(String strToken) throws AccountException {
        // The supplied token is ignored; refreshing relies entirely on the no-argument
        // refreshToken.
        return refreshToken();
    }

    @Override
    public boolean sendSMSCodeToUser(String phone, SMSOpType smsOpType) throws IllegalArgumentException, AccountException {
        return sendSMSCodeToUser(phone, null, smsOpType);
    }

    @Override
    public boolean sendSMSCodeToUser(String phone, String encrypt, SMSOpType smsOpType) throws IllegalArgumentException, AccountException {
        return sendSMSCodeToUser(phone, encrypt, smsOpType, null);
    }

    @Override
    public boolean sendSMSCodeToUser(String phone, SMSOpType smsOpType, String appId) throws IllegalArgumentException, AccountException
    {
        return sendSMSCodeToUser(phone, null, smsOpType, appId);
    }

    @Override
    public boolean sendSMSCodeToUser(String phone, String encrypt, SMSOpType smsOpType, String appId) throws AccountException {
        // Unlike the other overloads, this one passes empty strings rather than null for the last
        // three arguments of the seven-argument form.
        return sendSMSCodeToUser(phone, encrypt, smsOpType, appId, "", "", "");
    }

    @Override
    @Deprecated
    public User registeUser(String account, String password, String realName) throws IllegalArgumentException, AccountException {
        return registerUser(account, password, realName);
    }

    @Override
    public User registerUser(String account, String password, String realName) throws IllegalArgumentException, AccountException
    {
        return registerUser(account, password, realName, null, null);
    }

    @Override
    @Deprecated
    public User registeUser(String account, String password, String realName, String code, String extendInfo) throws IllegalArgumentException, AccountException {
        return registerUser(account, password, realName, code, extendInfo);
    }

    @Override
    public User registerUser(String account, String password, String realName, String code, String extendInfo) throws IllegalArgumentException, AccountException  {
        // No appCode or school is sent, and orgId defaults to 0L.
        return registerUser(account, password, realName, code, extendInfo, null, null, 0L);
    }

    @Override
    public User registerUser(String account, String password, String realName, String code, String contact, String appCode, String school, long orgId) throws IllegalArgumentException, AccountException {
        return registerUser(account, password, realName, code, contact, appCode, school, orgId, null);
    }

    @Override
    public List<User> searchUser(String keyword, int startPos, int pageSize)
            throws DaoException
    {
        // The DAO takes pageSize before startPos, the reverse of this method's parameter order.
        // Keep that order in mind when changing either signature.
        return UCDaoFactory.getInstance().newUserDao().search(keyword, pageSize, startPos);
    }

    @Override
    public long getCurrentUserId()
    {
        // A result of 0 means no user is logged in, because only a non-null CurrentUser replaces
        // the default.
        long result = 0;
        CurrentUser currentUser = getCurrentUser();
        if (currentUser != null)
        {
            result = currentUser.getUserId();
        }
        return result;
    }

    @Override
    public User getUserById(long userId, String userSchool)
            throws DaoException
    {
        return getUserById(userId,userSchool,false);
    }

    @Override
    public User getUserById(long userId, String userSchool, boolean isOrg) throws DaoException {
        // A fresh user DAO is obtained from the factory on every lookup.
        return UCDaoFactory.getInstance().newUserDao().get(userId,userSchool,isOrg);
    }

    @Override
    public void setCSSessionUrl(String strUrl)
    {
        // Stores the URL under the "CSSessionUrl" key, so later requests resolve it from
        // GlobalHttpConfig instead of from a field.
        GlobalHttpConfig.bindArgument("CSSessionUrl", strUrl);
    }

    @Override
    public void setCSBaseUrl(String strUrl)
    {
        GlobalHttpConfig.bindArgument("ContentBaseUrl", strUrl);
    }

    @Override
    public void setCSAvatarInstance(String strInstance)
    {
        mCSAvatarInstance = strInstance;
    }

    @Override
    public String getCSAvatarInstance()
    {
        return mCSAvatarInstance;
    }

    @Override
    @Deprecated
    public void setCsEnv(UCEnv env) {
        // "v0.1/" is concatenated without a separator. The environment URL must therefore already
        // end with "/" for the version to form its own path segment, and the same applies to the
        // base URL below.
        String strCsSessionUrl = MAFUri.getCsSessionUrl(env);
        strCsSessionUrl += "v0.1/";
        setCSSessionUrl(strCsSessionUrl);

        String strBaseUrl = MAFUri.getCsBaseUrl(env);
        strBaseUrl += "v0.1/";
        setCSBaseUrl(strBaseUrl);
    }

    @Override
    public String getAvatarWithUid(long uid, String schoolName, int iLenth) {
       // A new UserAvatarDao is created per call; no avatar DAO state is kept between calls.
       return new UserAvatarDao().getAvatar(uid, schoolName, iLenth);
    }

    @Override
    public String getAvatarWithUidInEnvProduct(long uid, String schoolName, int iLenth) {
        return new UserAvatarDao().getAvatarInEnvProduct(uid, schoolName, iLenth);
    }

    @Override
    public boolean isGuest() {
        // A logged-in user overrides the guest flag: with mIsGuestMode true and a current user
        // present, this returns false.
        boolean isGuest = mIsGuestMode && getCurrentUser() == null;
        return isGuest;
    }

    @Override
    public void setGuestMode(boolean isGuest) {
        mIsGuestMode = isGuest;
    }

    @Override
    public String getOrgName() {
        return mOrgName;
    }

    @Override
    public void setOrgName(String mOrgName) {
        this.mOrgName = mOrgName;
    }

    @Override
    public void loginThirdPlatform(String nickName, String baseUrl, String userName, String logo, String vkey, LoginCallback loginCb) {
        // -1L fills the numeric second argument of the longer overload when the caller supplies
        // none.
        loginThirdPlatform(nickName, -1L, baseUrl, userName, logo, vkey, loginCb);
    }

    @Override
    @Deprecated
    public SessionResult getSession(UCSessionType type) throws ResourceException
    {
        // A null type fails with the unchecked InvalidParameterException, not the declared
        // ResourceException.
        if(null == type)
        {
            throw new InvalidParameterException("会话类型不可为空");
        }
        return getSession(type.getValue());
    }

    @Override
    public SessionResult getSession(int type) throws ResourceException {
        // Passes null as the second argument of the two-argument getSession.
        return getSession(type, null);
    }

    @Override
    public void registerUserByEmail(@NonNull String email, @NonNull String password, String name, @NonNull String code, @NonNull String extInfo) throws ResourceException {
        // 0L fills the numeric argument placed between name and code.
        registerUserByEmail(email, password, name, 0L, code, extInfo);
    }

    @Override
    public void setCaptchaBaseUrl(String strBaseUrl) {
        GlobalHttpConfig.bindArgument("CaptchaBaseUrl", strBaseUrl);
    }

    @Override
    public Captcha getCaptcha(String appId) throws ResourceException {

        // The placeholder resolves to the value bound by setCaptchaBaseUrl. If that value is "B/",
        // the request goes to "B/character", so the base URL needs its trailing slash.
        String strBaseUrl = "${CaptchaBaseUrl}" + CHARACTER;
        ClientResource clientRes = new ClientResource(strBaseUrl);
        // No-auth options let a captcha be fetched before any login.
        clientRes.setOptions(UCUtil.getNoAuthOption());
        try {
            clientRes.addField(KEY_SDP_APP_ID, appId);
            return clientRes.post(Captcha.class);
        } catch (ResourceException e) {
            // Failures are reported together with the request's trace id and then rethrown, so
            // callers still receive the original exception.
            UcExceptionReporterHelper.reportException(clientRes.getTraceId(), e);
            throw e;
        }
    }

    @Override
    public void checkCaptcha(String appId, String t, String code) throws ResourceException {

        String strBaseUrl = "${CaptchaBaseUrl}" + CHARACTER + "/" + CHECK;
        ClientResource clientRes = new ClientResource(strBaseUrl);
        clientRes.setOptions(UCUtil.getNoAuthOption());
        try {
            clientRes.addField(KEY_SDP_APP_ID, appId);
            clientRes.addField(KEY_T_ID, t);
            clientRes.addField(KEY_CODE, code);

            // The response body is not read: verification counts as passed when post() returns
            // without throwing.
            clientRes.post();
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(clientRes.getTraceId(), e);
            throw e;
        }
    }

    @Override
    public void smsLogin(String phone, String appSchool, String eid, String code, LoginCallback loginCallback) {
        // The eid argument is dropped; the four-argument smsLogin receives only phone, school,
        // code and callback.
        smsLogin(phone, appSchool, code, loginCallback);
    }

    @Override
    public String getProtocols(String agreementType) throws ResourceException {
        // The URL comes from the UCManager singleton's configuration. When it is null or empty, ""
        // is returned and no request is made.
        UCManagerConfiguration config = UCManager.getInstance().getConfiguration();
        String protocolUpdateUrl = config.protocolUpdateUrl;
        if (TextUtils.isEmpty(protocolUpdateUrl)) {
            return "";
        }
        // With base "B" and type "user", the GET goes to "B/v1.0/agreement/user", and the raw
        // response body is returned as the protocol text.
        protocolUpdateUrl += "/v1.0/agreement/" + agreementType;
        return new ClientResource(protocolUpdateUrl).get();
    }
}
