/*
 * Keeps the signed-in user for a MAC-token authentication scheme and connects it to the HTTP
 * framework's security hooks. A lazily created singleton works in one of two ways. In the main
 * process it loads the user from local storage. In any other process it binds to a service and
 * pulls the user from there. Before each request, the send hook adds an Authorization header built
 * from an HMAC-SHA256 signature over the nonce, method, URI, host and, optionally, sdp- header
 * values. After a failed request, the error handler turns server error codes into a token refresh,
 * a server-time update, a plain retry, or clearing the user. Token writes are serialized by
 * tokenLock in the main process and handed to the service elsewhere.
 */
package com.nd.uc.authentication;

import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.ErrorHandler;
import com.nd.smartcan.core.security.ICalculateMACContent;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.core.security.IFinalBeforeSendHandler;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.datalayer.interfaces.IMember;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.uc.authentication.account.CurrentUserDao2;
import com.nd.uc.authentication.account.CurrentUserDaoLocalImpl2;
import com.nd.uc.authentication.model.LoginResult;
import com.nd.uc.authentication.model.MacToken;
import com.nd.uc.authentication.model.ServerTimeHolder;
import com.nd.uc.authentication.service.UcCallback;
import com.nd.uc.authentication.service.UcServiceClient2;
import com.nd.uc.authentication.util.UCUtil2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一认证管理类
 * <p/>
 * 负责管理当前用户。
 */
public final class UcAuthenticationManager {
    /**
     * Null means nobody is logged in. The IMember view, both request hooks and the refresh paths
     * all read this field directly.
     */
    protected CurrentUser currentUser;//当前登录的用户信息
    /**
     * Used only when mainProcess is true: saveUser, deleteUser and loadUserFromStorage each check
     * that flag first.
     */
    private CurrentUserDao2 storage = new CurrentUserDaoLocalImpl2();//用户信息持久化
    /**
     * Fixed in the constructor. It picks between the local storage and lock path and the path that
     * delegates to the service.
     */
    private boolean mainProcess = true;//是否是主进程，用户级别的信息只存储在主进程中
    /**
     * Held while a token refresh or server-time update runs. A caller that loses tryLock blocks on
     * lock() and releases it right away. It therefore waits for the running update to finish
     * instead of starting a second one.
     */
    private final ReentrantLock tokenLock = new ReentrantLock();
    /**
     * Assigned only in non-main processes, when the constructor binds to the service.
     */
    private UcServiceClient2.UcServiceBinding service;
    /**
     * Called by onInvalidToken after the user has been cleared. While it is null, nothing is
     * notified.
     */
    private SimpleCallback invalidTokenListener = null;
    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile UcAuthenticationManager instance = null;


    private UcAuthenticationManager() {
        // Binds the base URL only when none is bound yet, so a value the app configured earlier
        // wins. Every ${UCBaseUrlV10} URL below resolves through this argument.
        if (GlobalHttpConfig.getArgument("UCBaseUrlV10") == null) {
            GlobalHttpConfig.bindArgument("UCBaseUrlV10", UcUri.getUcServerUrl() + "v1.0/");
        }
        // The process check must run before the user is loaded or the service is bound, because
        // those two steps are alternatives.
        mainProcess = UCUtil2.isMainProcess();
        Logger.w("UCAuthenticationManager", "进程名：" + UCUtil2.getProcessName() + ",主进程：" + mainProcess);
        if (mainProcess) {
            loadUserFromStorage();
        } else {
            service = UcServiceClient2.bind(AppContextUtils.getContext());
        }
        // Exposes the current user to the data layer. These callbacks read currentUser at call
        // time, so they follow later logins and logouts.
        MemberWrapper.instance().setImplement(new IMember() {
            /**
             * 判断用户是否登录
             */
            @Override
            public boolean isLogin() {
                // Reports true whenever a user object is present. No token or expiry check is made
                // here.
                return currentUser != null;
            }

            /**
             * 获取用户id
             */
            @Override
            public String memberSeq() {
                // Returns "0" when no user is logged in.
                return String.valueOf(currentUser != null ? currentUser.getUserId() : 0L);
            }

            /**
             * 获取用户id
             */
            @Override
            public String getId() {
                return memberSeq();
            }
        });
        // Runs last. Field initializers run before the constructor body, so the three handler
        // fields are already non-null at this point.
        initSecurityDelegate();
    }
    /*
     * 从HeaderList中获取UserAgent
     * @param headerList header列表
     * @return 取到的UserAgent或空串
     */
    private String getUserAgent(List<Header> headerList) {
        String userAgent = "";
        if (headerList != null) {
            for (Header header : headerList) {
                if (StringUtils.equalsIgnoreCase(header.getName(), "User-Agent")) {
                    userAgent = header.getValue();
                }
            }
        }
        return userAgent;
    }

