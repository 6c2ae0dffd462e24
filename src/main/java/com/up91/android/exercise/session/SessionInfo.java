package com.up91.android.exercise.session;

/**
 * Process-wide session holder; both fields are null until setSession is called.
 */
public class SessionInfo {

    public static String userId = null;
    public static String token = null;

    public static void setSession(String token, String userId) {
        SessionInfo.token = token;
        SessionInfo.userId = userId;
    }
}
