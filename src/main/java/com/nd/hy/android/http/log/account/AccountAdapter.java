/*
 * Supplies the account operations that request signing needs by handing each one straight to
 * platform singletons: the login check, the MAC calculation, the server-time sync, the user-agent
 * string and the accept-language value. It keeps no state, so each call reads current values.
 */
package com.nd.hy.android.http.log.account;

import com.nd.hy.android.commons.util.agent.UserAgent;
import com.nd.hy.android.http.log.util.LoginChecker;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.frame.util.AppContextUtils;

public class AccountAdapter implements AccountProvider {

    @Override
    public boolean isLoggedIn() {
        return LoginChecker.isUserLoggedIn();
    }

    /**
     * AuthInterceptor parses the returned string as JSON and reads its access_token, nonce and mac
     * fields.
     */
    @Override
    public String calculateMac(int methodCode, String host, String uri, boolean useSelf) {
        return SecurityDelegate.getInstance().calculateMACContent(methodCode, host, uri, useSelf);
    }

    @Override
    public boolean syncServerTime() throws AccountException {
        return UCManager.getInstance().updateServerTime();
    }

    @Override
    public String getUserAgent() {
        return UserAgent.getUserAgent(AppContextUtils.getContext());
    }

    @Override
    public String getAcceptLanguage() {
        return ClientResourceUtils.getAppMafAcceptLanguage();
    }
}
