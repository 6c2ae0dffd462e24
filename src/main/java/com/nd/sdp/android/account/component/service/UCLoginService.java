/*
 * Logs in through the UC account manager and reacts to its result callbacks, driving the
 * LoginCallback's loading indicator, verification image and success or failure reports. The
 * constructor starts fetching a login session in the background; until it arrives, logins use the
 * plain call without a session. The credentials and verification code of the last attempt are
 * kept, so an expired session can be recreated and the same login replayed. Failure handling
 * branches on the UC error code: a verification-code error, a wrong password handed to the
 * optional AUC fallback, session expiry, or a plain failure.
 */
package com.nd.sdp.android.account.component.service;

import android.text.TextUtils;
import android.util.Log;

import com.nd.sdp.android.account.component.LoginCallback;
import com.nd.sdp.android.account.component.LoginService;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.accountclient.model.SessionResult;
import com.nd.smartcan.core.restful.ResourceException;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Description :uc登陆
 */
public class UCLoginService extends LoginService implements com.nd.smartcan.accountclient.LoginCallback {
    private String TAG = "UCLoginService";
    /**
     * Set asynchronously by createLoginSession; it is null before the first fetch finishes or
     * after a fetch fails.
     */
    private SessionResult mSessionResult;

    private String mOrgName;
    /**
     * True once AUC has been tried for this login. It blocks the password-error fallback and stays
     * set until a plain failure clears it, because login() passes it back into ucLogin.
     */
    private boolean tryAucLogin;

    /**
     * Cached image URL for the current session, cleared whenever a new session is requested.
     */
    private String mIdentifyCodeUrl;
    // 保存下来，sessionId失效时重新获取session后可直接再次登陆
    private String mUsername;
    private String mPassword;
    private String mIdentifyCode;

    private OnUCLoginPWDErrorCallback mOnUCLoginPWDErrorCallback;

    public UCLoginService(String ucOrgName) {
        this(ucOrgName, null);
    }

    public UCLoginService(String ucOrgName, OnUCLoginPWDErrorCallback onUCLoginPWDErrorCallback) {
        mOrgName = ucOrgName;
        mOnUCLoginPWDErrorCallback = onUCLoginPWDErrorCallback;
        createLoginSession(false);
    }


    @Override
    protected void login(String username, String password, String iCode) {
        ucLogin(username, password, iCode, tryAucLogin);


    }

    /**
     * When trySso is true, AUC must not be tried again on a wrong password.
     */
    protected void ucLogin(final String username, final String password, final String sCode, final boolean trySso) {

        if (mCallbackWeakReference.get() == null) {
            Log.d(TAG, "LoginCallback not set");
            return;
        }

        // Saved before the call so that onFailed and session re-creation can reuse them.
        mUsername = username;
        mPassword = password;
        mIdentifyCode = sCode;
        tryAucLogin = trySso;
        mCallbackWeakReference.get().setLoadingIndicator(true);
        // The session-based call passes the session id, key and code. It is used only when a
        // session exists and isNeedCreateSession is true; otherwise the plain call ignores sCode.
        if (mSessionResult != null && isNeedCreateSession) {
            UCManager.getInstance().login(username, password, null, mOrgName, mSessionResult.getSessionId(), mSessionResult.getSessionKey(), sCode, this);
        } else {
            UCManager.getInstance().login(username, password, mOrgName, this);
        }


    }

    @Override
    public void setCallback(LoginCallback callback) {
        super.setCallback(callback);
        // A new callback re-enables session-based login even if neetCreateUCSession had turned it
        // off.
        isNeedCreateSession = true;
    }

    @Override
    protected void updateIdentifyCode() {// 手动点击改变验证码

        if (mCallbackWeakReference.get() == null) {
            Log.d(TAG, "LoginCallback is null");
            return;
        }

        // When the last attempt carried no code, a new image is requested for the session;
        // otherwise the cached URL is shown again.
        if (TextUtils.isEmpty(mIdentifyCode)) {
            if (mSessionResult == null) {
                Log.d(TAG, "session is null");
                return;
            }
            showIdentifyCode(mSessionResult.getSessionId());
        } else {
            mCallbackWeakReference.get().showVerifyImageView(mIdentifyCodeUrl);
        }
    }

    /**
     * These are the UC result callbacks; each one first checks that the UI callback is still
     * reachable.
     */
    @Override
    public void onSuccess(CurrentUser currentUser) {
        if (mCallbackWeakReference.get() == null) {
            Log.d(TAG, "LoginCallback is null");
            return;
        }
        mCallbackWeakReference.get().setLoadingIndicator(false);
        mCallbackWeakReference.get().showVerifyImageView(null);
        mCallbackWeakReference.get().onLoginSecessfully();
    }

    @Override
    public void onCanceled() {
        if (mCallbackWeakReference.get() == null) {
            Log.d(TAG, "LoginCallback is null");
            return;
        }
        mCallbackWeakReference.get().setLoadingIndicator(false);
    }

