package com.hy.up91.android.edu.service;

import android.app.Activity;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.User;

import java.io.File;

/**
 * The app's user state, handed to AssistModule at start: who is signed in (from the account
 * client), the current course, the log settings, and the navigation of AppNavigator.
 */
public class AppUserState extends AppNavigator {

    private static CurrentUser currentUser() {
        try {
            return UCManager.getInstance().getCurrentUser();
        } catch (RuntimeException e) {
            // the account client is not initialised yet: nobody is signed in
            return null;
        }
    }

    private static User user() {
        CurrentUser current = currentUser();
        return current == null ? null : current.getUser();
    }

    @Override
    public boolean isLogin() {
        return currentUser() != null;
    }

    @Override
    public long getUserId() {
        User user = user();
        return user == null ? 0 : user.getUid();
    }

    @Override
    public String getUserName() {
        User user = user();
        return user == null ? null : user.getUserName();
    }

    @Override
    public String getToken() {
        CurrentUser current = currentUser();
        return current == null || current.getMacToken() == null ? null : current.getMacToken().getAccessToken();
    }

    @Override
    public int getCourseId() {
        return UserStudyRecord.getCourseId();
    }

    @Override
    public String getAppId() {
        return String.valueOf(AppConfig.appId);
    }

    @Override
    public int getScreenWidth() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public String getWechatAccount() {
        return AppConfig.updateUrl;
    }

    @Override
    public void refresh() {
        // asked for by the "go to settings" buttons
        flush();
    }

    @Override
    public void goLogin() {
        reset();
    }

    @Override
    public void goLoginOrRegister(boolean register) {
        if (register) {
            setEnabled(true);
        } else {
            reset();
        }
    }

    @Override
    public void onTokenInvalid(Activity activity) {
        init(activity);
    }

    // ---- log settings ----

    @Override
    public boolean isLogEnabled() {
        return isLogin();
    }

    @Override
    public boolean isUploadEnabled() {
        return isLogin();
    }

    @Override
    public String getFileName() {
        return AppConfig.logDir + File.separator + "app.log";
    }

    /**
     * Read as the signed-in user's id by the course selector.
     */
    @Override
    public long getMaxFileSize() {
        return getUserId();
    }

    @Override
    public String getUploadUrl() {
        return AppConfig.logHost;
    }
}
