/*
 * Base for login strategies: it holds the UI callback behind a SoftReference, which the garbage
 * collector may clear, so subclasses check get() for null. setCallback must precede login, and
 * isNeedCreateSession starts true.
 */
package com.nd.sdp.android.account.component;

import java.lang.ref.SoftReference;

/**
 * Description :登录抽象类
 */
public abstract class LoginService {
    protected SoftReference<LoginCallback> mCallbackWeakReference;
    protected boolean isNeedCreateSession = true;

    public void setCallback(LoginCallback callback) {
        mCallbackWeakReference = new SoftReference<>(callback);
    }

    public void setNeedCreateSession(boolean isNeedCreateSession) {
        this.isNeedCreateSession = isNeedCreateSession;
    }

    protected abstract void login(String username, String password, String identifyCode);

    protected abstract void updateIdentifyCode();

}
