/*
 * Exchanges the stored refresh token for a new token in the background and writes the result back
 * to preferences. The constructor opens one PreferenceStore, which both refreshToken and saveToken
 * use. refreshToken reads client_refresh_token before the call, and saveToken overwrites the same
 * key set that ClientCredentialsTask writes. With no stored refresh token, no request is made and
 * the task finishes with a null result.
 */
package com.nd.hy.android.auth.task;

import android.content.Context;

import com.nd.hy.android.auth.HyAuthModule;
import com.nd.hy.android.auth.cache.PreferenceStore;
import com.nd.hy.android.auth.entity.OauthRequest;
import com.nd.hy.android.auth.module.AccessGrantResult;
import com.nd.hy.android.auth.utils.EnvironmentUtil;

import java.util.Date;

public class RefreshTokenTask extends AuthTask {
    private PreferenceStore store;
    private Context context;
    private int source;
    private String clientId;

    @Override
    public Object call() throws Exception {
        return refreshToken();
    }

    @Override
    protected void onSuccess(Object ret) throws Exception {
        this.saveToken((AccessGrantResult) ret);
    }


    public RefreshTokenTask(Context context, int source, String clientId) {
        this.context = context;
        this.source = source;
        this.clientId = clientId;
        this.store = new PreferenceStore(context);
    }

    public AccessGrantResult refreshToken() throws Exception{
        String refresh = store.getString("client_refresh_token");
        int clientType = EnvironmentUtil.isTestEnvironment(context) ? 3002 : 3001;
        // A null or empty stored value skips the request and returns null, which saveToken treats
        // as nothing to store.
        if (refresh != null && !"".equals(refresh)) {
            OauthRequest request = new OauthRequest();
            request.setGrantType("refresh_token");
            request.setRefreshToken(refresh);
            request.setResponseType("token");
            request.setSource(source);
            request.setClientSecret(clientId);
            request.setClientType(clientType);
            return HyAuthModule.getOauthTokenByRefreshToken(request).getData();
        }
        return null;
    }

    /**
     * Runs the superclass onSuccess before the null check, as ClientCredentialsTask does. A
     * non-null result overwrites client_refresh_token, so the next refresh uses the token returned
     * here.
     */
    protected void saveToken(AccessGrantResult accessGrantResult) throws Exception {
        super.onSuccess(accessGrantResult);
        if (accessGrantResult == null) {
            return;
        }
        store.setString("client_id", String.valueOf(accessGrantResult.getClientId()));
        store.setString("client_access_token", accessGrantResult.getAccessToken());
        store.setString("client_refresh_token", accessGrantResult.getRefreshToken());
        store.setLong("client_expire_in", accessGrantResult.getExpireIn());
        // Reset to the current epoch milliseconds on every successful refresh, so the age computed
        // from client_expire_in restarts from this save.
        store.setLong("create_timestamp", new Date().getTime());
        store.setString("client_scope", accessGrantResult.getScope());
    }
}