    /**
     * Double-checked locking: only the first call takes the class lock and pays for construction,
     * which may read storage or bind a service.
     */
    public static UcAuthenticationManager getInstance() {
        if (instance == null) {
            synchronized (UcAuthenticationManager.class) {
                if (instance == null) {
                    instance = new UcAuthenticationManager();
                }
            }
        }
        return instance;

    }

    /**
     * 直接设置LoginResult
     */
    protected void setLoginResult(LoginResult loginResult) {
        if (loginResult != null) {
            if (currentUser == null) {
                currentUser = new CurrentUser();
                currentUser.setUserId(StringUtils.toLong(loginResult.getUserId()));
            }
            applyLoginResult(loginResult, currentUser);
            saveUser(currentUser, true);
        }
    }

    /**
     * 将loginResult属性更新到CurrentUser实例中
     */
    private void applyLoginResult(LoginResult loginResult, CurrentUser currentUser) {
        if (loginResult != null && currentUser != null) {
            if (!TextUtils.isEmpty(loginResult.getUserId())) {
                currentUser.setUserId(StringUtils.toLong(loginResult.getUserId()));
            }
            MacToken token = new MacToken();
            token.setAccessToken(loginResult.getAccessToken());
            token.setRefreshToken(loginResult.getRefreshToken());
            token.setExpireAt(loginResult.getExpireAt());
            token.setMacKey(loginResult.getMacKey());
            token.setMacAlgorithm(loginResult.getMacAlgorithm());
            token.setCurrentTime(loginResult.getServerTime());
            currentUser.setMacToken(token);
            currentUser.setLoginTime(SystemClock.elapsedRealtime());
            if (!TextUtils.isEmpty(loginResult.getPassportId())) {
                currentUser.setPassportId(StringUtils.toLong(loginResult.getPassportId()));
            }
            //多账户体系
            if (!TextUtils.isEmpty(loginResult.getUserItems())) {
                // The associate list is cleared only when the result carries items. Entries that
                // fail to parse are logged and skipped, so "12,ab,34" yields [12, 34].
                String[] groups = TextUtils.split(loginResult.getUserItems(), ",");
                currentUser.getAssociateUsers().clear();
                for (String item : groups) {
                    try {
                        long item_uid = Long.parseLong(item);
                        currentUser.getAssociateUsers().add(item_uid);
                    } catch (NumberFormatException e) {
                        Logger.w("UCAuthenticationManager", e.getMessage());
                    }
                }
            }
        }

    }

    /**
     * 初始化smartcan SecurityDelegate相关属性
     */
    private void initSecurityDelegate() {
        // smartcan框架进行HTTP访问时,使用此函数获取认证信息
        SecurityDelegate.getInstance().setCalculateMACContent(macContentProvider);
        // smartcan框架进行HTTP访问前,调用此函数在HeaderList中添加认证信息
        SecurityDelegate.getInstance().setFinalBeforeSendHandler(beforeSendHandler);
        // smartcan框架进行HTTP访问后
        //  1.token过期时,使用此函数更新token,并返回Retry码,让框架进行重试
        //  2.非token过期,使用此函数检查服务端返回的错误码
        SecurityDelegate.getInstance().addErrorHandler(errorHandler);
        LogHandler.i("UCAuthenticationManager", "initSecurityDelegate success === ");
    }


    /**
     * 删除当前登录用户信息
     */
    private void clearUser() {
        if (currentUser != null) {
            deleteUser(currentUser.getUserId());
        }
        currentUser = null;
    }

