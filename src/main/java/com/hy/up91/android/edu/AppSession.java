package com.hy.up91.android.edu;

import com.nd.hy.android.hermes.assist.AssistModule;

/**
 * The app's view of the signed-in session, for the screens.
 */
public class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    public static AppSession getInstance() {
        return INSTANCE;
    }

    private AppSession() {
    }

    /**
     * Whether a user is signed in; the user state held by the assist module tells.
     */
    public boolean isLoggedIn() {
        return AssistModule.INSTANCE.getUserState().isLogin();
    }
}
