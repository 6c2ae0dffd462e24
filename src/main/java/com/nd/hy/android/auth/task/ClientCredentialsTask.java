/*
 * Fetches a client-credentials token in the background and stores it in preferences. call runs
 * fetchToken, which builds an OauthRequest with the client_credentials grant and returns the data
 * of HyAuthModule's response. onSuccess hands that result to saveToken, which writes the token
 * fields and the current time under fixed keys. RefreshTokenTask writes the same keys, so
 * whichever task saves last replaces the other's values.
 */
package com.nd.hy.android.auth.task;

import android.content.Context;

import com.nd.hy.android.auth.HyAuthModule;
import com.nd.hy.android.auth.cache.PreferenceStore;
import com.nd.hy.android.auth.entity.OauthRequest;
import com.nd.hy.android.auth.module.AccessGrantResult;
import com.nd.hy.android.auth.utils.EnvironmentUtil;

import java.util.Date;

public class ClientCredentialsTask extends AuthTask {

    private String clientId;
    private Context context;
    private int source;

    @Override
    public Object call() throws Exception {
        return fetchToken();
    }

    @Override
    protected void onSuccess(Object ret) throws Exception {
        this.saveToken((AccessGrantResult) ret);
    }


    public ClientCredentialsTask(Context context, int source, String clientId) {
        this.context = context;
        this.source = source;
        this.clientId = clientId;
    }

    public AccessGrantResult fetchToken() throws Exception {
        int clientType = EnvironmentUtil.isTestEnvironment(context) ? 3002 : 3001;
        OauthRequest oauthRequest = new OauthRequest();
        oauthRequest.setGrantType("client_credentials");
        oauthRequest.setResponseType("token");
        // The constructor's clientId goes into the clientSecret field; setClientId is never called
        // on this request.
        oauthRequest.setClientSecret(clientId);
        oauthRequest.setSource(source);
        oauthRequest.setClientType(clientType);
        return HyAuthModule.getOauthTokenByClientId(oauthRequest).getData();
    }

    /**
     * Calls the superclass onSuccess before the null check. A null result then returns without
     * writing, so any previously stored token values remain.
     */
    protected void saveToken(AccessGrantResult accessGrantResult) throws Exception {
        super.onSuccess(accessGrantResult);
        if (accessGrantResult == null) {
            return;
        }
        PreferenceStore preferenceStore = new PreferenceStore(context);
        preferenceStore.setString("client_id", String.valueOf(accessGrantResult.getClientId()));
        preferenceStore.setString("client_access_token", accessGrantResult.getAccessToken());
        preferenceStore.setString("client_refresh_token", accessGrantResult.getRefreshToken());
        preferenceStore.setLong("client_expire_in", accessGrantResult.getExpireIn());
        // Records the local save time in epoch milliseconds beside client_expire_in. This is the
        // moment of saving, not when the server issued the token.
        preferenceStore.setLong("create_timestamp", new Date().getTime());
        preferenceStore.setString("client_scope", accessGrantResult.getScope());
    }
}
