/*
 * Combines UC and AUC login. Each attempt goes to UC first, and a UC wrong-password error retries
 * the same credentials on AUC. An AUC success then logs in to UC again with trySso set, so a
 * second password error is reported instead of looping back. Once AUC has shown a verification
 * image, login and image refresh go to AUC until its next attempt clears that flag. The callback
 * is passed to both inner services.
 */
package com.nd.sdp.android.account.component.service;

import android.content.Context;

import com.nd.sdp.android.account.component.AucConfig;
import com.nd.sdp.android.account.component.LoginCallback;
import com.nd.sdp.android.account.component.LoginService;

/**
 * Description :登录service,同时使用uc,auc登录
 */
public class CompateLoginService extends LoginService implements AucLoginService.OnAucLoginSuccessCallback, UCLoginService.OnUCLoginPWDErrorCallback {

    private String TAG = CompateLoginService.class.getSimpleName();
    private AucLoginService mAucLoginService;
    private UCLoginService mUCLoginService;

    public CompateLoginService(AucConfig aucConfig, Context appContext, String ucOrgName) {
        mUCLoginService = new UCLoginService(ucOrgName, this);
        mAucLoginService = new AucLoginService(aucConfig, appContext, this);
    }

    @Override
    protected void login(String username, String password, String iCode) {
        if (mAucLoginService.isAucVerifyIamge()) {
            mAucLoginService.login(username, password, iCode);
        } else {
            mUCLoginService.login(username, password, iCode);
        }
    }

    @Override
    protected void updateIdentifyCode() {
        if (mAucLoginService.isAucVerifyIamge()) {
            mAucLoginService.updateIdentifyCode();
        } else {
            mUCLoginService.updateIdentifyCode();
        }
    }

    @Override
    public void onUCloginPWDError(String username, String password) {
        // uc密码错误，尝试auc登陆
        mAucLoginService.login(username, password, null);
    }

    @Override
    public void onAucLoginSuccessCallback(String username, String password) {
        // 如果在auc登陆成功的情况下，uc登陆不再尝试auc登录
        mUCLoginService.ucLogin(username, password, null, true);
    }

    @Override
    public void setCallback(LoginCallback callback) {
        super.setCallback(callback);
        mAucLoginService.setCallback(callback);
        mUCLoginService.setCallback(callback);
    }

    @Override
    public void setNeedCreateSession(boolean needCreate) {
        // Only UC uses the session flag, so it is forwarded there and not stored on this object.
        mUCLoginService.setNeedCreateSession(needCreate);
    }

}
