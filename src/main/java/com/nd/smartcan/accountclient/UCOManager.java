/*
 * Manages the signed-in account for the app. It logs users in by password, SMS, SAML, a
 * third-party platform or a copied token, and turns each server LoginResult into the in-memory
 * current user. That user is persisted and used to sign every outgoing request with a MAC
 * Authorization header through handlers that init installs on SecurityDelegate. In the main
 * process the user is loaded from and saved to a CurrentUserDao, which is local or, in SSO mode,
 * content-provider based. Other processes pull the user and ask for token refresh or server-time
 * updates through a bound service. Refresh and time updates share one lock, and an error handler
 * reacts to auth error codes by refreshing, resyncing, retrying or clearing the login.
 */
package com.nd.smartcan.accountclient;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.core.Code;
import com.nd.smartcan.accountclient.core.GetServerTimeResult;
import com.nd.smartcan.accountclient.core.LoginResult;
import com.nd.smartcan.accountclient.core.MAFUri;
import com.nd.smartcan.accountclient.core.MacToken;
import com.nd.smartcan.accountclient.core.SMSOpType;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.dao.CurrentUserDao;
import com.nd.smartcan.accountclient.dao.CurrentUserDaoContentProviderImpl;
import com.nd.smartcan.accountclient.dao.CurrentUserDaoLocalImpl;
import com.nd.smartcan.accountclient.dao.OrgNodeCacheDao;
import com.nd.smartcan.accountclient.dao.OrgNodeIncrementCacheDao;
import com.nd.smartcan.accountclient.dao.OrganizationCacheDao;
import com.nd.smartcan.accountclient.dao.OrganizationIncrementCacheDao;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.accountclient.dao.UcShareTokenDao;
import com.nd.smartcan.accountclient.dao.UserCacheDao;
import com.nd.smartcan.accountclient.dao.UserIncrementCacheDao;
import com.nd.smartcan.accountclient.dao.UserRealmCacheDao;
import com.nd.smartcan.accountclient.model.LoginOptions;
import com.nd.smartcan.accountclient.model.SessionResult;
import com.nd.smartcan.accountclient.proxy.UCManagerProxy;
import com.nd.smartcan.accountclient.proxy.impl.UCManagerProxyImpl;
import com.nd.smartcan.accountclient.service.IUcCallback;
import com.nd.smartcan.accountclient.service.UcServiceClient;
import com.nd.smartcan.accountclient.thirdLogin.common.ThirdLoginParam;
import com.nd.smartcan.accountclient.thirdLogin.common.ThirdPlatformLoginInfo;
import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdLoginParam;
import com.nd.smartcan.accountclient.thirdLogin.userInterface.IThirdPlatformLoginInfo;
import com.nd.smartcan.accountclient.utils.DesUtil;
import com.nd.smartcan.accountclient.utils.DeviceInfoUtil;
import com.nd.smartcan.accountclient.utils.RealmUtil;
import com.nd.smartcan.accountclient.utils.UCUserCacheManager;
import com.nd.smartcan.accountclient.utils.UcExceptionReporterHelper;
import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.core.restful.RequestDelegateImpl;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.core.security.ErrorHandler;
import com.nd.smartcan.core.security.ICalculateMACContent;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.core.security.IFinalBeforeSendHandler;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.datalayer.interfaces.IMember;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICalculateMACContent so SecurityDelegate can ask this manager for request signatures.
 * It also carries the state that the before-send and error handlers read: the current user, the
 * process role, SSO mode and the token lock. Call init before requests are sent so the handlers
 * are registered and mIsMainProcess reflects the real process.
 */
public final class UCOManager extends UCManagerBase implements ICalculateMACContent {

    private static final String TAG = "UCManager";
    /**
     * Captcha base URL used by the constructor only when MAFUri.serverUrlSetting() returns null
     * and no CaptchaBaseUrl is already bound.
     */
    private static final String CAPTCHA_BASE_URL_DEFAULT = "https://captcha.service.example/v0.1/";

    /**
     * Intent action queried through the PackageManager; setSso only enables SSO when some
     * installed activity answers it.
     */
    private static final String ACTION_SSO_LOGIN = "com.nd.maf.login";

    private static final String USER_AGENT = "User-Agent";
    /**
     * Created once by initBeforeSendHandler and then reused; each request passes through it just
     * before sending, to attach Authorization or guest headers.
     */
    private IFinalBeforeSendHandler mBeforeHandler;
    /**
     * Created once by initErrorHandler; it maps server auth error codes to token refresh,
     * server-time sync, retry or logout.
     */
    private ErrorHandler mErrorHandler;
    /**
     * Only changed by setCsDownPreHostAgent, and only to a non-empty value; null until then.
     */
    private String csDownPreHostAgent = null;

    /**
     * Starts as the local store and is replaced in setSso. Every read and write of the persisted
     * current user goes through whichever implementation is set here.
     */
    private CurrentUserDao mCurrentUserDao = new CurrentUserDaoLocalImpl();

    private UserSortWeight mSearchUserSortWeight = null;
    /**
     * True only when SSO was requested and the SSO app was found installed at the time setSso ran.
     */
    private boolean mIsSso = false;
    /**
     * Defaults to true until init asks UCUtil; DAO reads and writes, and the choice between local
     * lock and remote service, all branch on it.
     */
    private boolean mIsMainProcess = true;

    /**
     * Non-null only in a non-main process between init and onDestroy; onDestroy uses it to unbind
     * the service.
     */
    private UcServiceClient.ServiceToken mServiceToken;

    /**
     * Shared by refreshToken, updateServerTime and the AUTH_UNAVAILABLE_TOKEN branch of the error
     * handler. Holding it means the token or its server time is being rewritten, and other callers
     * lock and unlock it just to wait for that to finish.
     */
    private final ReentrantLock mSyncLockToken = new ReentrantLock();

    private int mAuthUnavailableTokenCount = 0;//从服务端返回AUTH_UNAVAILABLE_TOKEN异常的次数
    private final int MAX_AUTH_UNAVAILABLE_TOKEN_COUNT = 50;//最大AUTH_UNAVAILABLE_TOKEN次数，超过后通知Token失效，清除本地登录状态

    /**
     * Single slot; registering a new listener replaces the old one, and doInvalidToken notifies
     * only whatever listener is in the slot.
     */
    private OnInvalidTokenListener mOnInvalidTokenListener = null;

    /**
     * Lazily created by getUCManagerProxy unless setUCManagerProxy supplied one; password
     * encryption, SMS, registration and user switching are all delegated to it.
     */
    private UCManagerProxy mUCManagerProxy = null;
    /**
     * The signed-in user; null means not logged in. The IMember adapter, the before-send handler
     * and the error handler all branch on this being null.
     */
    private UCOCurrentUser mCurrentUser;
    /**
     * Optional login strategy set by setLogin; when null, loginWithEncrypt creates a new LoginImpl
     * for each login.
     */
    private Login mLogin;
    private OnGuestListener mOnGuestListener;

    /**
     * Binds default service base URLs into GlobalHttpConfig, but only for keys that are still
     * unset, so a URL bound before this manager is constructed is kept.
     */
    public UCOManager() {
        // set default base url of UCMS
        if (GlobalHttpConfig.getArgument("UCBaseUrl") == null) {
            GlobalHttpConfig.bindArgument("UCBaseUrl",
                    MAFUri.getUcServerUrl() + "v0.93/");
        }

        // set default base url of CSSession
        if (GlobalHttpConfig.getArgument("CSSessionUrl") == null) {
            GlobalHttpConfig.bindArgument("CSSessionUrl",
                    MAFUri.getCsSessionUrl() + "v0.1/");
        }

        // set default base url of ContentBase
        if (GlobalHttpConfig.getArgument("ContentBaseUrl") == null) {
            GlobalHttpConfig.bindArgument("ContentBaseUrl",
                    MAFUri.getCsBaseUrl() + "v0.1/");
        }

        // set default base url of captcha
        if (GlobalHttpConfig.getArgument("CaptchaBaseUrl") == null) {
            // With a server URL setting of S the captcha base becomes S followed by
            // "captcha/v0.1/"; without one the constant default is used.
            setCaptchaBaseUrl(MAFUri.serverUrlSetting() != null
                    ? MAFUri.serverUrlSetting() + "captcha/v0.1/" : CAPTCHA_BASE_URL_DEFAULT);
        }
    }

    @Override
    public boolean isSso() {
        return mIsSso;
    }

    @Override
    public boolean setSso(boolean isSso) {
        // Requires AppContextUtils to already hold a context, because the package query runs on
        // it.
        boolean ssoAppInstalled = isSPAppInstalled(AppContextUtils.getContext(), ACTION_SSO_LOGIN);
        Logger.i(TAG, "isSSOAppInstalled:" + ssoAppInstalled);
        // Example: setSso(true) on a device without the SSO app yields false, and the manager
        // stays on the local store.
        mIsSso = isSso && ssoAppInstalled;
        // The store is swapped before reloading so the following load reads the user from the
        // newly chosen store.
        mCurrentUserDao = mIsSso ? new CurrentUserDaoContentProviderImpl() : new CurrentUserDaoLocalImpl();
        // Reloads mCurrentUser from the new store; in a non-main process this does nothing, so the
        // user there still comes from the service.
        this.initCurrentUserFromDBIfExisted();
        return mIsSso;
    }

