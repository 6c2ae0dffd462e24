/*
 * Keeps one in-memory copy of the signed-in user's account, password, tokens and id. The values
 * are read from an AuthSession when INSTANCE is first used and reread only by refresh(), so the
 * getters return that snapshot until refresh runs again.
 */
package com.nd.hy.android.auth;

import com.nd.hy.android.auth.auth.AuthSession;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

public enum AucUserRecord {

    INSTANCE;
    private String account;
    private String password;
    private String clientToken;
    private String accessToken;
    private long userId;
    private AuthSession provider;

    /**
     * Runs once, on first use of INSTANCE, so AppContextHolder must already hold a context by
     * then, for example one set through HyAuthModule.setAppContext.
     */
    AucUserRecord() {
        provider = new AuthSession(AppContextHolder.getContext());
        refresh();
    }

    public boolean hasLogin(){
        // Only the user token is checked; a record with a client token but no user token counts as
        // logged out.
        return accessToken != null;
    }

    public void refresh(){
        clientToken = provider.getClientAccessToken();
        accessToken = provider.getUserAccessToken();
        account = provider.getLastAccount();
        password = provider.getPassword();
        userId = provider.getUserId();
    }

    public String getClientToken() {
        return clientToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserIdStr(){
        return String.valueOf(userId);
    }
}
