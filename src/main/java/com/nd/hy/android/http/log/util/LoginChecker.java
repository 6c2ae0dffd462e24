/*
 * A user counts as logged in when a current user exists; a NullPointerException during the lookup
 * means not logged in.
 */
package com.nd.hy.android.http.log.util;

import com.nd.smartcan.accountclient.UCManager;

public class LoginChecker {

    public static boolean isUserLoggedIn() {
        try {
            return UCManager.getInstance().getCurrentUser() != null;
        } catch (NullPointerException e) {
            return false;
        }
    }

}