    @Override
    public void init() {
        // Must come first: every later branch, including the DB load below, depends on knowing
        // whether this is the main process.
        mIsMainProcess = UCUtil.isMainProcess();
        Logger.w(TAG, "进程名：" + UCUtil.getProcessName() + ",主进程：" + mIsMainProcess);
        // Only the main process owns the persisted user; other processes bind to the service and
        // fetch the user from it on demand.
        if (mIsMainProcess) {
            //主进程
            this.initCurrentUserFromDBIfExisted();
        } else {
            //非主进程
            mServiceToken = UcServiceClient.bindToService(AppContextUtils.getContext());
        }

        // Exposes login state to the data layer; isLogin reads mCurrentUser directly and does not
        // refresh it from the service first.
        MemberWrapper.instance().setImplement(new IMember() {
            @Override
            public boolean isLogin() {
                return mCurrentUser != null;
            }

            @Override
            public String memberSeq() {
                return String.valueOf(getCurrentUserId());
            }

            @Override
            public String getId() {
                return memberSeq();
            }
        });

        // Registers the MAC calculator and the request handlers; before this runs, requests are
        // sent without the Authorization header this class adds.
        initSecurityDelegate();
    }

    @Override
    public void login(String userName, String pwd, LoginOptions options, String sOrgName,
                      final String session_id, final String session_key, String identifyCode, String tid, final LoginCallback callback) throws IllegalArgumentException {
        if (userName == null || pwd == null) {
            throw new IllegalArgumentException("input argument is wrong");
        }

        final String pwdEncrypted = getUCManagerProxy().encrypt(pwd);
        loginWithEncrypt(userName, pwdEncrypted, options, sOrgName, session_id, session_key, identifyCode, tid, callback);
    }

    @Override
    public void loginWithEncrypt(final String loginName, final String password, final LoginOptions options, final String orgName, final String session_id, final String session_key, final String identifyCode, final String tid, final LoginCallback callback) throws IllegalArgumentException {
        if (loginName == null || password == null) {
            throw new IllegalArgumentException("input argument is wrong");
        }
        loginAsync(options, loginName, password, orgName, session_id, session_key, identifyCode, tid, callback);
    }

