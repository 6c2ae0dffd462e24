/*
 * Thin entry point that forwards login and verify-code refresh calls to the AuthClient singleton.
 * authenticate copies the access and refresh tokens from AuthClient's returned ClientToken into a
 * new instance. The caller therefore gets a separate object holding the same two strings.
 */
package com.nd.hy.android.auth.facade;

import android.content.Context;

import com.nd.hy.android.auth.auth.AuthClient;
import com.nd.hy.android.auth.entity.ClientToken;

import java.util.ArrayList;
import java.util.List;

public class AuthFacade {
    private final String tag = "UserAuth";
    private static List<Object> cache = new ArrayList<>();

    public ClientToken authenticate(Context context, String username, String password, int source, String clientId,
                                    String clientSecret, String redirectUri, String state, String deviceId) {
        ClientToken clientToken = new ClientToken();
        ClientToken tmp = AuthClient.INSTANCE.auth(context, username, password, source, clientId, clientSecret,
                redirectUri, state, deviceId);
        clientToken.setRefreshToken(tmp.getRefreshToken());
        clientToken.setAccessToken(tmp.getAccessToken());
        return clientToken;
    }


    /**
     * Unlike authenticate, this method declares throws Exception and returns the AuthClient result
     * unchanged.
     */
    public String refreshVerifyCode(Context context, int pool, String appKey, String deviceId) throws Exception {
        return AuthClient.INSTANCE.refreshVerifyCode(context, pool, appKey, deviceId);
    }
}
