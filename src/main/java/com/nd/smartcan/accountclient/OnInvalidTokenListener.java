package com.nd.smartcan.accountclient;

/**
 * Told when the signed-in user's token can no longer be used and the local login has been cleared.
 */
public interface OnInvalidTokenListener {

    void onInvalidToken();
}