    @Override
    public void onFailed(AccountException e) {
        if (mCallbackWeakReference.get() == null) {
            Log.d(TAG, "LoginCallback is null");
            return;
        }

        String errorCode = e.getCode().getCode();

        // Both verification-code errors share this branch: REQUIRED only shows the image, while
        // INVALID also reports the failure.
        if (TextUtils.equals(errorCode, "UC/IDENTIFY_CODE_REQUIRED") || TextUtils.equals(errorCode, "UC/IDENTIFY_CODE_INVALID")) {
            // 两种情况,一种是需要验证码,一种是验证码错误
            Log.d(TAG, "uc登陆，需要验证码");
            // Without a session no image URL can be requested, so the error is reported directly.
            if (mSessionResult == null) {
                mCallbackWeakReference.get().setLoadingIndicator(false);
                mCallbackWeakReference.get().onLoginFailed(errorCode, e.getErrorMessage());
            } else if (TextUtils.isEmpty(mIdentifyCodeUrl)) {// 还没有验证码地址时请求验证码
                showIdentifyCode(mSessionResult.getSessionId());
            } else {// 已有验证码地址时重新显示，验证码错误时提示错误信息
                mCallbackWeakReference.get().setLoadingIndicator(false);
                mCallbackWeakReference.get().showVerifyImageView(mIdentifyCodeUrl);
                if (!TextUtils.equals(errorCode, "UC/IDENTIFY_CODE_REQUIRED")) {
                    mCallbackWeakReference.get().onLoginFailed(errorCode, e.getErrorMessage());
                }
            }
        } else if (mOnUCLoginPWDErrorCallback != null && TextUtils.equals(errorCode, "UC/PASSWORD_NOT_CORRECT") && !tryAucLogin) {
            Log.d(TAG, "uc密码不正确，尝试auc登陆");
            mOnUCLoginPWDErrorCallback.onUCloginPWDError(mUsername, mPassword);
        } else if (TextUtils.equals(errorCode, "UC/SESSION_EXPIRED")) {// session失效，重新获取session后再登陆
            createLoginSession(true);
        } else {
            // Clearing the flag lets the next fresh login fall back to AUC again.
            tryAucLogin = false;
            mCallbackWeakReference.get().showVerifyImageView(null);
            mCallbackWeakReference.get().setLoadingIndicator(false);
            String errorMessage = e.getErrorMessage();
            mCallbackWeakReference.get().onLoginFailed(errorCode, errorMessage);
        }


    }

    /**
     * Fetches the verification-image URL for the given session off the main thread, caches it for
     * updateIdentifyCode and shows it.
     */
    private void showIdentifyCode(final String sessionId) {
        Observable.defer(new Func0<Observable<String>>() {

            @Override
            public Observable<String> call() {
                return Observable.just(UCManager.getInstance().getIdentifyCodeUri(sessionId));
            }
        }).subscribeOn(Schedulers.io())// 网络请求工作在后台线程，避免show loading的时候卡住当前线程
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String url) {
                mIdentifyCodeUrl = url;
                if (mCallbackWeakReference.get() == null) {
                    Log.d(TAG, "LoginCallback is null");
                    return;
                }
                mCallbackWeakReference.get().setLoadingIndicator(false);
                mCallbackWeakReference.get().showVerifyImageView(url);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                if (mCallbackWeakReference.get() == null) {
                    Log.d(TAG, "LoginCallback is null");
                    return;
                }
                mCallbackWeakReference.get().setLoadingIndicator(false);
                mCallbackWeakReference.get().onLoginFailed(null, e.getMessage());
            }
        });

    }

    /**
     * 创建登陆session
     *
     * @param isReCreate 获取到session后是否用保存的账号信息重新登陆
     */
    private void createLoginSession(final boolean isReCreate) {
        mIdentifyCodeUrl = null;// 新的session，将该url置空
        Observable.defer(new Func0<Observable<SessionResult>>() {

            @Override
            public Observable<SessionResult> call() {
                try {
                    // A ResourceException is turned into an error notification so that the error
                    // action below handles it.
                    return Observable.just(UCManager.getInstance().getSession(1));
                } catch (ResourceException e) {
                    e.printStackTrace();
                    return Observable.<SessionResult>error(e);
                }
            }
        }).subscribeOn(Schedulers.io())// 网络请求工作在后台线程，避免show loading的时候卡住当前线程
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SessionResult>() {
            @Override
            public void call(SessionResult sessionResult) {
                mSessionResult = sessionResult;
                // When isReCreate is true, the saved login is replayed through login(), which
                // reuses the stored tryAucLogin flag.
                if (mSessionResult != null) {
                    Log.d(TAG, "登陆错误 ：需要验证码=" + mSessionResult.isIdentifyCodeRequired());
                    if (isReCreate) {
                        login(mUsername, mPassword, mIdentifyCode);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                mSessionResult = null;
                // A failed initial fetch stays silent; later logins then use the plain call
                // without a session.
                if (!isReCreate) {
                    return;
                }
                if (mCallbackWeakReference.get() == null) {
                    Log.d(TAG, "LoginCallback is null");
                    return;
                }
                mCallbackWeakReference.get().setLoadingIndicator(false);
                mCallbackWeakReference.get().onLoginFailed(null, e.getMessage());
            }
        });
    }

    /**
     * Implemented by CompateLoginService to receive the credentials after a UC wrong-password
     * error.
     */
    public interface OnUCLoginPWDErrorCallback {
        void onUCloginPWDError(String username, String password);
    }

}
