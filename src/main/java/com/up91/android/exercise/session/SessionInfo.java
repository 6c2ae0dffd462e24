package com.up91.android.exercise.session;

/**
 * Process-wide session holder; both fields are null until setSession is called.
 */
public class SessionInfo {

    public static String userId = null;
    public static String token = null;

    /**
     * Host of the exercise service (the paths carry their /v3 prefix); the stand-in server's
     * address when the setting "app.server.url" is set.
     */
    public static String baseUrl = System.getProperty("app.server.url") != null
            ? System.getProperty("app.server.url") : "https://exercise.demoapp.example";

    public static void setSession(String token, String userId) {
        SessionInfo.token = token;
        SessionInfo.userId = userId;
    }
}