    /**
     * Counts UC/AUTH_UNAVAILABLE_TOKEN retries. It is reset to zero only once it passes 50 and the
     * token is declared invalid.
     */
    private int tokenRetryCount = 0;
    /**
     * Smartcan框架中ErrorHandler的代理类
     * 1.当访问UC服务时,检查出现错误码为UC/AUTH_TOKEN_EXPIRED时,刷新accessToken,
     * 回写Retry码,让框架进行重试
     * 2.当访问UC服务时,检查出现错误码为UC/AUTH_INVALID_TIMESTAMP（服务端时间可能发生改变）时,更新服务器时间,
     * 回写Retry码,让框架进行重试
     * 3.当访问UC服务时,检查出现错误码为UC/AUTH_INVALID_TOKEN时,直接调用onInvalidToken方法，清除Token和用户信息
     */
    private ErrorHandler errorHandler = new ErrorHandler() {
        /*
         * 此方法在Smartcan框架进行访问后被调用
         * @param strategy 框架当前访问信息
         * @param ex   框架读取到的服务端返回错误信息
         * @return 1 让框架重试，0 不处理
         */
        @Override
        public int handle(IRequestDelegate strategy, ResourceException ex) {
            // An error without an extra code is not handled here. Returning 0 leaves the
            // framework's retry decision untouched.
            ExtraErrorInfo info = ex.getExtraErrorInfo();
            if (info == null || TextUtils.isEmpty(info.getCode())) {
                return 0;
            }
            // With no user there is no token to refresh or re-time, so nothing can be recovered.
            if (currentUser == null) {
                return 0;
            }
            if (info.getCode().equals("UC/AUTH_TOKEN_EXPIRED")
                    ) {
                // If the request that failed was the refresh call itself, refreshing again would
                // loop, so the token is declared invalid instead.
                if (strategy.getURI().contains("/actions/refresh?persist=1")) {
                    onInvalidToken();
                    return 0;
                } else {
                    try {
                        // Returns 1 whenever refreshAccessToken does not throw. That includes the
                        // case where another thread held the lock and did the refresh.
                        refreshAccessToken();
                        return 1;
                    } catch (ResourceException e) {
                        Logger.w("UCAuthenticationManager", "ErrorHandler.handle:" + e.getMessage());
                        return 0;
                    }
                }
            }
            if (info.getCode().equals("UC/AUTH_INVALID_TIMESTAMP")) {
                try {
                    // Re-syncs the nonce clock with the server so the retried request carries a
                    // valid timestamp.
                    updateServerTime();
                    return 1;
                } catch (ResourceException e) {
                    Logger.w("UCAuthenticationManager", "ErrorHandler.handle:" + e.getMessage());
                    return 0;
                }
            }
            // Clears the user and notifies the listener; a retry cannot succeed without new
            // credentials.
            if (info.getCode().equals("UC/AUTH_INVALID_TOKEN")) {
                onInvalidToken();
                return 0;
            }
            if (info.getCode().equals("UC/AUTH_UNAVAILABLE_TOKEN")) {
                // Counts 0 through 50 all pass the check, so 51 retries are allowed. When the
                // count reaches 51, the next such response invalidates the token and resets the
                // count.
                if (tokenRetryCount <= 50) {
                    tokenRetryCount++;
                    Logger.w("UCAuthenticationManager", "AUTH_UNAVAILABLE_TOKEN次数：" + tokenRetryCount);
                    return 1;
                } else {
                    Logger.w("UCAuthenticationManager", "AUTH_UNAVAILABLE_TOKEN次数：" + tokenRetryCount + "，超过50,通知Token失效");
                    tokenRetryCount = 0;
                    onInvalidToken();
                    return 0;
                }
            }
            return 0;
        }
    };

    /**
     * Smartcan框架中BeforeSendHandler的代理方法
     * 当进行统一平台的HTTP操作前,框架会调用
     * setAuthorizationHeader方法
     * setUserAgentHeader方法,
     * userAgent规则为原userAgent + 当前登录用户的Base64UserId
     * 当authHeaderSwitch开启时，增加auth-header-switch: true的header
     */
    private IFinalBeforeSendHandler beforeSendHandler = new IFinalBeforeSendHandler() {
        @Override
        public void handle(IExtendedRequestDelegate requestStrategy) throws ResourceException {
            // Without a user, no Authorization or User-Agent change is made, but SDP-MIGRATED
            // below is still set.
            if (UcAuthenticationManager.this.currentUser != null) {
                // The user is read into a local variable once, so the id used for User-Agent does
                // not change if another thread clears the field.
                CurrentUser currentUser = UcAuthenticationManager.this.currentUser;
                // The value comes from buildAuthorizationHeader and is null when the user has no
                // MacToken.
                requestStrategy.setRequestHead("Authorization", buildAuthorizationHeader(requestStrategy));
                // The user id is Base64 encoded with NO_WRAP so the header value has no line
                // break. For example, id 123 becomes "MTIz", which is appended to any existing
                // agent.
                requestStrategy.setRequestHead("User-Agent", ClientResourceUtils
                        .appendUserAgent(getUserAgent(requestStrategy.getHeaders()),
                                Base64.encodeToString(String.valueOf(currentUser.getUserId()).getBytes(), Base64.NO_WRAP)));
                // Reads the same flag that makes buildMacHeaderJson sign sdp- header values, so
                // this header is sent when those values are part of the MAC.
                if (TokenManager.getInstance().authHeaderSwitch) {
                    requestStrategy.setRequestHead("auth-header-switch", "true");
                }
            }
            // Added to every request that passes through this hook, whether or not a user is
            // logged in.
            requestStrategy.setRequestHead("SDP-MIGRATED", "true");

        }
    };

