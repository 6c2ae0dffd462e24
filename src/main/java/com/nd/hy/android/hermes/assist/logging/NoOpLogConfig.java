/*
 * LogConfig that stores nothing and reports no signed-in user. Setters and actions do nothing, and
 * getters return null, 0 or false. The one exception is isLogEnabled, which asks LoginChecker, so
 * whether logs are kept follows the login state. The arguments to setEnabled and setTag are
 * dropped.
 */
package com.nd.hy.android.hermes.assist.logging;

import android.content.Context;

import com.nd.hy.android.http.log.util.LoginChecker;

/**
 * 空的日志配置
 *
 */
public class NoOpLogConfig implements LogConfig {

    @Override
    public void init(Context context) {
    }

    @Override
    public void setTag(String tag) {

    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public String getTag() {
        return null;
    }

    @Override
    public String getDirectory() {
        return null;
    }

    @Override
    public boolean isLogEnabled() {
        // Reads LoginChecker.isUserLoggedIn() on each call. setEnabled has no effect on this
        // value.
        return LoginChecker.isUserLoggedIn();
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public long getMaxFileSize() {
        // A maximum file size of 0 bytes, paired with a null file name and directory.
        return 0;
    }

    @Override
    public String getUploadUrl() {
        return null;
    }

    @Override
    public void flush() {

    }

    @Override
    public void reset() {

    }

    /**
     * Upload is reported as disabled because getUploadUrl returns null.
     */
    @Override
    public boolean isUploadEnabled() {
        return false;
    }

    // No user is signed in with the no-op state.

    @Override
    public long getUserId() {
        return 0;
    }

    @Override
    public int getCourseId() {
        return 0;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getAppId() {
        return null;
    }

    @Override
    public int getScreenWidth() {
        // Callers that size layouts from this value get 0.
        return 0;
    }

    @Override
    public String getWechatAccount() {
        return null;
    }

    @Override
    public boolean isLogin() {
        // Fixed at false, independent of the LoginChecker result that isLogEnabled reads, so the
        // two can differ.
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void goLogin() {
    }

    @Override
    public void goLoginOrRegister(boolean register) {
    }

    /**
     * Does nothing, so an invalid token causes no navigation here.
     */
    @Override
    public void onTokenInvalid(android.app.Activity activity) {
    }
}
