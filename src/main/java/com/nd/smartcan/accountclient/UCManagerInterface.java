/*
 * Declares the account client's operations as one contract with no state of its own. Methods that
 * take a LoginCallback return void, and the callback is the only result channel their signature
 * leaves. Methods returning LoginResult, User, SessionResult or boolean give their answer to the
 * caller directly. They report failure through the checked AccountException, ResourceException or
 * DaoException each declares. IllegalArgumentException is unchecked, so where it appears in a
 * throws clause it does not bind callers to catch it.
 */
package com.nd.smartcan.accountclient;

import android.content.Context;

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
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.List;
import java.util.Map;

/**
 * What UCManager hands its calls to: sign-in, registration, SMS, passwords, tokens, sessions,
 * environment and the current user (UCOManager over UCManagerBase by default).
 */
public interface UCManagerInterface {

    /**
     * The simplest asynchronous login. Later overloads add appSchool, LoginOptions, eid, classId,
     * clientId and schoolId, in that order.
     */
    void login(String strAccount, String strPwd, LoginCallback loginCb);

    void login(String account, String pwd, String appSchool, LoginCallback loginCb) throws IllegalArgumentException;

    void login(String account, String pwd, LoginOptions loginOptions, String appSchool, LoginCallback loginCb) throws IllegalArgumentException;

    void login(String account, String pwd, LoginOptions loginOptions, String appSchool, String eid, String classId, String clientId, LoginCallback loginCb) throws IllegalArgumentException;

    void login(String account, String pwd, LoginOptions loginOptions, String appSchool, String eid, String classId, String clientId, String schoolId, LoginCallback loginCb) throws IllegalArgumentException;

    /**
     * These two take the same argument lists as the matching login overloads, with encrypdedPwd in
     * the password slot.
     */
    void loginWithEncrypt(String account, String encrypdedPwd, LoginOptions loginOptions, String appSchool, String eid, String classId, String clientId, LoginCallback loginCb) throws IllegalArgumentException;

    void loginWithEncrypt(String account, String encrypdedPwd, LoginOptions loginOptions, String appSchool, LoginCallback loginCb) throws IllegalArgumentException;

    /**
     * Same inputs as the three-argument asynchronous form, minus the callback. The result comes
     * back as a LoginResult and no checked exception is declared.
     */
    LoginResult login(String strAccount, String strPwd, String appSchool) throws IllegalArgumentException;

    boolean resetPassword(String strCellPhone, String strCode, String strNewPwd) throws IllegalArgumentException, AccountException;

    void logout(Context context) throws AccountException;

    boolean refreshToken(String strToken) throws AccountException;

    /**
     * Four overloads, with an optional encrypt and an optional appId. The last one omits
     * IllegalArgumentException, which does not change what callers must catch.
     */
    boolean sendSMSCodeToUser(String phone, SMSOpType smsOpType) throws IllegalArgumentException, AccountException;

    boolean sendSMSCodeToUser(String phone, String encrypt, SMSOpType smsOpType) throws IllegalArgumentException, AccountException;

    boolean sendSMSCodeToUser(String phone, SMSOpType smsOpType, String appId) throws IllegalArgumentException, AccountException;

    boolean sendSMSCodeToUser(String phone, String encrypt, SMSOpType smsOpType, String appId) throws AccountException;

    User registeUser(String account, String password, String realName) throws IllegalArgumentException, AccountException;

    User registerUser(String account, String password, String realName) throws IllegalArgumentException, AccountException;

    User registeUser(String account, String password, String realName, String code, String extendInfo) throws IllegalArgumentException, AccountException;

    User registerUser(String account, String password, String realName, String code, String extendInfo) throws IllegalArgumentException, AccountException;

    User registerUser(String account, String password, String realName, String code, String contact, String appCode, String school, long orgId) throws IllegalArgumentException, AccountException;

    /**
     * Paged by startPos and pageSize, and the only search here that signals failure with
     * DaoException.
     */
    List<User> searchUser(String keyword, int startPos, int pageSize) throws DaoException;

