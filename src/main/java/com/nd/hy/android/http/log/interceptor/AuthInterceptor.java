/*
 * Prepares Retrofit requests before they are sent. emptyBodyIfAbsent gives body-capable methods a
 * zero-length body. signRequest runs an optional preprocessor and, only for a logged-in user, adds
 * a MAC Authorization header built from the method code, host and path. It then adds the client
 * headers. Neither method changes the request passed in: each returns it unchanged or returns a
 * new Request.
 */
package com.nd.hy.android.http.log.interceptor;

import android.support.annotation.NonNull;

import com.nd.hy.android.http.log.RequestInterceptor2;
import com.nd.hy.android.http.log.account.AccountAdapter;
import com.nd.hy.android.http.log.account.AccountProvider;
import com.nd.hy.android.http.log.util.EmptyBody;
import com.nd.hy.android.http.log.util.MethodCodes;
import com.nd.hy.android.http.log.util.RequestUtils;
import com.nd.hy.android.http.log.util.Strings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.client.Header;
import retrofit.client.Request;

public class AuthInterceptor implements Interceptor2 {

    private AccountProvider accountProvider = new AccountAdapter();

    private RequestInterceptor2 preprocessor;

    @Override
    public Request emptyBodyIfAbsent(Request request) {
        return RequestUtils.permitsRequestBody(request) && RequestUtils.hasEmptyBody(request)
                ? new Request(request.getMethod(), request.getUrl(), request.getHeaders(), EmptyBody.EMPTY)
                : request;
    }

    @Override
    public Request signRequest(@NonNull Request request) {
        // The preprocessor runs first so that the MAC and the added headers are computed from the
        // request it returns.
        if(null != preprocessor) {
            request = preprocessor.interceptRequest(request);
        }

        List<Header> headers = new ArrayList<>(request.getHeaders());
        if (accountProvider.isLoggedIn()) {
            String authorization = buildMacAuthorization(request);
            headers.add(new Header("Authorization", authorization));
        }
        // These headers are appended, not replaced, so a header of the same name already on the
        // request stays alongside the new one.
        headers.add(new Header("Accept", "application/sdp+json"));
        headers.add(new Header("User-Agent", accountProvider.getUserAgent()));
        headers.add(new Header("Accept-Language", accountProvider.getAcceptLanguage()));
        return new Request(request.getMethod(), request.getUrl(), headers, request.getBody());
    }

    private String buildMacAuthorization(Request request) {
        String authorization;
        URI uri = URI.create(request.getUrl());
        String host = uri.getAuthority();
        String path = Strings.substringAfter(host, uri.toString());
        String bearerToken = accountProvider.calculateMac(MethodCodes.methodCode(request.getMethod()), host, path, false);
        // If the provider output cannot be parsed, the result is an empty string, and signRequest
        // still sends it as the Authorization value; a missing field becomes "" through optString.
        try {
            JSONObject json = new JSONObject(bearerToken);
            authorization = " MAC id=\"" + json.optString("access_token") +
                            "\",nonce=\"" + json.optString("nonce") +
                            "\",mac=\"" + json.optString("mac") + "\"";
        } catch (JSONException ex) {
            authorization = "";
            ex.printStackTrace();
        }
        return authorization;
    }
}
