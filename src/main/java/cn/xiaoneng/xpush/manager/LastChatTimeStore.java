package cn.xiaoneng.xpush.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * When the user last chatted, and whether the push login is still valid (preferences
 * "xpushlastchat").
 */
public final class LastChatTimeStore {

    private static final String NAME = "xpushlastchat";

    private LastChatTimeStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static long getLastChatTime(Context context) {
        return prefs(context).getLong("lastchattime", 0L);
    }

    public static void markChatted(Context context, boolean chatted) {
        prefs(context).edit().putBoolean("chatted", chatted).apply();
    }

    /** Stamps the last chat time with now. */
    public static void update(Context context) {
        prefs(context).edit().putLong("lastchattime", System.currentTimeMillis()).apply();
    }

    public static void setLoginValid(Context context, boolean valid) {
        prefs(context).edit().putBoolean("loginvalid", valid).apply();
    }
}