    long getCurrentUserId();

    User getUserById(long userId, String userSchool) throws DaoException;

    /**
     * Adds isOrg to the two-argument lookup.
     */
    User getUserById(long userId, String userSchool, boolean isOrg) throws DaoException;

    void setCSSessionUrl(String strUrl);

    void setCSBaseUrl(String strUrl);

    void setCSAvatarInstance(String strInstance);

    String getCSAvatarInstance();

    void setCsEnv(UCEnv env);

    String getAvatarWithUid(long uid, String schoolName, int iLenth);

    String getAvatarWithUidInEnvProduct(long uid, String schoolName, int iLenth);

    /**
     * The read and write pair for guest mode. OnGuestListener instances are kept by name through
     * registerGuestListener.
     */
    boolean isGuest();

    void setGuestMode(boolean isGuest);

    String getOrgName();

    void setOrgName(String mOrgName);

    void loginThirdPlatform(String nickName, String baseUrl, String userName, String logo, String vkey, LoginCallback loginCb);

    /**
     * Sessions can be asked for by UCSessionType, by int, or by int plus orgName.
     */
    SessionResult getSession(UCSessionType type) throws ResourceException;

    SessionResult getSession(int type) throws ResourceException;

    void registerUserByEmail(String email, String password, String name, String code, String extInfo) throws ResourceException;

    void setCaptchaBaseUrl(String strBaseUrl);

    Captcha getCaptcha(String appId) throws ResourceException;

    void checkCaptcha(String appId, String t, String code) throws ResourceException;

    void smsLogin(String phone, String appSchool, String eid, String code, LoginCallback loginCallback);

    String getProtocols(String agreementType) throws ResourceException;

    boolean isSso();

    /**
     * Unlike the other setters here, this one returns a boolean.
     */
    boolean setSso(boolean isSso);

    void init();

    /**
     * The encrypted login that also carries session_id, session_key, identifyCode and tid.
     */
    void loginWithEncrypt(String loginName, String password, LoginOptions options, String orgName, String session_id, String session_key, String identifyCode, String tid, LoginCallback callback) throws IllegalArgumentException;

    void convertLoginResultToCurUser(LoginResult result, IThirdPlatformLoginInfo loginInfo, IThirdLoginParam loginParam);

    void loginSaml2(String userName, String samlString) throws ResourceException;

    /**
     * A blocking login with LoginOptions and an org name that returns LoginResult.
     */
    LoginResult login(String userName, String pwd, LoginOptions options, String sOrgName) throws IllegalArgumentException;

    boolean resetPassword(String userName, String newPwd, String code, String orgName) throws IllegalArgumentException, AccountException;

    void onDestroy();

    /**
     * logout comes with and without isSyncOrg. logoutForce takes no context and declares no
     * exception.
     */
    void logout(Context context, boolean isSyncOrg) throws AccountException;

    void logoutForce();

    /**
     * clearLogin comes with and without deleteDB, next to the separate clearLoginState.
     */
    void clearLogin();

    void clearLogin(boolean deleteDB);

    void clearLoginState();

    /**
     * validateToken checks a given token, while the no-argument refreshToken takes none, unlike
     * the String form above.
     */
    boolean validateToken(String token) throws AccountException;

    boolean refreshToken() throws AccountException;

    /**
     * The SMS overload carrying session_id, session_key, orgName and tempId.
     */
    boolean sendSMSCodeToUser(String mobile, String identifyCode, SMSOpType opType, String session_id, String session_key, String orgName, String tempId) throws AccountException;

    /**
     * Registration comes as a long positional form or as a parameter map. registerUserByMobile
     * returns nothing, while registerUser returns the User.
     */
    User registerUser(String cellPhoneNumber, String password, String captcha, String orgName, String realm, String userName, String nickName, long nodeId, String countryCode) throws IllegalArgumentException, AccountException;

