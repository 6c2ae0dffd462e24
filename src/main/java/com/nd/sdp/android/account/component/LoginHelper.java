/*
 * Single entry point for login: init picks one LoginService implementation from the LoginType and
 * stores it, and setCallback, login, neetCreateUCSession and reShowIdentifyCode all forward to
 * that service. init must run before the other calls; setCallback does nothing without it, while
 * the other three call the service directly. For any type other than UC, init also starts the
 * shared auth module, so an AucConfig is required there.
 */
package com.nd.sdp.android.account.component;

import android.content.Context;

import com.nd.hy.androd.cache.log.core.LogInitializer;
import com.nd.hy.android.auth.HyAuthModule;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.sdp.android.account.component.service.AucLoginService;
import com.nd.sdp.android.account.component.service.CompateLoginService;
import com.nd.sdp.android.account.component.service.UCLoginService;

/**
 * Description :登陆便捷入口，单例模式
 */
public class LoginHelper {

    private static LoginHelper mInstance;

    private LoginService mLoginService;

    private LoginHelper() {

    }

    /**
     * Creates the instance lazily on the first call and returns the same object afterwards.
     */
    public static LoginHelper getInstance() {
        if (mInstance == null) {
            mInstance = new LoginHelper();
        }
        return mInstance;
    }

    /**
     * 初始化
     *
     * @param appContext         context
     * @param loginType          登陆类型
     * @param aucConfig          auc配置，登录类型为UC的情况下可为null
     * @param ucOrgName          登陆的UC组织名
     */
    public void init(Context appContext, LoginType loginType, AucConfig aucConfig, String ucOrgName, boolean outputAppPackage) {

        LogInitializer.init(appContext);
        if (mInstance == null) {
            mInstance = LoginHelper.getInstance();
        }

        initLoginService(appContext, loginType, aucConfig, ucOrgName, outputAppPackage);
    }

    private void initLoginService(Context appContext, LoginType loginType, AucConfig aucConfig, String ucOrgName, boolean outputAppPackage) {
        // UC uses only the organization name, so aucConfig may be null here; AUC and COMPATE both
        // need it, and it is checked before any parsing.
        if (loginType == LoginType.UC) {
            mLoginService = new UCLoginService(ucOrgName);
        } else {
            if (aucConfig == null) {
                throw new RuntimeException("LoginHelper init failed,config can't is null");
            }

            // appId must parse as an int, otherwise Integer.valueOf throws NumberFormatException
            // and no service is assigned.
            HyAuthModule.INSTANCE.init(AppContextHolder.getContext(), Integer.valueOf(aucConfig.getAppId()), aucConfig.getAppClient(), outputAppPackage);

            if (loginType == LoginType.AUC) {
                mLoginService = new AucLoginService(aucConfig, appContext);
            } else {
                mLoginService = new CompateLoginService(aucConfig, appContext, ucOrgName);
            }
        }

    }

    /**
     * 设置回调
     */
    public void setCallback(LoginCallback callback) {
        if (mLoginService == null) {
            return;
        }
        mLoginService.setCallback(callback);
    }

    /**
     * 登录方法
     */
    public void login(String username, String password, String identifyCode) {
        mLoginService.login(username, password, identifyCode);
    }

    /**
     * 是否需要重新创建UC会话
     */
    public void neetCreateUCSession(boolean needCreate) {
        mLoginService.setNeedCreateSession(needCreate);
    }

    public void reShowIdentifyCode() {
        mLoginService.updateIdentifyCode();
    }
}