    /**
     * Runs the blocking login on the network executor; AsyncTask delivers onPostExecute, and so
     * the callback, on the main thread.
     */
    private void loginAsync(final LoginOptions options, final String loginName, final String password, final String orgName, final String session_id, final String session_key, final String identifyCode, final String tid, final LoginCallback callback) {
        new AsyncTask<Void, Integer, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The private overload wraps every non-ResourceException failure into a
                    // ResourceException, so this catch sees every failure that overload throws.
                    loginWithEncrypt(loginName, password, orgName, session_id, session_key, identifyCode, tid, options);
                } catch (ResourceException e) {
                    Logger.w(TAG, "loginAsync:" + e.getMessage());
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // A null result means success; the callback gets mCurrentUser as just filled in by
                // convertLoginResultToCurUser.
                if (o == null) {
                    if (callback != null) {
                        callback.onSuccess(mCurrentUser);
                    }
                } else if (o instanceof  ResourceException) {
                    if (callback != null) {
                        callback.onFailed(toAccountException((ResourceException) o));
                    }
                }
            }
        }.executeOnExecutor(ExecutorsHelper.instance().getNetworkExecutor());
    }

    /**
     * Decrypts in place the fields the server encrypts with the session key. It does nothing when
     * there is no result or the key is empty, as with plain logins. The mac key and uid are always
     * decrypted; passport id and user items only when present. Crypto failures propagate to the
     * caller.
     */
    private void decryptLoginResult(LoginResult loginResult, String session_key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        if (loginResult == null || TextUtils.isEmpty(session_key)) {
            return;
        }
        loginResult.setMacKey(DesUtil.decrypt(session_key, loginResult.getMacKey()));
        loginResult.setUid(DesUtil.decrypt(session_key, loginResult.getUid()));
        if (!TextUtils.isEmpty(loginResult.getPassportId())) {
            loginResult.setPassportId(DesUtil.decrypt(session_key, loginResult.getPassportId()));
        }
        if (!TextUtils.isEmpty(loginResult.getUserItems())) {
            loginResult.setUserItems(DesUtil.decrypt(session_key, loginResult.getUserItems()));
        }
    }

    @Override
    public void convertLoginResultToCurUser(LoginResult result, IThirdPlatformLoginInfo loginInfo, IThirdLoginParam loginParam) {
        if (result == null || result.getException() != null) {
            return;
        }
        if (mCurrentUser == null) {
            mCurrentUser = new UCOCurrentUser(StringUtils.toLong(result.getUid()));
        }
        convertLoginResultToCurUser(result, mCurrentUser);
        if (loginInfo != null && loginParam != null) {
            mCurrentUser.setTPLoginInfo(loginInfo);
            mCurrentUser.setTPLoginParam(loginParam);
        }
        saveUserToDB(mCurrentUser, true);
    }

    @Override
    @WorkerThread
    public void loginSaml2(String userName, String samlString) throws ResourceException {
        ClientResource cr = new ClientResource("${UCBaseUrl}saml2_tokens");
        cr.addField("idaas_tenant_id", userName);
        cr.addField("saml2_response", samlString);
        UCUtil.addUcColl(cr);
        LoginResult loginResult = null;
        try {
            loginResult = cr.post(new LoginResult.LoginResultConverter());
            convertLoginResultToCurUser(loginResult, null, null);
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            throw e;
        }
    }

    /**
     * Copies token data from a login result into the given user. It does nothing for a failed
     * result or a null user.
     */
    private void convertLoginResultToCurUser(LoginResult result,
                                             UCOCurrentUser currentUser) {
        if (result == null || result.getException() != null) {
            return;
        }
        if (currentUser == null) {
            return;
        }
        // The uid is overwritten only when the result carries one, so a result without a uid keeps
        // the user's existing id.
        if (!TextUtils.isEmpty(result.getUid())) {
            currentUser.mUserId = StringUtils.toLong(result.getUid());
        }
        MacToken macToken = new MacToken();
        macToken.setAccessToken(result.getAccessToken());
        macToken.setRefreshToken(result.getRefreshToken());
        macToken.setExpireAt(result.getExpireAt());
        macToken.setMacKey(result.getMacKey());
        macToken.setMacAlgorithm(result.getMacAlgorithm());
        // The server time stored with the token is the base for every later nonce timestamp.
        macToken.setCurrentTime(result.getServerTime());
        currentUser.setMacToken(macToken);
        // Pairs the server time with the local elapsed-realtime clock. For example, server time
        // 1,000,000 ms with login time 5,000 and a current elapsed time of 8,000 makes
        // getMACContent use 1,003,000 as the nonce time.
        currentUser.setLoginTime(SystemClock.elapsedRealtime());

        if (!TextUtils.isEmpty(result.getPassportId())) {
            currentUser.setPassportId(StringUtils.toLong(result.getPassportId()));
        }
        // An empty value leaves the existing associate list untouched; a non-empty one replaces
        // it.
        if (!TextUtils.isEmpty(result.getUserItems())) {
            String[] userItems = TextUtils.split(result.getUserItems(), ",");
            currentUser.getAssociateUsers().clear();
            // Entries that are not numbers are logged and skipped. Example: "12,ab,34" yields
            // associates 12 and 34.
            for (String userItem : userItems) {
                try {
                    long uid = Long.parseLong(userItem);
                    currentUser.getAssociateUsers().add(uid);
                } catch (NumberFormatException e) {
                    Logger.w(TAG, e.getMessage());
                }
            }
        }
    }

    @Override
    @Deprecated
    public LoginResult login(String userName, String pwd, LoginOptions options,
                             String sOrgName) throws IllegalArgumentException {
        if (userName == null || pwd == null) {
            throw new IllegalArgumentException("input argument is wrong");
        }

        ClientResource cr = new ClientResource(
                "${UCBaseUrl}tokens");

        final String pwdEncrypted = getUCManagerProxy().encrypt(pwd);
        String body = "";
        if (TextUtils.isEmpty(sOrgName)) {
            // JSONObject.quote adds the surrounding quotes and escapes the content, so the format
            // uses bare %s placeholders.
            body = String.format("{\"login_name\":%s,\"password\":%s}", JSONObject.quote(userName), JSONObject.quote(pwdEncrypted));
        } else {
            body = String.format("{\"login_name\":%s,\"password\":%s,\"org_name\":%s}", JSONObject.quote(userName), JSONObject.quote(pwdEncrypted), JSONObject.quote(sOrgName));
        }

        cr.addField(body);
        // A zero option means keep the ClientResource default; only non-zero values override it.
        if (options != null) {
            int connectionTimeout = options.getConnectionTimeout();
            int readTimeout = options.getReadTimeout();
            int retryAttempts = options.getRetryAttempts();
            int retryDelays = options.getRetryDelays();

            if (connectionTimeout != 0) {
                cr.setConnectionTimeout(connectionTimeout);
            }

            if (readTimeout != 0) {
                cr.setReadTimeout(readTimeout);
            }

            if (retryAttempts != 0) {
                cr.setRetryAttempts(retryAttempts);
            }

            if (retryDelays != 0) {
                cr.setRetryDelay(retryDelays);
            }
        }

        LoginResult loginResult = null;
        try {
            loginResult = cr.post(new LoginResult.LoginResultConverter());
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            Logger.w(TAG, "login:" + e.getMessage());
            // Wraps the failure so callers inspect getException() instead of catching, and so the
            // conversion below skips the result.
            loginResult = new LoginResult();
            loginResult.setException(toAccountException(e));

        }
        convertLoginResultToCurUser(loginResult, null, null);
        return loginResult;
    }

    @Override
    public boolean resetPassword(String userName, String newPwd, String code,
                                 String orgName) throws IllegalArgumentException, AccountException {
        // Passes straight through to the proxy, which does the validation and the request.
        return getUCManagerProxy().resetPassword(userName, newPwd, code, orgName);
    }

    @Deprecated
    private void initSecurityDelegate() {
        initBeforeSendHandler();
        initErrorHandler();

        SecurityDelegate.getInstance().setCalculateMACContent(this);
        SecurityDelegate.getInstance().setFinalBeforeSendHandler(mBeforeHandler);
        SecurityDelegate.getInstance().addErrorHandler(mErrorHandler);
        LogHandler.i(TAG, "initSecurityDelegate success === ");
    }

    /**
     * Keeps both the HTTP status and the server's structured error info, so callers can read the
     * error code.
     */
    private static AccountException toAccountException(ResourceException e) {
        return new AccountException(e.getStatus(), e.getExtraErrorInfo());
    }

    @Override
    public void onDestroy() {
        if (mServiceToken != null) {
            UcServiceClient.unbindFromService(mServiceToken);
            mServiceToken = null;
        }
    }

    @Override
    @Deprecated
    public void logout(Context context, boolean isSyncOrg) throws AccountException {
        if (mCurrentUser == null) {
            return;
        }

        // The access token is part of the URL path, so the DELETE targets this session's token.
        final String url = "${UCBaseUrl}tokens/" + mCurrentUser.getMacToken().getAccessToken();
        ClientResource cr = new ClientResource(url);
        try {
            cr.delete();
            clearLogin(isSyncOrg);
            UCDaoFactory.getInstance().withSynchronized(false);

        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            Logger.w(TAG, e.getMessage());
            throw toAccountException(e);
        }
    }

    @Override
    public void logoutForce() {
        if (mCurrentUser == null) {
            return;
        }

        // Built before clearLogin because clearLogin sets mCurrentUser to null.
        final String url = "${UCBaseUrl}tokens/" + mCurrentUser.getMacToken().getAccessToken();
        clearLogin(false);
        UCDaoFactory.getInstance().withSynchronized(false);

        ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ClientResource cr = new ClientResource(url);
                try {
                    cr.delete();

                } catch (ResourceException e) {
                    UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
                    Logger.w(TAG, e.getMessage());
                }
            }
        });
    }

    @Override
    @Deprecated
    public void clearLogin() {
        clearLogin(true);
    }

    @Override
    @Deprecated
    public void clearLogin(boolean deleteDB) {
        if (mCurrentUser != null) {
            deleteUserFromDB(getCurrentUserId());
        }
        clearLoginState();
    }

    @Override
    @Deprecated
    public void clearLoginState() {
        mCurrentUser = null;
    }


    @Override
    @Deprecated
    public boolean validateToken(String token) throws AccountException {
        if (token == null || mCurrentUser == null || mCurrentUser.getMacToken() == null) {
            return false;
        }
        final String validateRequest = "POST";
        String urlValidate = "${UCBaseUrl}tokens/" + token + "/actions/valid";
        ClientResource cr = new ClientResource(urlValidate);
        // The proof travels in the body, so the request is marked with the no-auth option.
        cr.setOptions(UCUtil.getNoAuthOption());

        String urlBase = (String) GlobalHttpConfig.getArgument("UCBaseUrl");
        // Unlike getMACContent, the nonce time here is the token's stored server time with no
        // elapsed time added, followed by a colon and an 8-character random code.
        String nonce = mCurrentUser.getMacToken().getCurrentTime().getTime() + ":"
                + UCUtil.generateMixRandomCode(8);
        // getAuthority keeps any port, e.g. "host:8080", and that value is both signed and sent.
        String host = Uri.parse(urlBase).getAuthority();
        String signatureStr = nonce + "\n" + validateRequest + "\n" + urlBase + "\n" + host + "\n";
        String body = String.format("{\"mac\":\"%s\",\"nonce\":\"%s\",\"http_method\":\"%s\",\"request_uri\":\"%s\",\"host\":\"%s\"}",
                encryptHMac256(signatureStr, mCurrentUser.getMacToken().getMacKey()), nonce, validateRequest, urlBase, host);
        try {
            cr.post(body);
            return true;
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            Logger.w(TAG, e.getMessage());
            throw toAccountException(e);
        }
    }

    @Override
    public boolean refreshToken() throws AccountException {
        Logger.w(TAG, "刷新accessToken start");
        if (mIsMainProcess) {
            //^主进程
            UCOCurrentUser currentUser = (UCOCurrentUser) getCurrentUser();
            // Without a stored refresh token nothing is sent and the method falls through to
            // return false.
            if (currentUser != null && currentUser.getMacToken() != null && !TextUtils.isEmpty(currentUser.getMacToken().getRefreshToken())) {
                // tryLock succeeds for the thread that already holds this reentrant lock, so a
                // nested call on the refreshing thread refreshes again instead of waiting.
                if (mSyncLockToken.tryLock()) {
                    Logger.w(TAG, "Token写锁定");
                    try {
                        final String macToken = currentUser.getMacToken().getRefreshToken();
                        // The error handler looks for this "/actions/refresh?persist=1" suffix to
                        // tell a failed refresh apart from an ordinary expired request, and logs
                        // out instead of refreshing again.
                        final String url = "${UCBaseUrl}tokens/" + macToken + "/actions/refresh?persist=1";
                        ClientResource cr = new ClientResource(url);
                        cr.setOptions(UCUtil.getNoAuthOption());
                        UCUtil.addUcColl(cr);
                        try {
                            LoginResult result = cr.post(null, new LoginResult.LoginResultConverter());
                            MacToken macTokenT = new MacToken();
                            macTokenT.setAccessToken(result.getAccessToken());
                            macTokenT.setRefreshToken(result.getRefreshToken());
                            macTokenT.setExpireAt(result.getExpireAt());
                            macTokenT.setMacKey(result.getMacKey());
                            macTokenT.setMacAlgorithm(result.getMacAlgorithm());
                            macTokenT.setCurrentTime(result.getServerTime());

                            // The new token replaces the old one as a whole. The login time is
                            // reset so nonces count from the new server time.
                            currentUser.setMacToken(macTokenT);
                            currentUser.setLoginTime(SystemClock.elapsedRealtime());
                            saveUserToDB(currentUser, true);
                            // The old refresh token is deleted only after the new one is saved;
                            // failure there is ignored.
                            deleteRefreshToken(macToken);

                            Logger.w(TAG, "刷新accessToken end");
                        } catch (ResourceException e) {
                            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
                            Logger.w(TAG, "refreshToken error:" + e.getMessage());
                            throw toAccountException(e);
                        }
                    } finally {
                        Logger.w(TAG, "Token写解锁");
                        mSyncLockToken.unlock();
                    }
                    return true;
                }
                Logger.w(TAG, "token正在刷新中，忽略本次调用");
                // Locking and unlocking at once blocks until the refresh in progress ends, so the
                // caller signs with the new token.
                mSyncLockToken.lock();
                mSyncLockToken.unlock();
            }
        } else {
            //^非主进程
            Logger.w(TAG, "非主进程通过服务刷新accessToken ");
            // Both success and error release the latch, and the 10-second timeout also lets the
            // caller go on if the service never answers.
            final CountDownLatch mLatch = new CountDownLatch(1);
            UcServiceClient.refreshToken(new IUcCallback.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    mLatch.countDown();
                }

                @Override
                public void onError() throws RemoteException {
                    mLatch.countDown();
                }
            });

            try {
                mLatch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.w(TAG, "UcServiceClient.refreshToken： " + e.getMessage());
            }
            Logger.d(TAG, "非主进程通过服务刷新accessToken 结束 ");
        }
        Logger.w(TAG, "刷新accessToken end");
        return false;
    }


    /**
     * Best-effort revoke of a used refresh token; one attempt only, with failure logged and
     * reported but never thrown.
     */
    private void deleteRefreshToken(String refreshToken) {
        final String url = "${UCBaseUrl}refresh_tokens/${refresh_token}";
        ClientResource cr = new ClientResource(url);
        cr.setOptions(UCUtil.getNoAuthOption());
        try {
            cr.setRetryAttempts(1);
            cr.bindArgument("refresh_token", refreshToken);
            cr.delete();
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            Logger.w(TAG, "删除RefreshToken失败，不影响使用" + e.getMessage());
        }
    }


    @Override
    public boolean sendSMSCodeToUser(String mobile, String identifyCode,
                                     SMSOpType opType, String session_id, String session_key, String orgName, String tempId) throws AccountException {
        return getUCManagerProxy().sendSMSCodeToUser(mobile, identifyCode, opType, session_id, session_key, orgName, tempId);
    }

    @Override
    public User registerUser(String cellPhoneNumber, String password,
                             String captcha, String orgName, String realm, String userName, String nickName, long nodeId, String countryCode) throws IllegalArgumentException, AccountException {
        if (cellPhoneNumber == null || password == null || captcha == null) {
            throw new IllegalArgumentException();
        }

        final String pwdEncrypted = getUCManagerProxy().encrypt(password);
        Map<String, Object> param = getRegisterParamMap(cellPhoneNumber, pwdEncrypted, captcha, orgName, realm, userName, nickName, nodeId, countryCode);
        return registerUser(param);
    }

    @NonNull
    private Map<String, Object> getRegisterParamMap(String cellPhoneNumber, String password, String captcha, String orgName, String realm, String userName, String nickName, long nodeId, String countryCode) {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", cellPhoneNumber);
        param.put("password", password);
        param.put("mobile_code", captcha);

        if (!TextUtils.isEmpty(orgName)) {
            param.put("org_name", orgName);
        }

        if (!TextUtils.isEmpty(realm)) {
            param.put("realm", realm);
        }

        if (!TextUtils.isEmpty(userName)) {
            param.put("user_name", userName);
        }

        if (!TextUtils.isEmpty(nickName)) {
            param.put("nick_name", nickName);
        }

        if (nodeId > 0) {
            param.put("node_id", nodeId);
        }

        if (!TextUtils.isEmpty(countryCode)) {
            param.put("country_code", countryCode);
        }
        return param;
    }

    @Override
    public User registerUser(Map<String, Object> param) throws IllegalArgumentException, AccountException {
        return getUCManagerProxy().registerUser(param);
    }

    @Override
    public void registerUserByMobile(Map<String, Object> param) throws IllegalArgumentException, AccountException {
        registerUserByMobile(param, "", "");
    }

    /**
     * Registers and logs in from the returned JSON. Crypto errors during decryption are logged,
     * and conversion of the result still runs afterwards.
     */
    private void registerUserByMobile(Map<String, Object> param, String session_id, final String session_key) throws IllegalArgumentException, AccountException {
        if (!TextUtils.isEmpty(session_id)) {
            param.put("session_id", session_id);
        }
        String json = getUCManagerProxy().registerUserByMobile(param);
        LoginResult loginResult = (LoginResult) new LoginResult.LoginResultConverter().toObject(json);
        try {
            decryptLoginResult(loginResult, session_key);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidKeySpecException | BadPaddingException | IllegalBlockSizeException e) {
            Logger.w(TAG, "registerUserByMobile:" + e.getMessage());
        }
        convertLoginResultToCurUser(loginResult, null, null);
    }

    @Override
    public void registerUserByMobile(String cellPhoneNumber, String password, String captcha, String orgName, String realm, String userName, String nickName, long nodeId, String countryCode) throws IllegalArgumentException, AccountException {
        if (cellPhoneNumber == null || password == null || captcha == null) {
            throw new IllegalArgumentException();
        }

        final String pwdEncrypted = getUCManagerProxy().encrypt(password);
        Map<String, Object> param = getRegisterParamMap(cellPhoneNumber, pwdEncrypted, captcha, orgName, realm, userName, nickName, nodeId, countryCode);
        registerUserByMobile(param);
    }

    @Override
    public void registerUserByMobile(String cellPhoneNumber, String password, String captcha, String orgName, String realm, String userName, String nickName, long nodeId, String countryCode, String session_id, final String session_key) throws IllegalArgumentException, AccountException {
        if (cellPhoneNumber == null || password == null || captcha == null) {
            throw new IllegalArgumentException();
        }
        cellPhoneNumber = DesUtil.encryptNoException(session_key, cellPhoneNumber);
        password = DesUtil.encryptNoException(session_key, getUCManagerProxy().encrypt(password));
        Map<String, Object> param = getRegisterParamMap(cellPhoneNumber, password, captcha, orgName, realm, userName, nickName, nodeId, countryCode);
        registerUserByMobile(param, session_id, session_key);

    }

    @Override
    public CurrentUser getCurrentUser() {
        refreshCurrentUserFromService();//如果在非主进程调用该方法，那么需要从服务获取当前用户
        return mCurrentUser;
    }

    @Override
    public String getMACContent(IRequestDelegate delegate, boolean force) {
        refreshCurrentUserFromDb();//SSO模式下，如果共享的当前用户已变化，则刷新mCurrentUser
        refreshCurrentUserFromService();//如果在非主进程调用该方法，那么需要从服务获取当前用户

        CurrentUser currentUser = getCurrentUser();
        if (currentUser == null || currentUser.getMacToken() == null) {
            return null;
        }

        MacToken macToken = currentUser.getMacToken();
        String accessToken = macToken.getAccessToken();
        String macKey = macToken.getMacKey();
        String host = delegate.getHost();
        String urlRelative = delegate.getURI();
        String httpMethod = UCUtil.methodToString(delegate.getMethod());
        // Local time passed since the token's server time was recorded; adding it estimates the
        // current server time without another request.
        long timeSpan = SystemClock.elapsedRealtime() - currentUser.getLoginTime();
        // Example: server time 1,000,000 ms and timeSpan 3,000 give a nonce like "1003000:"
        // followed by 8 random characters.
        String nonce = currentUser.getMacToken().getCurrentTime().getTime() + timeSpan + ":" + UCUtil
                .generateMixRandomCode(8);

        String signMac = getMac(host, urlRelative, httpMethod, nonce, macKey);
        String result =
                String.format(
                        "{\"access_token\":\"%s\",\"mac\":\"%s\",\"nonce\":\"%s\"}",
                        accessToken,
                        signMac,
                        nonce);

        return result;
    }

    /**
     * Signs the newline-terminated lines nonce, method, relative URI and host with HMAC-SHA256
     * under the MAC key. The order must match what the server expects.
     */
    protected String getMac(String host, String urlRelative, String httpMethod, String nonce, String macKey) {
        String signatureStr = nonce + "\n" + httpMethod + "\n" + urlRelative + "\n" + host + "\n";
        return encryptHMac256(signatureStr, macKey);
    }

    /**
     * Only in SSO main-process mode. The stored user replaces the in-memory one when none is
     * loaded, or when both have tokens and their server times differ. Another app's refresh or
     * time sync changes that time, so the time serves as a change marker.
     */
    private void refreshCurrentUserFromDb() {
        if (mIsSso && mIsMainProcess) {
            UCOCurrentUser currentUser = mCurrentUserDao.get();
            UCOCurrentUser currentUser2 = mCurrentUser;
            if (currentUser != null && (currentUser2 == null || (currentUser.getMacToken() != null && currentUser2.getMacToken() != null && currentUser.getMacToken().getCurrentTime().getTime() != currentUser2.getMacToken().getCurrentTime().getTime()))) {
                mCurrentUser = currentUser;
            }
        }
    }

    /**
     * Same replacement rule as refreshCurrentUserFromDb, but the source is the service and it
     * applies only outside the main process.
     */
    private void refreshCurrentUserFromService() {
        if (!mIsMainProcess) {
            UCOCurrentUser currentUser = UcServiceClient.getCurrentUser();
            UCOCurrentUser currentUser2 = mCurrentUser;
            if (currentUser != null && (currentUser2 == null || (currentUser.getMacToken() != null && currentUser2.getMacToken() != null && currentUser.getMacToken().getCurrentTime().getTime() != currentUser2.getMacToken().getCurrentTime().getTime()))) {
                mCurrentUser = currentUser;
            }
        }
    }

    @Override
    public boolean updateServerTime() throws AccountException {
        Logger.w(TAG, "更新服务器时间 start");
        if (mIsMainProcess) {
            //^主进程
            if (getCurrentUser() == null) {
                return false;
            }
            if (mSyncLockToken.tryLock()) {
                Logger.w(TAG, "Token写锁定");
                try {
                    final String url = "${UCBaseUrl}server/time";
                    ClientResource cr = new ClientResource(url);
                    cr.setOptions(UCUtil.getNoAuthOption());
                    try {
                        Date serverTime = cr.get(new GetServerTimeResult.GetServerTimeConverter());
                        // Checked again because the user may have been cleared while the request
                        // was in flight.
                        if (mCurrentUser != null && mCurrentUser.getMacToken() != null) {
                            mCurrentUser.getMacToken().setCurrentTime(serverTime);
                            // The new server time and the reset login time go together, so
                            // getMACContent again computes server time plus elapsed time.
                            mCurrentUser.setLoginTime(SystemClock.elapsedRealtime());
                            saveUserToDB(mCurrentUser, true);
                        }
                    } catch (ResourceException e) {
                        UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
                        Logger.w(TAG, e.getMessage());
                        throw toAccountException(e);
                    }
                } finally {
                    Logger.w(TAG, "Token写解锁");
                    mSyncLockToken.unlock();
                }
                return true;
            }
            Logger.w(TAG, "更新服务器时间中，忽略本次调用");
            mSyncLockToken.lock();
            mSyncLockToken.unlock();
        } else {
            //^非主进程
            Logger.w(TAG, "非主进程通过服务更新服务器时间");
            final CountDownLatch mLatch = new CountDownLatch(1);
            UcServiceClient.updateServerTime(new IUcCallback.Stub() {
                @Override
                public void onSuccess() throws RemoteException {
                    mLatch.countDown();
                }

                @Override
                public void onError() throws RemoteException {
                    mLatch.countDown();
                }
            });

            try {
                mLatch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.w(TAG, "UcServiceClient.updateServerTime： " + e.getMessage());
            }
            Logger.d(TAG, "非主进程通过服务更新服务器时间 结束 ");
        }
        Logger.w(TAG, "更新服务器时间 end");
        return false;
    }

    /**
     * Turns the JSON from getMACContent(delegate, false) into the Authorization header value " MAC
     * id=\"…\",nonce=\"…\",mac=\"…\"", leading space included. Returns null when there is no
     * signature or the JSON cannot be parsed.
     */
    private String getMACContent(IRequestDelegate delegate) {
        String jsonValue = getMACContent(delegate, false);
        if (TextUtils.isEmpty(jsonValue)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonValue);
            String accessToken = jsonObject.getString("access_token");
            String signMac = jsonObject.getString("mac");
            String nonce = jsonObject.getString("nonce");

            return " MAC id=\"" + accessToken + "\",nonce=\"" + nonce + "\",mac=\"" + signMac + "\"";
        } catch (JSONException e) {
            Logger.w(TAG, "getMACContent:" + e.getMessage());
        }
        return null;
    }

    /**
     * Runs just before each request is sent. Without a user it only adds the Orgname header, and
     * only in guest mode with an org name set. With a user it sets Authorization and appends the
     * Base64 user id to the User-Agent.
     */
    private void initBeforeSendHandler() {
        if (mBeforeHandler != null) {
            return;
        }
        mBeforeHandler = new IFinalBeforeSendHandler() {
            @Override
            public void handle(IExtendedRequestDelegate delegate) throws ResourceException {
                if (mCurrentUser == null) {
                    //^游客模式
                    if (mIsGuestMode && !TextUtils.isEmpty(mOrgName)) {
                        delegate.setRequestHead("Orgname", mOrgName);
                    }
                } else {
                    // Captured before getMACContent, which may replace mCurrentUser, so the
                    // User-Agent id comes from the user seen when the handler started.
                    CurrentUser currentUser = mCurrentUser;
                    String macContent = getMACContent(delegate);
                    delegate.setRequestHead("Authorization", macContent);
                    List<Header> headerList = delegate.getHeaders();
                    String userAgent = getUserAgent(headerList);
                    delegate.setRequestHead(USER_AGENT,
                            ClientResourceUtils.appendUserAgent(userAgent, Base64.encodeToString(String.valueOf(currentUser.getUserId()).getBytes(), Base64.NO_WRAP)));
                }
            }
        };
    }

    /**
     * Case-insensitive search; when several User-Agent headers exist the last one wins, and an
     * empty string is returned when none does.
     */
    private String getUserAgent(List<Header> headerList) {
        String ua = "";
        if (headerList != null) {
            for (Header header : headerList) {
                if (StringUtils.equalsIgnoreCase(header.getName(), USER_AGENT)) {
                    ua = header.getValue();
                }
            }
        }
        return ua;
    }

    /**
     * Called when a request fails. It returns 1 only after writing a new Authorization header onto
     * the delegate, and 0 in every other case. Codes are handled in order: expired token, bad
     * timestamp, invalid token, unavailable token.
     */
    private void initErrorHandler() {
        if (mErrorHandler != null) {
            return;
        }
        mErrorHandler = new ErrorHandler() {
            @Override
            public int handle(IRequestDelegate delegate, ResourceException e) {
                ExtraErrorInfo extraErrorInfo = e.getExtraErrorInfo();
                // Errors without a server error code are left alone.
                if (extraErrorInfo == null || TextUtils.isEmpty(extraErrorInfo.getCode())) {
                    return 0;
                }

                // Without a user, only a guest-access denial is acted on, by notifying the guest
                // listener. Listener exceptions are caught and logged with the time taken, and the
                // error is never retried.
                if (mCurrentUser == null) {
                    //未登录
                    if (mIsGuestMode && extraErrorInfo.getCode().equals(Code.GUEST_ACCESS_DENIED.getCode())) {
                        if (mOnGuestListener != null) {
                            Logger.d(TAG, "onGuestAccessDenied start");
                            long begin = System.currentTimeMillis();
                            try {
                                mOnGuestListener.onGuestAccessDenied();
                            } catch (Exception ex) {
                                Logger.e(TAG, "onGuestAccessDenied error" + ex.getMessage());
                            }
                            Logger.d(TAG, "onGuestAccessDenied end, time=" + (System.currentTimeMillis() - begin) + "ms");
                        }
                        return 0;
                    }
                    return 0;
                }


                //已登录
                if (extraErrorInfo.getCode().equals(Code.AUTH_TOKEN_EXPIRED.getCode())) {
                    String url = delegate.getURI();
                    if (url.contains("/actions/refresh?persist=1")) {
                        doInvalidToken();
                    } else {
                        try {
                            refreshToken();
                            String content = getMACContent(delegate);
                            delegate.setRequestHead("Authorization", content);
                            return 1;
                        } catch (AccountException ce) {
                            Logger.w(TAG, "ErrorHandler.handle:" + ce.getErrorMessage());
                        }
                    }
                    return 0;
                } else if (extraErrorInfo.getCode().equals(Code.AUTH_INVALID_TIMESTAMP.getCode())) {
                    try {
                        updateServerTime();
                        String content = getMACContent(delegate);
                        delegate.setRequestHead("Authorization", content);
                        return 1;
                    } catch (AccountException ce) {
                        Logger.w(TAG, "ErrorHandler.handle:" + ce.getErrorMessage());
                    }
                    return 0;
                }

                // The server no longer accepts this token, so local login is cleared and the
                // listener told.
                if (extraErrorInfo.getCode().equals(Code.AUTH_INVALID_TOKEN.getCode())) {
                    doInvalidToken();
                    return 0;
                }

                if (extraErrorInfo.getCode().equals(Code.AUTH_UNAVAILABLE_TOKEN.getCode())) {
                    // The count starts at 0 and is checked before incrementing, so occurrences 1
                    // through 51 wait and retry. The 52nd finds 51, resets the count to 0 and
                    // invalidates the token.
                    if (mAuthUnavailableTokenCount <= MAX_AUTH_UNAVAILABLE_TOKEN_COUNT) {
                        //如果从服务端返回AUTH_UNAVAILABLE_TOKEN异常次数不超过50次，那么等待Token刷新完成后再获取新的Token，重新请求接口
                        mAuthUnavailableTokenCount++;
                        Logger.w(TAG, "AUTH_UNAVAILABLE_TOKEN次数：" + mAuthUnavailableTokenCount);
                        // Waits for any refresh or time update in progress to finish before
                        // re-signing with the token it produced.
                        mSyncLockToken.lock();
                        mSyncLockToken.unlock();
                        String content = getMACContent(delegate);
                        delegate.setRequestHead("Authorization", content);
                        return 1;
                    } else {
                        //如果从服务端返回AUTH_UNAVAILABLE_TOKEN异常次数大于50次，那么通知Token失效、清楚本地登录状态
                        Logger.w(TAG, "AUTH_UNAVAILABLE_TOKEN次数：" + mAuthUnavailableTokenCount + "，超过50,通知Token失效");
                        mAuthUnavailableTokenCount = 0;
                        doInvalidToken();
                        return 0;
                    }
                }

                return 0;
            }
        };
    }

    /**
     * Clears the login, including the persisted record, before telling the listener, so the
     * listener already sees a logged-out manager. Listener exceptions are caught and logged.
     */
    private void doInvalidToken() {
        clearLogin();
        if (mOnInvalidTokenListener != null) {
            Logger.d(TAG, "onInvalidToken start");
            long begin = System.currentTimeMillis();
            try {
                mOnInvalidTokenListener.onInvalidToken();
            } catch (Exception ex) {
                Logger.e(TAG, "onInvalidToken error" + ex.getMessage());
            }
            Logger.d(TAG, "onInvalidToken end, time=" + (System.currentTimeMillis() - begin) + "ms");
        }
    }

    /**
     * True when at least one activity resolves the action under MATCH_DEFAULT_ONLY.
     */
    private static boolean isSPAppInstalled(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfoList =
                context.getPackageManager().queryIntentActivities(
                        intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * HMAC-SHA256 of the content under the key, both turned into bytes with the platform default
     * charset. Base64.DEFAULT ends its 44-character output for the 32-byte digest with a newline,
     * which trim removes. Any failure is logged and yields an empty string.
     */
    private static String encryptHMac256(String baseContent, String keyContent) {
        try {
            SecretKey key = new SecretKeySpec(
                    (keyContent).getBytes(),
                    "HmacSHA256");
            Mac mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            byte[] bytes = mac.doFinal(baseContent.getBytes());
            String algorithmString = Base64.encodeToString(bytes, Base64.DEFAULT);
            return algorithmString.trim();
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
        }
        return "";
    }

    @Deprecated
    public void saveUserToDB(UCOCurrentUser currentUser, boolean setCurUserSucceed) {
        if (currentUser == null) {
            return;
        }
        if (mIsMainProcess) {
            mCurrentUserDao.save(currentUser);
        }
    }

    /**
     * Deletes only in the main process; other processes never touch the store directly.
     */
    private void deleteUserFromDB(long uid) {
        if (mIsMainProcess) {
            mCurrentUserDao.delete(uid);
        }
    }

    @Deprecated
    public void initCurrentUserFromDBIfExisted() {
        if (mIsMainProcess) {
            mCurrentUser = mCurrentUserDao.get();
        }
    }

    @Override
    public void setBaseUrl(String url) {
        GlobalHttpConfig.bindArgument("UCBaseUrl", url);
    }

    @Override
    @Deprecated
    public void setEnv(UCEnv EnvorimentType) {
        setBaseUrl(MAFUri.getUcServerUrl(EnvorimentType) + "v0.93/");
        setCSSessionUrl(MAFUri.getCsSessionUrl(EnvorimentType) + "v0.1/");
        setCSBaseUrl(MAFUri.getCsBaseUrl(EnvorimentType) + "v0.1/");
    }

    @Override
    @Deprecated
    public void setUcEnv(UCEnv ucEnv) {
        setBaseUrl(MAFUri.getUcServerUrl(ucEnv) + "v0.93/");
    }

    @Override
    @Deprecated
    public UCEnv getEnv() {
        Object url = GlobalHttpConfig.getArgument("UCBaseUrl");
        if (url == null) {
            return null;
        }
        String urlEnd = String.valueOf(url);
        if (urlEnd.contains(MAFUri.getUcServerUrl(UCEnv.Product))) {
            return UCEnv.Product;
        } else if (urlEnd.contains(MAFUri.getUcServerUrl(UCEnv.Development))) {
            return UCEnv.Development;
        } else if (urlEnd.contains(MAFUri.getUcServerUrl(UCEnv.Test))) {
            return UCEnv.Test;
        } else if (urlEnd.contains(MAFUri.getUcServerUrl(UCEnv.QA))) {
            return UCEnv.QA;
        } else if (urlEnd.contains(MAFUri.getUcServerUrl(UCEnv.PreProduct))) {
            return UCEnv.PreProduct;
        } else if (urlEnd.contains(MAFUri.getUcServerUrl(UCEnv.AWS))) {
            return UCEnv.AWS;
        } else if (urlEnd.contains(MAFUri.getUcServerUrl(UCEnv.PartyHome))) {
            return UCEnv.PartyHome;
        }
        return null;
    }

    @Override
    @Deprecated
    public void registerInvalidTokenListener(OnInvalidTokenListener l) {
        Logger.i(TAG, "注册Token失效监听：" + l);
        if (l == null) {
            Logger.w(TAG, "监听不可为空");
            return;
        }
        if (mOnInvalidTokenListener != null) {
            Logger.w(TAG, "原Token失效监听被覆盖");
        }
        mOnInvalidTokenListener = l;
    }

    @Override
    public void registerInvalidTokenListener(String name, OnInvalidTokenListener l) {
        Logger.w(TAG, name + "注册Token失效监听");
        if (TextUtils.isEmpty(name)) {
            Logger.w(TAG, "Token失效监听注册名不能为空，注册失败");
        } else {
            registerInvalidTokenListener(l);
        }
    }

    @Override
    @Deprecated
    public void unregisterInvalidTokenListener(OnInvalidTokenListener l) {
        mOnInvalidTokenListener = null;
    }

    @Override
    public void unregisterInvalidTokenListener(String name) {
        Logger.i(TAG, name + "取消注册Token失效监听");
        if (TextUtils.isEmpty(name)) {
            Logger.w(TAG, "Token失效监听注册名不能为空，取消注册失败");
        } else {
            mOnInvalidTokenListener = null;
        }
    }

    @Override
    @Deprecated
    public String getCsDownPreHostAgent() {
        return csDownPreHostAgent;
    }

    @Override
    @Deprecated
    public void setCsDownPreHostAgent(String name, String csDownPreHostAgent) {
        if (!TextUtils.isEmpty(csDownPreHostAgent)) {
            Logger.w(TAG, "setCsDownPreHostAgent who " + name + " 值是 " + csDownPreHostAgent);
            this.csDownPreHostAgent = csDownPreHostAgent;
        }
    }

    @Override
    public void clearCache() {
        new OrganizationCacheDao().clearListCache();
        new OrganizationCacheDao().clearDetailCache();
        new OrgNodeCacheDao().clearListCache();
        new OrgNodeCacheDao().clearDetailCache();
        new UserCacheDao().clearListCache();
        new UserCacheDao().clearDetailCache();
        new UserRealmCacheDao().clearListCache();
        new UserRealmCacheDao().clearDetailCache();

        new OrganizationIncrementCacheDao().clearListCache();
        new OrganizationIncrementCacheDao().clearDetailCache();
        new OrgNodeIncrementCacheDao().clearListCache();
        new OrgNodeIncrementCacheDao().clearDetailCache();
        new UserIncrementCacheDao().clearListCache();
        new UserIncrementCacheDao().clearDetailCache();
    }

    @Override
    public void registerGuestListener(String name, OnGuestListener l) {
        LogHandler.d(TAG, name + " 注册游客模式监听");
        if (TextUtils.isEmpty(name)) {
            LogHandler.e(TAG, "注册名不可为空，注册失败");
            return;
        }
        if (l != null) {
            if (mOnGuestListener != null) {
                LogHandler.d(TAG, "原游客模式监听被覆盖");
            }
            mOnGuestListener = l;
        } else {
            LogHandler.e(TAG, "监听不可为空，注册失败");
        }
    }

    @Override
    public void unregisterGuestListener(String name) {
        LogHandler.d(TAG, name + " 取消注册游客模式监听");
        if (TextUtils.isEmpty(name)) {
            LogHandler.e(TAG, "注册名不可为空，取消注册失败");
        } else {
            mOnGuestListener = null;
        }
    }

    @Override
    @Deprecated
    public boolean isloginThirdPlatform() {
        return getCurrentUser() != null && getCurrentUser().getThirdLoginParam() != null && !TextUtils.isEmpty(getCurrentUser().getThirdLoginParam().getPlatformType());
    }

    @Override
    public void loginThirdPlatform(String orgName, long nodeId, String openId, String appId, String sourcePlat, String accesstoken, final LoginCallback callback) {
        String additionInfo = "";
        try {
            final JSONObject additionJson = new JSONObject();
            if (!TextUtils.isEmpty(orgName)) {
                additionJson.put("org_name", orgName);
            }

            if (nodeId >= 0) {
                additionJson.put("node_id", nodeId);
            }

            if (additionJson.length() >= 1) {
                additionInfo = additionJson.toString();
            }

        } catch (JSONException e) {
            Logger.w(TAG, "loginThirdPlatform:" + e.getMessage());
        }

        loginThirdPlatformToUc(additionInfo, openId, appId, sourcePlat, accesstoken, callback);
    }

    @Override
    public void loginThirdPlatformToUc(final String extraInfo, final String openId, final String appId, final String sourcePlat, final String accessToken, final LoginCallback callback) {
        new AsyncTask<Void, Integer, ResourceException>() {
            @Override
            protected ResourceException doInBackground(Void... params) {
                try {
                    loginThirdPlatformToUc(extraInfo, openId, appId, sourcePlat, accessToken);
                } catch (ResourceException e) {
                    Logger.w(TAG, e.getMessage());
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResourceException o) {
                if (o == null) {
                    if (callback != null) {
                        callback.onSuccess(mCurrentUser);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(toAccountException(o));
                    }
                }
            }
        }.executeOnExecutor(ExecutorsHelper.instance().getNetworkExecutor());
    }

    @Override
    @WorkerThread
    public void loginThirdPlatformToUc(final String extraInfo, final String openId, final String appId, final String sourcePlat, final String accessToken) throws ResourceException {
        StringBuilder sb = new StringBuilder();

        ThirdPlatformLoginInfo thirdPlatformLoginInfo = new ThirdPlatformLoginInfo.LoginInfoBuilder().setUserID(openId).setAccessToken(accessToken).build();
        ThirdLoginParam thirdLoginParam = new ThirdLoginParam.LoginParamBuilder().setAppKey(appId).setPlatFormType(sourcePlat).build();
        String uuid = Tools.getUniqueIdentification(AppContextUtils.getContext());

        sb.append(String.format("{\"open_id\":\"%s\",\"app_id\":\"%s\",\"source_plat\":\"%s\",\"third_access_token\":\"%s\"," +
                "\"imei\":\"%s\",\"device_type\":\"android\",\"device_desc\":\"%s\"", openId, appId, sourcePlat, accessToken
                , uuid, Build.MODEL));
        if (!TextUtils.isEmpty(extraInfo)) {
            sb.append(",");
            sb.append(extraInfo.substring(1, extraInfo.length() - 1));
        }
        sb.append("}");

        // The base URL is chosen per source platform by MAFUri; a failed post propagates without
        // trace reporting.
        ClientResource cr = new ClientResource(MAFUri.getUCThirdAuthBaseUrl(sourcePlat) + "third_tokens");
        cr.addField(sb.toString());
        UCUtil.addUcColl(cr);
        LoginResult loginResult = cr.post(new LoginResult.LoginResultConverter());
        convertLoginResultToCurUser(loginResult, thirdPlatformLoginInfo, thirdLoginParam);
    }

    @Override
    public void bindThirdPlatformToUc(final String extraInfo, final String openId, final String appId, final String sourcePlat, final String accessToken, final LoginCallback callback) {
        new AsyncTask<Void, Integer, ResourceException>() {
            @Override
            protected ResourceException doInBackground(Void... params) {
                try {
                    bindThirdPlatformToUc(extraInfo, openId, appId, sourcePlat, accessToken);
                } catch (ResourceException e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResourceException o) {
                if (o == null) {
                    if (callback != null) {
                        callback.onSuccess(mCurrentUser);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(toAccountException(o));
                    }
                }
            }
        }.executeOnExecutor(ExecutorsHelper.instance().getNetworkExecutor());
    }

    @Override
    @WorkerThread
    public void bindThirdPlatformToUc(final String extraInfo, final String openId, final String appId, final String sourcePlat, final String accessToken) throws ResourceException {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("{\"open_id\":\"%s\",\"app_id\":\"%s\",\"source_plat\":\"%s\",\"third_access_token\":\"%s\""
                , openId, appId, sourcePlat, accessToken));
        if (!TextUtils.isEmpty(extraInfo)) {
            sb.append(",");
            sb.append(extraInfo.substring(1, extraInfo.length() - 1));
        }
        sb.append("}");

        ClientResource cr = new ClientResource(MAFUri.getUCThirdAuthBaseUrl(sourcePlat) + "users/${user_id}/third_users");
        cr.bindArgument("user_id", getCurrentUserId());
        cr.addField(sb.toString());
        try {
            cr.post();
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            Logger.w(TAG, "bindThirdPlatformToUc:" + e.getMessage());
            throw e;
        }
    }

    @Override
    public void setCurrentUser(long uid) throws AccountException {
        try {
            LoginResult loginResult = getUCManagerProxy().setCurrentUser(uid);
            convertLoginResultToCurUser(loginResult, null, null);
            UCDaoFactory.getInstance().withSynchronized(false);
            CurrentUser user = getCurrentUser();
            if (user != null) {
                user.getUserInfo(true);
            }
        } catch (ResourceException e) {
            Logger.w(TAG, "setCurrentUser:" + e.getMessage());
            throw new AccountException(e.getStatus(), e.getExtraErrorInfo());
        }
    }

    @Override
    public UCManagerProxy getUCManagerProxy() {
        if (mUCManagerProxy == null) {
            mUCManagerProxy = new UCManagerProxyImpl();
        }
        return mUCManagerProxy;
    }

    @Override
    public void setUCManagerProxy(UCManagerProxy proxy) {
        Logger.w(TAG, "设置UcManager方法代理类， 方法栈如下：");
        Logger.w(TAG, Log.getStackTraceString(new Throwable()));
        mUCManagerProxy = proxy;
    }

    @Override
    public SessionResult getSession(int type, String orgName) throws ResourceException {
        final String url = "${UCBaseUrl}session";
        ClientResource cr = new ClientResource(url);
        cr.addField("session_type", String.valueOf(type));
        cr.addField("device_id", DeviceInfoUtil.getUcDeviceId());
        if (!TextUtils.isEmpty(orgName)) {
            cr.addField("org_name", orgName);
        }
        cr.setRetryAttempts(1);
        try {
            SessionResult sessionResult = cr.post(SessionResult.class);
            return sessionResult;
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            throw e;
        }

    }

    @Override
    public String getIdentifyCodeUri(String sessionId) {
        final String url = "${UCBaseUrl}sessions/${session_id}/identify_code";
        ClientResource cr = new ClientResource(url);
        cr.bindArgument("session_id", sessionId);
        return cr.getURI();
    }

    @Override
    public void registerUserByEmail(@NonNull String email, @NonNull String password,
                                    String orgName, long nodeId, String session_id,
                                    final String session_key) throws ResourceException {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(orgName)) {
            params.put("org_name", orgName);
        }
        if (nodeId > 0) {
            params.put("node_id", String.valueOf(nodeId));
        }
        registerUserByEmail(email, password, params, session_id, session_key);
    }

    @Override
    @WorkerThread
    public void registerUserByEmail(@NonNull String email, @NonNull String password,
                                    Map<String, String> params,
                                    String session_id, final String session_key) throws ResourceException {
        final String url = "${UCBaseUrl}emails/actions/register?auto_login=true";
        ClientResource cr = new ClientResource(url);
        try {
            cr.addField("email", DesUtil.encrypt(session_key, email));
            String encryptedPwd = DesUtil.encrypt(session_key, getUCManagerProxy().encrypt(password));
            cr.addField("password", encryptedPwd);
            cr.addField("session_id", session_id);
            if (params != null && !params.isEmpty()) {
                cr.addField(params);
            }
            cr.addField("app_name", UCUtil.getApplicationName(AppContextUtils.getContext()));
            cr.addField("app_id", AppContextUtils.getContext().getPackageName());
            UCUtil.addUcColl(cr);
            LoginResult loginResult = cr.post(new LoginResult.LoginResultConverter());
            decryptLoginResult(loginResult, session_key);
            convertLoginResultToCurUser(loginResult, null, null);
        } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException
                | InvalidKeySpecException | NoSuchPaddingException e) {
            Logger.e(TAG, "registerUserByEmail:" + e.getMessage());
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            throw e;
        }
    }

    @Override
    public void resetPasswordByEmail(@NonNull String email, @NonNull String orgName, @NonNull String session_id,
                                     final String session_key) throws ResourceException {
        final String url = "${UCBaseUrl}emails/password/actions/reset";
        ClientResource cr = new ClientResource(url);
        try {
            cr.addField("email", DesUtil.encrypt(session_key, email));
            cr.addField("session_id", session_id);
            cr.addField("org_name", orgName);
            cr.put();
        } catch (InvalidKeyException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException
                | InvalidKeySpecException | NoSuchPaddingException e) {
            Logger.e(TAG, "registerUserByEmail:" + e.getMessage());
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            throw e;
        }
    }

    @Override
    public void copyToken() throws ResourceException {
        UcShareTokenDao tokenDao = new UcShareTokenDao();
        UCOCurrentUser user = tokenDao.get();
        if (user != null) {
            mCurrentUser = user;
            LoginResult result = copyTokenFormUc();
            if (result == null) {
                return;
            }
            MacToken token = new MacToken();
            token.setAccessToken(result.getAccessToken());
            token.setRefreshToken(result.getRefreshToken());
            token.setExpireAt(result.getExpireAt());
            token.setMacKey(result.getMacKey());
            token.setMacAlgorithm(result.getMacAlgorithm());
            token.setCurrentTime(result.getServerTime());
            mCurrentUser.setMacToken(token);
            saveUserToDB(mCurrentUser, true);
        }
    }

    @Override
    public boolean hadShareToken() {
        UcShareTokenDao tokenDao = new UcShareTokenDao();
        UCOCurrentUser user = tokenDao.get();
        return user != null;
    }

    /**
     * Asks the server for a copy of the current access token, signing the clone request with the
     * current MAC key. Main process only, and returns null without a user or token. The signature
     * parts are also sent in the body. JSON errors are logged and give null; server errors are
     * reported and rethrown.
     */
    protected LoginResult copyTokenFormUc() throws ResourceException {
        Logger.w(TAG, "copyTokenFormUC start");
        LoginResult result = null;
        if (!mIsMainProcess) {
            return result;
        }
        if (getCurrentUser() == null || getCurrentUser().getMacToken() == null) {
            return result;
        }
        final String url = "${UCBaseUrl}tokens/" + getCurrentUser().getMacToken().getAccessToken() + "/actions/clone";
        ClientResource cr = new ClientResource(url);
        UCUtil.addUcColl(cr);
        // The delegate only supplies host, URI and method for the signature; the request itself is
        // sent through cr.
        IRequestDelegate delegate = new RequestDelegateImpl(cr, 1);
        final String macContent = getMACContent(delegate, false);
        if (TextUtils.isEmpty(macContent)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(macContent);
            String signMac = jsonObject.getString("mac");
            String nonce = jsonObject.getString("nonce");
            cr.addField("mac", signMac);
            cr.addField("nonce", nonce);
            cr.addField("http_method", "POST");
            cr.addField("request_uri", delegate.getURI());
            cr.addField("host", delegate.getHost());
            result = cr.post(new LoginResult.LoginResultConverter());
            Logger.w(TAG, "copyTokenFormUC end");

        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(cr.getTraceId(), e);
            Logger.w(TAG, "copyTokenFormUC error:" + e.getMessage());
            throw e;
        } catch (JSONException e) {
            Logger.w(TAG, "copyTokenFormUC:" + e.getMessage());
        }
        return result;
    }

    /**
     * Clones the token described by a decrypted login token rather than the current session. The
     * supplied access token, nonce and mac go into its own Authorization header, in the format
     * getMACContent(delegate) produces, and the request is marked no-auth. The trace id is taken
     * before the post so a failure can be reported.
     */
    private LoginResult copyTokenFormUc(@NonNull String oldMacContent) throws ResourceException, JSONException {
        Logger.w(TAG, "copyTokenFormUC start");

        LoginResult result = null;
        String traceId = "";
        try {
            JSONObject jsonObject = new JSONObject(oldMacContent);
            String signMac = jsonObject.getString("mac");
            String nonce = jsonObject.getString("nonce");
            String accessToken = jsonObject.getString("access_token");
            final String url = "${UCBaseUrl}tokens/" + accessToken + "/actions/clone";
            ClientResource cr = new ClientResource(url);
            traceId = cr.getTraceId();
            UCUtil.addUcColl(cr);
            cr.setOptions(UCUtil.getNoAuthOption());
            cr.addHeader("Authorization", " MAC id=\"" + accessToken + "\",nonce=\"" + nonce + "\",mac=\"" + signMac + "\"");
            IRequestDelegate delegate = new RequestDelegateImpl(cr, 1);
            cr.addField("mac", signMac);
            cr.addField("nonce", nonce);
            cr.addField("http_method", "POST");
            cr.addField("request_uri", delegate.getURI());
            cr.addField("host", delegate.getHost());
            result = cr.post(new LoginResult.LoginResultConverter());
            Logger.w(TAG, "copyTokenFormUC end");
            return result;
        } catch (ResourceException e) {
            UcExceptionReporterHelper.reportException(traceId, e);
            Logger.w(TAG, "copyTokenFormUC error:" + e.getMessage());
            throw e;
        } catch (JSONException e) {
            Logger.w(TAG, "copyTokenFormUC:" + e.getMessage());
            throw e;
        }
    }

    /**
     * Decrypts the login token into the JSON with access_token, mac and nonce that copyTokenFormUc
     * parses; decryption and JSON errors propagate.
     */
    protected LoginResult tokenLogin(@NonNull String loginToken) throws ResourceException, JSONException, NoSuchPaddingException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidKeySpecException {
        String oldMacContent = DesUtil.decrypt(loginToken);
        return copyTokenFormUc(oldMacContent);
    }

    @Override
    public void setSearchUserSortWeight(UserSortWeight weight) {
        Logger.i(TAG, "设置搜索用户的排序策略");
        if (weight == null) {
            Logger.i(TAG, "搜索用户的排序策略为空");
        } else {
            Logger.i(TAG, "搜索用户的排序策略：" + weight.getClass().getName());
        }
        mSearchUserSortWeight = weight;
    }

    @Override
    public UserSortWeight getSearchUserSortWeight() {
        return mSearchUserSortWeight;
    }

    @Override
    public void smsLogin(String phone, String mobileCode, String orgName, final LoginCallback callback) {
        if (phone == null || mobileCode == null) {
            throw new IllegalArgumentException("input argument is wrong");
        }
        new AsyncTask<Void, Integer, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    LoginResult result = getUCManagerProxy().smsLogin(phone, mobileCode, orgName);
                    convertLoginResultToCurUser(result, null, null);
                } catch (ResourceException e) {
                    Logger.w(TAG, "smsLogin:" + e.getMessage());
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if (o == null) {
                    if (callback != null) {
                        callback.onSuccess(mCurrentUser);
                    }
                } else if (o instanceof  ResourceException) {
                    if (callback != null) {
                        callback.onFailed(toAccountException((ResourceException) o));
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(new AccountException(new com.nd.smartcan.core.restful.Status(-1), null));
                    }
                }
            }
        }.executeOnExecutor(ExecutorsHelper.instance().getNetworkExecutor());
    }

    @Override
    public void tokenLogin(@NonNull final String loginToken, @NonNull final LoginCallback callback) {
        ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final LoginResult result = tokenLogin(loginToken);
                    convertLoginResultToCurUser(result, null, null);
                    callback.onSuccess(mCurrentUser);
                } catch (ResourceException e) {
                    Logger.w(TAG, "tokenLogin:" + e.getMessage());
                    callback.onFailed(toAccountException(e));
                } catch (Exception e) {
                    callback.onFailed(new AccountException(new Status(-1), null));
                }
            }
        });
    }

    /**
     * Builds the password-login JSON and runs it through the configured Login, then decrypts and
     * installs the result. With a session key, name and password are DES-encrypted first and the
     * response is decrypted with the same key. Non-network failures are reported and rethrown as
     * status -1.
     */
    private void loginWithEncrypt(String userName, String pwd, String sOrgName, String session_id, String session_key, String identifyCode, String tId, LoginOptions options) throws ResourceException {
        try {
            if (!TextUtils.isEmpty(session_key)) {
                userName = DesUtil.encrypt(session_key, userName);
                pwd = DesUtil.encrypt(session_key, pwd);
            }
            // The body is assembled piece by piece; optional fields are appended only when
            // non-empty, and the closing brace is added last.
            String body = String.format("{\"login_name\":%s,\"password\":%s", JSONObject.quote(userName), JSONObject.quote(pwd));
            if (!TextUtils.isEmpty(sOrgName)) {
                body += String.format(",\"org_name\":%s", JSONObject.quote(sOrgName));
            }
            if (!TextUtils.isEmpty(session_id)) {
                body += String.format(",\"session_id\":%s", JSONObject.quote(session_id));
            }
            if (!TextUtils.isEmpty(identifyCode)) {
                body += String.format(",\"identify_code\":%s", JSONObject.quote(identifyCode));
            }
            if (!TextUtils.isEmpty(tId)) {
                body += String.format(",\"tid\":%s", JSONObject.quote(tId));
            }
            body += String.format(",\"imei\":\"%s\"", DeviceInfoUtil.getUniqueIdentification(AppContextUtils.getContext()));
            body += String.format(",\"device_type\":\"android\"");
            body += String.format(",\"device_desc\":\"%s\"", Build.MODEL);
            body += "}";
            // setLogin can swap the transport; without one a fresh LoginImpl is used.
            LoginResult loginResult = (mLogin != null ? mLogin : new LoginImpl()).login(body, options);
            decryptLoginResult(loginResult, session_key);
            convertLoginResultToCurUser(loginResult, null, null);
        } catch (ResourceException e) {
            Logger.w(TAG, "login:" + e.getMessage());
            throw e;
        } catch (Exception e) {
            Logger.w(TAG, "login:" + e.getMessage());
            UcExceptionReporterHelper.reportErrorException("", TAG, e);
            throw new ResourceException(new Status(-1));
        }
    }

    @Override
    public void login(String userName, String pwd, String sOrgName, String session_id, String session_key, String identifyCode, String tId, LoginOptions options) throws ResourceException {
        loginWithEncrypt(userName, getUCManagerProxy().encrypt(pwd), sOrgName, session_id, session_key, identifyCode, tId, options);
    }

    @Override
    public void setLogin(String name, Login login) {
        LogHandler.d(TAG, name + " 设置登录实现");
        if (TextUtils.isEmpty(name)) {
            LogHandler.e(TAG, "注册名不可为空，设置失败");
        } else {
            mLogin = login;
        }
    }

    @Override
    public User getUserById(long userId, String extraRealm, boolean isNetwork) throws DaoException {
        ReentrantLock lock = UCUserCacheManager.getInstance().getLockForUser(userId);
        lock.lock();
        User user = null;
        try {
            //网络获取时直接从网络读取并更新内存缓存，否则优先使用内存中未过期的缓存
            if (isNetwork) {
                //网络获取
                user = UCDaoFactory.getInstance().newUserDao().get(userId, "uc.sdp.nd", true);
                UCUserCacheManager.getInstance().updateUserInfo(user);
            } else {//非网络获取时使用内存中未过期的缓存
                user = UCUserCacheManager.getInstance().userInfoFromMemoryNotExpiredWithUid(userId);
                if (user == null) {//不能是网络read,因为我们可以设置仅仅读取本地缓存
                    user = UCDaoFactory.getInstance().newUserDao().get(userId, "uc.sdp.nd", false);
                    UCUserCacheManager.getInstance().updateUserInfo(user);
                }
            }

            if (user != null) {
                if (!TextUtils.isEmpty(extraRealm) && !RealmUtil.equalsDefaultRealm(extraRealm)) {
                    try {
                        User userThisRealm = UCDaoFactory.getInstance().newUserDao().get(userId, extraRealm, isNetwork);
                        // A realm user without extra info ends the lookup early with the base
                        // user; the finally block still releases the lock.
                        if (userThisRealm != null && userThisRealm.getRealmExInfo() == null) {
                            return user;
                        } else {
                            if (userThisRealm != null) {
                                // Merges that realm's extra entries into the base user's map, so
                                // the returned user carries both.
                                user.getRealmExInfo().putAll(userThisRealm.getRealmExInfo());
                            }
                        }
                    } catch (DaoException e) {
                        //理论上不会抛异常，如果异常只是少获取了其他领域的extra
                        Log.w(TAG, "get userRealm:" + e.getMessage());
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return user;
    }

}
