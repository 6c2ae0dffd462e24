package com.nd.smartcan.accountclient;

/**
 * Told when a request made in guest mode is refused by the server (UC/GUEST_ACCESS_DENIED).
 */
public interface OnGuestListener {

    void onGuestAccessDenied();
}
