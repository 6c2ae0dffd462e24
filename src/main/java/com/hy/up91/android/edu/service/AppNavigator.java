/*
 * Abstract base that implements the LogConfig callbacks by opening the app's own screens:
 * registration, login (plain or with a prefilled account), settings and the guide screen. Three
 * getters pass through the study level and two AppConfig values. Each screen is started from the
 * application context rather than from an activity, which is why every such intent carries
 * FLAG_ACTIVITY_NEW_TASK; without it, starting an activity from a non-activity context fails.
 */
package com.hy.up91.android.edu.service;

import android.content.Context;
import android.content.Intent;

import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.view.activity.SettingActivity;
import com.hy.up91.android.edu.view.user.AucLoginActivity;
import com.hy.up91.android.edu.view.user.GuideActivity;
import com.hy.up91.android.edu.view.user.MobileRegisterActivity;
import com.nd.hy.android.hermes.assist.logging.LogConfig;
import com.nd.hy.android.hermes.assist.util.StackManagerUtil;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

/**
 * 登录、注册等页面导航
 */
public abstract class AppNavigator implements LogConfig{

    @Override
    public void setEnabled(boolean isInnerRegister) {
        Intent intent = new Intent(AppContextHolder.getContext(), MobileRegisterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag given to setEnabled is forwarded unchanged to the registration screen as
        // IS_INNER_REGISTER.
        intent.putExtra("IS_INNER_REGISTER", isInnerRegister);
        AppContextHolder.getContext().startActivity(intent);
    }

    @Override
    public void reset() {
        Intent intent = new Intent(AppContextHolder.getContext(), AucLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IS_INNER_LOGIN", true);
        AppContextHolder.getContext().startActivity(intent);
    }

    @Override
    public void setTag(String account) {
        Intent intent = new Intent(AppContextHolder.getContext(), AucLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("IS_INNER_LOGIN", true);
        intent.putExtra("login_account", account);
        // Unlike reset, this also prefills the login account and tells the login screen not to go
        // on to registration.
        intent.putExtra("NEED_GO_REGISTER", false);
        AppContextHolder.getContext().startActivity(intent);
    }

    @Override
    public void flush() {
        Intent intent = new Intent(AppContextHolder.getContext(), SettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().startActivity(intent);
    }

    @Override
    public void init(Context context) {
        // Keeps the guide from restarting itself; from any other screen the whole activity stack
        // is cleared first, so the guide is the only screen left.
        if(!(context instanceof GuideActivity)){
            StackManagerUtil.clearAllActivitys();
            context.startActivity(new Intent(context,GuideActivity.class));
        }
    }
    @Override
    public int getLevel() {
        return UserStudyRecord.getLevel();
    }

    @Override
    public String getTag() {
        return AppConfig.kePlatformId;
    }

    @Override
    public String getDirectory() {
        return AppConfig.customerServiceUrl;
    }
}
