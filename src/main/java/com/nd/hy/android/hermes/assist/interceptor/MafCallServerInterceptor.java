/*
 * Sends a request through a new OkNetworkClient, adding a MAC Authorization header whenever a user
 * is logged in, and retries while the failure handling allows. Each PerformException becomes a
 * ResourceException and goes to SecurityDelegate.handleError; a result of 1 permits another
 * attempt up to chain.getMaxRetryTime() retries. When retries run out or any other result comes
 * back, a login error is reported with the URL, headers and encrypted session key, and the
 * exception is thrown to the caller.
 */
package com.nd.hy.android.hermes.assist.interceptor;

import android.util.Log;

import com.nd.android.exception.BusinessException;
import com.nd.android.exception.ExcLevel;
import com.nd.android.exception.ExceptionReporter;
import com.nd.android.smartcan.network.NetworkClient;
import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.network.OkNetworkClient;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.http.log.account.AccountAdapter;
import com.nd.hy.android.http.log.util.LoginChecker;
import com.nd.hy.android.http.log.util.Strings;
import com.nd.smartcan.accountclient.utils.DesUtil;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.http.IApfInterceptor;
import com.nd.smartcan.core.http.Interceptor;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class MafCallServerInterceptor implements IApfInterceptor {

    /**
     * 发起网络请求，失败时按最大重试次数重新请求
     *
     * @param chain 责任链
     * @return 响应
     * @throws ResourceException 请求失败
     */
    @Override
    public HttpResponse intercept(Interceptor.Chain chain) throws ResourceException {
        // A fresh client per call means no client state is kept between intercepted requests.
        NetworkClient networkClient = new OkNetworkClient();
        NetworkRequest networkRequest = chain.getNetworkRequest();
        IExtendedRequestDelegate delegate = chain.getExtendedRequestDelegate();
        // 没有网络则直接抛出异常
        if (!CommonUtils.isNetworkConnected(AppContextUtils.getContext())) {
            // Stops before any attempt when there is no network, so no retries or error report
            // happen offline.
            throw new ResourceException(Status.CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED);
        }
        // 记录当前的请求次数
        int requestTimeCount = 0;
        // 开始发起请求
        do {
            try {
                Logger.i("MafCallServerIntercepto", "intercept: perform request ...");
                // 如果登入状态，就添加请求头
                if (LoginChecker.isUserLoggedIn()) {
                    // The header is built before each attempt, so a retry carries a MAC computed
                    // for that attempt.
                    networkRequest.addHeader("Authorization", buildAuthHeader(networkRequest));
                }
                // 仅仅进行网络请求，并不处理响应
                return networkClient.performRequest(networkRequest);
            } catch (PerformException e) {
                // 请求失败时按最大重试次数重新请求
                Logger.e("MafCallServerInterceptor", "HttpResponse handleRequest, performRequest: " + e.getMessage());
                ResourceException exception = ClientResourceUtils.toResourceException(e);
                // 处理返回的错误
                int result = SecurityDelegate.getInstance().handleError(delegate, exception);
                // Retries are counted only for result 1; example with a maximum of 2: failures
                // raise the count to 1 and 2 and retry, the third failure makes it 3 and the error
                // is reported.
                if (result == 1) {
                    requestTimeCount++;
                    if (requestTimeCount <= chain.getMaxRetryTime()) {
                        continue;
                    }
                }
                List<Header> headers = networkRequest.getHeaders();
                reportError(networkRequest.getUrl(), headers, exception);
                throw exception;
            }
        } while (true);
    }

    /**
     * Any failure while building or sending the report is caught and printed, so reporting never
     * replaces the original exception.
     */
    public void reportError(String url, List<Header> headers, ResourceException e) {
        try {
            BusinessException exception = new BusinessException("login-sdk", "LOGIN_ERROR", e.getMessage());
            exception.setLevel(ExcLevel.ERROR);
            exception.setExtras("header", headers.toString());
            exception.setExtras("url", url);
            // The session key is sent only after DesUtil encryption.
            exception.setExtras("accountInfo", DesUtil.encrypt(AssistSession.getInstance().getSessionKey()));
            exception.setErrorStack(e);
            final boolean result = ExceptionReporter.report(exception);
            if (result) {
                Log.d("MafCallServerIntercepto", "upload error msg success");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same format as the OkHttp interceptor's header, but the method string goes to calculateMac
     * directly; a JSON parse failure leaves the result "".
     */
    private String buildAuthHeader(NetworkRequest chain) {
        URI uri = URI.create(chain.getUrl());
        String asset = uri.getAuthority();
        String urlPath = Strings.substringAfter(asset, uri.toString());
        final AccountAdapter accountAdapter = new AccountAdapter();
        String header = accountAdapter.calculateMac(chain.getMethod(), asset, urlPath, false);
        String authorization = "";
        try {
            JSONObject jsonObject = new JSONObject(header);
            authorization = " MAC id=\"";
            authorization += jsonObject.optString("access_token") + "\"";
            authorization += ",nonce=\"" + jsonObject.optString("nonce") + "\"";
            authorization += ",mac=\"" + jsonObject.optString("mac") + "\"";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return authorization;
    }

    @Override
    public int getFlag() {
        return 1;
    }
}
