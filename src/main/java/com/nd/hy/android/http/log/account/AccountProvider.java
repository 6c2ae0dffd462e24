/*
 * Abstracts the account services that request signing depends on; AuthInterceptor works through
 * this interface, using AccountAdapter.
 */
package com.nd.hy.android.http.log.account;

import com.nd.smartcan.accountclient.core.AccountException;

public interface AccountProvider {

    boolean isLoggedIn();

    /**
     * @param requestMethod -1:DEPRECATED_GET_OR_POST,0:GET,1:POST,2:PUT,3:DELETE
     */
    String calculateMac(int requestMethod, String host, String uri, boolean useSelf);

    boolean syncServerTime() throws AccountException;

    String getUserAgent();

    String getAcceptLanguage();
}
