package com.nd.hy.android.hermes.assist.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.hy.android.hermes.frame.base.AppContextHolder;

/**
 * The account (mobile number or user name) the user last signed in or registered with, kept on
 * the device.
 */
public final class AccountCacheUtils {

    private static final String PREFS = "ACCOUNT_CACHE";
    private static final String KEY_ACCOUNT = "account";

    private AccountCacheUtils() {
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(String account) {
        prefs().edit().putString(KEY_ACCOUNT, account).apply();
    }

    public static String getCacheAccount() {
        return prefs().getString(KEY_ACCOUNT, "");
    }
}