    /**
     * Smartcan框架中CalculateMACContent的代理方法
     * 当进行统一平台的HTTP操作时,框架会调用
     * getMACContent方法
     * 计算所用内容分别是当前进行HTTP请求的Host
     * 当前进行HTTP请求的URI
     * 当前进行HTTP请求的Method
     *
     */
    private ICalculateMACContent macContentProvider = new ICalculateMACContent() {

        /*
         * 计算MAC内容
         * @param strategy 框架当前访问信息
         */
        @Override
        public String getMACContent(IRequestDelegate strategy, boolean second) {
            // Passes null headers, so sdp- values are never signed on this path even when the
            // switch is on. The second flag is not used.
            return buildMacHeaderJson(strategy.getHost(), strategy.getURI(), UCUtil2.httpMethodName(strategy.getMethod()),
                    null);
        }
    };

    /**
     * 根据refresh_token刷新access_token
     */
    public void refreshAccessToken() throws ResourceException {
        // In the main process, this requires a user with a non-empty refresh token; otherwise it
        // returns without a request. A failed POST throws ResourceException after the finally
        // block releases the lock, leaving the old token in place.
        Logger.w("UCAuthenticationManager", "刷新accessToken start");

        if (mainProcess) {
            if (getCurrentUser() != null && getCurrentUser().getMacToken() != null
                    && !TextUtils.isEmpty(getCurrentUser().getMacToken().getRefreshToken())) {
                if (tokenLock.tryLock()) {
                    Logger.w("UCAuthenticationManager", "Token写锁定");
                    try {
                        String refresh_token = getCurrentUser().getMacToken().getRefreshToken();
                        // The refresh token goes in the path. The "/actions/refresh?persist=1"
                        // suffix is what errorHandler matches to avoid refreshing recursively.
                        String url = "${UCBaseUrlV10}tokens/" + refresh_token + "/actions/refresh?persist=1";
                        ClientResource restApi = new ClientResource(url);
                        // Turning off the send hook keeps an Authorization header signed with the
                        // expired token off this call.
                        restApi.setUseBeforeSend(false);
                        restApi.addHeader("uc-coll", UCUtil2.getUserAgent(AppContextUtils.getContext()));
                        LoginResult loginResult = restApi.post(null, new LoginResult.LoginResultConverter());
                        MacToken token = new MacToken();
                        token.setAccessToken(loginResult.getAccessToken());
                        token.setRefreshToken(loginResult.getRefreshToken());
                        token.setExpireAt(loginResult.getExpireAt());
                        token.setMacKey(loginResult.getMacKey());
                        token.setMacAlgorithm(loginResult.getMacAlgorithm());
                        token.setCurrentTime(loginResult.getServerTime());
                        // Writes to the field, not to a local copy. Resetting loginTime restarts
                        // the nonce clock from the new server time.
                        currentUser.setMacToken(token);
                        currentUser.setLoginTime(SystemClock.elapsedRealtime());
                        //将刷新后的Token保存
                        saveUser(currentUser, true);
                        //删除原先的refresh_token
                        deleteRefreshToken(refresh_token);
                        Logger.w("UCAuthenticationManager", "刷新accessToken end");

                    } finally {
                        Logger.w("UCAuthenticationManager", "Token写解锁");
                        tokenLock.unlock();
                    }
                } else {
                    Logger.w("UCAuthenticationManager", "token正在刷新中，忽略本次调用");
                    // Waits until the thread holding the lock has finished its refresh, then
                    // returns without refreshing again.
                    tokenLock.lock();
                    tokenLock.unlock();
                }
            }
        } else {
            Logger.w("UCAuthenticationManager", "非主进程通过服务刷新accessToken ");

            // The service callback counts the latch down on success or failure. The wait is capped
            // at 10 seconds, and the method returns normally whichever way it ends.
            final CountDownLatch latch = new CountDownLatch(1);
            UcServiceClient2.refreshToken(new UcCallback.UcTokenCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    latch.countDown();
                }

                @Override
                public void onFailure() throws RemoteException {
                    latch.countDown();
                }
            });
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.w("UCAuthenticationManager", "UcServiceClient.refreshToken： " + e.getMessage());
            }
            Logger.d("UCAuthenticationManager", "非主进程通过服务刷新accessToken 结束 ");
        }
        Logger.w("UCAuthenticationManager", "刷新accessToken end");

    }

    /**
     * 删除refresh_token
     */
    private void deleteRefreshToken(String refresh_token) {
        // The refresh token is filled into the ${refresh_token} placeholder by bindArgument. Only
        // one attempt is made, and errors are logged and swallowed.
        ClientResource restApi = new ClientResource("${UCBaseUrlV10}refresh_tokens/${refresh_token}");
        restApi.setUseBeforeSend(false);
        try {
            restApi.setRetryAttempts(1);
            restApi.bindArgument("refresh_token", refresh_token);
            restApi.delete();
        } catch (ResourceException e) {
            Logger.w("UCAuthenticationManager", "删除RefreshToken失败，不影响使用" + e.getMessage());
        }
    }

    /**
     * 返回用户实例，如果用户没有登录，则返回null
     *
     * @return 用户实例
     */
    public CurrentUser getCurrentUser() {
        // In a non-main process, each call first asks the service for the user, which may replace
        // the object held here.
        syncUserFromService();
        return currentUser;
    }

    /**
     * 根据MacToken,HTTP请求头信息，生成MAC摘要信息
     */
    protected String computeMac(String host, String uri, String httpMethod, String nonce, String macKey, String[] sdpHeaders) {
        // The signed text is the nonce, method, URI and host, each followed by a newline, then the
        // sdp- values. For example, nonce "1000:abcdefgh", GET, "/u" and host "h" give
        // "1000:abcdefgh\nGET\n/u\nh\n".
        StringBuilder b = new StringBuilder();
        b.append(nonce);
        b.append('\n');
        b.append(httpMethod);
        b.append('\n');
        b.append(uri);
        b.append('\n');
        b.append(host);
        b.append('\n');

        if (sdpHeaders != null && sdpHeaders.length >= 1) {
            // Sorts the caller's array in place, by value text. This replaces the name order
            // produced by getSdpHeaderValues.
            Arrays.sort(sdpHeaders);
            for (String sdpHeader : sdpHeaders) {
                b.append(sdpHeader);
                b.append('\n');
            }
        }

        // Yields an empty string when signing fails, and that empty string is then sent as the
        // mac.
        String mac = signHmacSha256(b.toString(), macKey);
        return mac;
    }

    /**
     * 获取Mac报文信息
     */
    String buildMacHeaderJson(String host, String url, String httpMethod, List<Header> headerList) {
        // Returns null without a user or token. Otherwise it returns JSON with access_token, mac
        // and nonce, with the values inserted exactly as they are.
        CurrentUser currentUserLast = getCurrentUser();
        if (currentUserLast != null && currentUserLast.getMacToken() != null) {
            String accessToken = currentUserLast.getMacToken().getAccessToken();
            String macKey = currentUserLast.getMacToken().getMacKey();
            // elapsedRealtime is monotonic, so changing the device clock does not shift the nonce
            // time.
            long elapsedRealtime = SystemClock.elapsedRealtime() - currentUserLast.getLoginTime();
            // Estimated server time plus eight random characters. With a server time of 1000000 ms
            // stored at login, a loginTime of 5000 and a current elapsedRealtime of 8000, the
            // nonce starts with "1003000:".
            String nonce = (currentUserLast.getMacToken().getCurrentTime().getTime() + elapsedRealtime) + ":" + UCUtil2.randomString(8);
            String[] sdpHeaders = null;
            if (TokenManager.getInstance().authHeaderSwitch) {
                sdpHeaders = getSdpHeaderValues(headerList);
            }
            String mac = computeMac(host, url, httpMethod, nonce, macKey, sdpHeaders);
            String json = "{\"access_token\":\"%s\",\"mac\":\"%s\",\"nonce\":\"%s\"}";
            return String.format(json, accessToken, mac, nonce);
        }
        return null;
    }

    /**
     * 如果应用是多个进程，非主进程没有数据持久化服务，只能从主进程中获取实例
     */
    private void syncUserFromService() {
        // Does nothing in the main process. Elsewhere it adopts the service's user when none is
        // held locally, or when both tokens' server times differ, which happens after any refresh
        // or time update. A null from the service leaves the local user in place.
        if (!mainProcess) {
            CurrentUser realUser = UcServiceClient2.getCurrentUser();
            if (realUser != null) {
                if (currentUser == null) {
                    currentUser = realUser;
                } else {
                    //如果有刷新
                    if (realUser.getMacToken() != null && currentUser.getMacToken() != null
                            && realUser.getMacToken().getCurrentTime().getTime() != currentUser
                            .getMacToken().getCurrentTime().getTime()) {
                        currentUser = realUser;
                    }
                }
            }
        }
    }

    /**
     * 更新服务器时间
     */
    void updateServerTime() throws ResourceException {
        // The main process fetches the server time without the send hook, then stores it with a
        // fresh loginTime and saves. Concurrent callers wait on tokenLock the same way
        // refreshAccessToken does.
        Logger.w("UCAuthenticationManager", "更新服务器时间 start");

        if (mainProcess) {
            if (currentUser != null) {
                // The user is captured before locking, so the update applies to the object that
                // was current when the call began.
                CurrentUser currentUser = this.currentUser;
                if (tokenLock.tryLock()) {
                    Logger.w("UCAuthenticationManager", "Token写锁定");
                    try {
                        ClientResource clientResource = new ClientResource("${UCBaseUrlV10}server/time");
                        clientResource.setUseBeforeSend(false);
                        Date currentTime = clientResource.get(new ServerTimeHolder.ServerTimeConverter());
                        //更新服务器时间
                        if (currentUser.getMacToken() != null) {
                            currentUser.getMacToken().setCurrentTime(currentTime);
                            currentUser.setLoginTime(SystemClock.elapsedRealtime());
                            saveUser(currentUser, true);
                        }
                    } finally {
                        Logger.w("UCAuthenticationManager", "Token写解锁");
                        tokenLock.unlock();

                    }
                } else {
                    Logger.w("UCAuthenticationManager", "更新服务器时间中，忽略本次调用");
                    tokenLock.lock();
                    tokenLock.unlock();
                }
            }
        } else {
            Logger.w("UCAuthenticationManager", "非主进程通过服务更新服务器时间");
            final CountDownLatch latch = new CountDownLatch(1);
            // Other processes call refreshTokenInBackground on the service and wait up to 10
            // seconds, with the same latch pattern as refreshAccessToken.
            UcServiceClient2.refreshTokenInBackground(new UcCallback.UcTokenCallbackStub() {
                @Override
                public void onSuccess() throws RemoteException {
                    latch.countDown();
                }

                @Override
                public void onFailure() throws RemoteException {
                    latch.countDown();
                }
            });
            try {
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.w("UCAuthenticationManager", "UcServiceClient.updateServerTime： " + e.getMessage());
            }
            Logger.d("UCAuthenticationManager", "非主进程通过服务更新服务器时间 结束 ");
        }
        Logger.w("UCAuthenticationManager", "更新服务器时间 end");
    }

    /**
     * 根据URL，HTTP METHOD,计算MAC的授权信息头。
     */
    private String buildAuthorizationHeader(IExtendedRequestDelegate delegate) {

        // Round-trips through the JSON from buildMacHeaderJson to pick out the three fields. The
        // result has the form ` MAC id="t",nonce="n",mac="m"`, including the leading space. It is
        // null for a null delegate, no token, or bad JSON.
        if (delegate != null) {
            String json = buildMacHeaderJson(delegate.getHost(), delegate.getURI(),
                    UCUtil2.httpMethodName(delegate.getMethod()), delegate.getHeaders());

            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String accessToken = jsonObject.getString("access_token");
                    String mac = jsonObject.getString("mac");
                    String nonce = jsonObject.getString("nonce");
                    return " MAC id=\"" + accessToken + "\"," + "nonce=\"" + nonce + "\"," + "mac=\"" + mac
                            + "\"";
                } catch (JSONException e) {
                    Logger.w("UCAuthenticationManager", "getMACContent:" + e.getMessage());
                }
            }
        }

        return null;
    }

    @NonNull
    private static String[] getSdpHeaderValues(List<Header> headerList) {
        List<String> result = new ArrayList<>();
        List<Header> sdpHeaderList = new ArrayList<Header>();
        if (headerList == null || headerList.isEmpty()) {
            return result.toArray(new String[0]);
        }
        for (Header header : headerList) {
            // The lowercased name must be "sdp-", then a letter, then up to 15 letters, digits,
            // underscores or hyphens. So "SDP-App-Id" matches, while "sdp-1x" does not.
            if (matchesPattern(header.getName().toLowerCase(), "^sdp-[a-zA-Z][a-zA-Z0-9_-]{0,15}$")) {
                sdpHeaderList.add(header);
            }
        }
        if (sdpHeaderList.isEmpty()) {
            return result.toArray(new String[0]);
        }
        //sort
        Collections.sort(sdpHeaderList,
                new Comparator<Header>() {
                    @Override
                    public int compare(Header o1, Header o2) {
                        // Lowercasing one side before compareToIgnoreCase has no further effect;
                        // names are compared without regard to case.
                        return o1.getName().toLowerCase().compareToIgnoreCase(o2.getName());
                    }
                });
        for (Header header : sdpHeaderList) {
            result.add(header.getValue());
        }
        return result.toArray(new String[0]);
    }

    private static boolean matchesPattern(String input, String pattern) {
        // The pattern is compiled on every call, and matches() must cover the whole input.
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * 清空用户信息，调用invalidTokenListener的回调
     */
    private void onInvalidToken() {
        // The user is cleared first, so the listener already sees isLogin false. A listener
        // exception is logged and not passed on, and the call's duration is logged.
        clearUser();
        if (invalidTokenListener != null) {
            Logger.d("UCAuthenticationManager", "onInvalidToken start");

            long startTime = System.currentTimeMillis();
            try {
                invalidTokenListener.onComplete();
            } catch (Exception e) {
                Logger.e("UCAuthenticationManager", "onInvalidToken error" + e.getMessage());
            }
            long endTime = System.currentTimeMillis();
            Logger.d("UCAuthenticationManager", "onInvalidToken end, time=" + (endTime - startTime) + "ms");
        }
    }

    /**
     * 以hmacKey为密钥, 根据处理过的目标串, 根据HmacSHA256算法生成摘要
     *
     * @param target  经过处理的待签名串
     * @param hmacKey 用于计算摘要的密钥
     * @return 摘要计算结果, Base64编码字符串
     */
    private static String signHmacSha256(String target, String hmacKey) {
        try {
            // Key and text are encoded with the platform default charset. Any exception, including
            // a null key, results in an empty string.
            SecretKey secretKey = new SecretKeySpec(hmacKey.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            byte[] digest = mac.doFinal(target.getBytes());
            // A 32-byte digest encodes to 44 characters, which fits on one DEFAULT line. trim then
            // removes the trailing newline that DEFAULT appends.
            return Base64.encodeToString(digest, Base64.DEFAULT).trim();
        } catch (final Exception e) {
            Logger.w("UCAuthenticationManager", e.getMessage());
            return "";
        }
    }

    /**
     * 使用storage保存用户信息
     */
    private void saveUser(CurrentUser user, boolean updateAtTime) {
        // A null user is ignored, and only the main process writes to storage. The updateAtTime
        // flag plays no part in the body.
        if (user == null) {
            return;
        }
        if (mainProcess) {
            storage.saveCurrentUser(user);
        }
    }

    /**
     * 持久层删除用户信息
     */
    private void deleteUser(long uid) {
        // Non-main processes skip the delete; their user record lives in the main process.
        if (mainProcess) {
            storage.deleteUser(uid);
        }
    }

    /**
     * 从持久存储设备装入上一个登录用户的信息，如果用户尚未登录，则为null
     */
    private void loadUserFromStorage() {
        if (mainProcess) {
            // Replaces currentUser with whatever storage returns, including null.
            currentUser = storage.getCurrentUser();
        }
    }


}
