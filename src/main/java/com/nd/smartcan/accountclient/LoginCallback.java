package com.nd.smartcan.accountclient;

import com.nd.smartcan.accountclient.core.AccountException;

/**
 * Result of an asynchronous login: called on the main thread once the login request ends.
 */
public interface LoginCallback {

    void onSuccess(CurrentUser currentUser);

    void onCanceled();

    void onFailed(AccountException e);
}
