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
     * Whether the session is the sign-in without an account of one's own (the no-registration
     * login, login type 7), which the screens keep from the account's own data (messages, personal
     * info), as the assist module tells.
     */
    public boolean isLoggedIn() {
        return AssistModule.INSTANCE.isNoneRegisterState();
    }
}
