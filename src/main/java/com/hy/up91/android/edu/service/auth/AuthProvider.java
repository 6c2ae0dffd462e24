package com.hy.up91.android.edu.service.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the login solution the user signed in with (an ordinal of LoginSolutionType), across starts.
 */
public enum AuthProvider {
    INSTANCE;

    private static final String PREFS = "auth_provider";
    private static final String KEY_LOGIN_SOLUTION = "login_solution_type";

    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Integer getLoginSolutionType() {
        return prefs.getInt(KEY_LOGIN_SOLUTION, 0);
    }

    public void setLoginSolutionType(int type) {
        prefs.edit().putInt(KEY_LOGIN_SOLUTION, type).apply();
    }
}