    User registerUser(Map<String, Object> param) throws IllegalArgumentException, AccountException;

    void registerUserByMobile(Map<String, Object> param) throws IllegalArgumentException, AccountException;

    void registerUserByMobile(String cellPhoneNumber, String password, String captcha, String orgName, String realm, String userName, String nickName, long nodeId, String countryCode) throws IllegalArgumentException, AccountException;

    void registerUserByMobile(String cellPhoneNumber, String password, String captcha, String orgName, String realm, String userName, String nickName, long nodeId, String countryCode, String session_id, String session_key) throws IllegalArgumentException, AccountException;

    CurrentUser getCurrentUser();

    /**
     * force is passed with the request delegate when the MAC content is built.
     */
    String getMACContent(IRequestDelegate delegate, boolean force);

    boolean updateServerTime() throws AccountException;

    void setBaseUrl(String url);

    void setEnv(UCEnv EnvorimentType);

    void setUcEnv(UCEnv ucEnv);

    UCEnv getEnv();

    /**
     * Invalid-token listeners can be added unnamed or by name. They are removed either by instance
     * or by name.
     */
    void registerInvalidTokenListener(OnInvalidTokenListener l);

    void registerInvalidTokenListener(String name, OnInvalidTokenListener l);

    void unregisterInvalidTokenListener(OnInvalidTokenListener l);

    void unregisterInvalidTokenListener(String name);

    String getCsDownPreHostAgent();

    void setCsDownPreHostAgent(String name, String csDownPreHostAgent);

    void clearCache();

    void registerGuestListener(String name, OnGuestListener l);

    void unregisterGuestListener(String name);

    boolean isloginThirdPlatform();

    /**
     * Each ToUc operation has a callback form and a blocking form that throws ResourceException.
     */
    void loginThirdPlatform(String orgName, long nodeId, String openId, String appId, String sourcePlat, String accesstoken, LoginCallback callback);

    void loginThirdPlatformToUc(String extraInfo, String openId, String appId, String sourcePlat, String accessToken, LoginCallback callback);

    void loginThirdPlatformToUc(String extraInfo, String openId, String appId, String sourcePlat, String accessToken) throws ResourceException;

    void bindThirdPlatformToUc(String extraInfo, String openId, String appId, String sourcePlat, String accessToken, LoginCallback callback);

    void bindThirdPlatformToUc(String extraInfo, String openId, String appId, String sourcePlat, String accessToken) throws ResourceException;

    void setCurrentUser(long uid) throws AccountException;

    /**
     * A getter and setter pair for the proxy object.
     */
    UCManagerProxy getUCManagerProxy();

    void setUCManagerProxy(UCManagerProxy proxy);

    SessionResult getSession(int type, String orgName) throws ResourceException;

    String getIdentifyCodeUri(String sessionId);

    /**
     * Email registration by org name and node id, or by a parameter map. Both forms carry
     * session_id and session_key.
     */
    void registerUserByEmail(String email, String password, String orgName, long nodeId, String session_id, String session_key) throws ResourceException;

    void registerUserByEmail(String email, String password, Map<String, String> params, String session_id, String session_key) throws ResourceException;

    void resetPasswordByEmail(String email, String orgName, String session_id, String session_key) throws ResourceException;

    void copyToken() throws ResourceException;

    boolean hadShareToken();

    void setSearchUserSortWeight(UserSortWeight weight);

    UserSortWeight getSearchUserSortWeight();

    void smsLogin(String phone, String mobileCode, String orgName, LoginCallback callback);

    void tokenLogin(String loginToken, LoginCallback callback);

    /**
     * Returns nothing and takes no callback, so the signature reports only failure, through
     * ResourceException.
     */
    void login(String userName, String pwd, String sOrgName, String session_id, String session_key, String identifyCode, String tId, LoginOptions options) throws ResourceException;

    /**
     * Takes a Login implementation under a name. A Login turns a JSON body and options into a
     * LoginResult.
     */
    void setLogin(String name, Login login);
}
