/*
 * Logs in against the AUC auth facade and refreshes its verification image, running each network
 * call on an RxJava io thread and delivering results to the LoginCallback on the Android main
 * thread. A login either reports success, shows a verification image, or reports failure with a
 * message. The verify-image flag it keeps lets CompateLoginService route the next attempt here.
 * When the service is built with an OnAucLoginSuccessCallback, success is handed to that callback
 * instead of the UI, and the loading indicator stays on for a follow-up UC login.
 */
package com.nd.sdp.android.account.component.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.hy.android.auth.auth.AuthSession;
import com.nd.hy.android.auth.facade.AuthFacade;
import com.nd.hy.android.auth.entity.ClientToken;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.sdp.android.account.component.AucConfig;
import com.nd.sdp.android.account.component.LoginCallback;
import com.nd.sdp.android.account.component.LoginService;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Description :auc登陆
 */
public class AucLoginService extends LoginService {

    private String TAG = AucLoginService.class.getSimpleName();

    private AucConfig mAucConfig;
    private AuthFacade mAuth;
    private AuthSession mAuthProvider;
    private Context mContext;
    private OnAucLoginSuccessCallback mOnAucLoginSuccessCallback;
    /**
     * True only after the latest aucLogin failed while the session held a verification image; each
     * aucLogin resets it to false first.
     */
    private boolean isAucVerifyIamge;


    public AucLoginService(AucConfig aucConfig, Context context) {
        this(aucConfig, context, null);
    }

    /**
     * A non-null success callback receives the credentials after AUC succeeds, replacing the
     * success report to the UI.
     */
    public AucLoginService(AucConfig aucConfig, Context context, OnAucLoginSuccessCallback onAucLoginSuccessCallback) {
        mAucConfig = aucConfig;
        mContext = context;
        mAuthProvider = new AuthSession(mContext);
        mAuth = new AuthFacade();
        mOnAucLoginSuccessCallback = onAucLoginSuccessCallback;
    }

    private void aucLogin(final String username, final String password, final String identifyCode) {

        if (mAuth == null || mAucConfig == null || mContext == null) {
            return;
        }

        // Reset before anything else, so the flag only reflects the outcome of this attempt.
        isAucVerifyIamge = false;

        if (mCallbackWeakReference.get() == null) {
            Log.d(TAG, "LoginCallback not set");
            return;
        }

        mCallbackWeakReference.get().setLoadingIndicator(true);
        // defer runs authenticate only on subscription, so the blocking call happens on the io
        // thread, and anything it throws arrives at the error action below.
        Observable.defer(new Func0<Observable<ClientToken>>() {

            @Override
            public Observable<ClientToken> call() {

                return Observable.just(mAuth.authenticate(mContext, username, password, Integer.valueOf(mAucConfig.getAppId()), mAucConfig.getAppClient(), identifyCode, mAuthProvider.getSessionId(), mAucConfig.getSolution(), mAucConfig.getCustomSolutioncode()));
            }
        }).subscribeOn(Schedulers.io())// 网络请求工作在后台线程，避免show loading的时候卡住当前线程
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ClientToken>() {
            @Override
            public void call(ClientToken clientToken) {
                String userAccessToken = mAuthProvider.getUserAccessToken();
                String refreshToken = clientToken.getRefreshToken();
                if (mCallbackWeakReference.get() == null) {
                    Log.d(TAG, "LoginCallback not set");
                    return;
                }
                // Success means the session now holds a user access token and the returned token's
                // refresh-token field is empty; otherwise that field carries the failure text used
                // below.
                if (!TextUtils.isEmpty(userAccessToken) && TextUtils.isEmpty(refreshToken)) {// 成功登陆
                    mCallbackWeakReference.get().showVerifyImageView(null);
                    // Clears the stored verification image so that a later failure without a new
                    // image does not show the old one.
                    mAuthProvider.setVerifyImage("");
                    Log.d(TAG, "auc登陆成功，账号已同步uc，再次尝试uc登陆");
                    // With a success callback the loading indicator stays on, because the caller
                    // continues with another login.
                    if (mOnAucLoginSuccessCallback != null) {
                        mOnAucLoginSuccessCallback.onAucLoginSuccessCallback(username, password);
                    } else {
                        mCallbackWeakReference.get().setLoadingIndicator(false);
                        mCallbackWeakReference.get().onLoginSecessfully();
                    }
                } else {
                    mCallbackWeakReference.get().setLoadingIndicator(false);
                    String verifyImage = mAuthProvider.getVerifyImage();
                    if (!TextUtils.isEmpty(verifyImage)) {
                        mCallbackWeakReference.get().showVerifyImageView(verifyImage);
                        isAucVerifyIamge = true;
                    } else {
                        mCallbackWeakReference.get().showVerifyImageView(null);
                    }

                    // Example: on a first attempt with no code typed, a refresh-token text equal
                    // to the invalid-code message leaves the new image on screen without reporting
                    // a failure.
                    if (TextUtils.isEmpty(identifyCode) && TextUtils.equals(refreshToken, "无效验证码")) {// 未输入验证码时的“无效验证码”不报登陆失败
                        return;
                    }
                    mCallbackWeakReference.get().onLoginFailed(null, refreshToken);
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (mCallbackWeakReference.get() == null) {
                    Log.d(TAG, "LoginCallback not set");
                    return;
                }

                mAuthProvider.setVerifyImage("");

                mCallbackWeakReference.get().setLoadingIndicator(false);
                // An account-not-found message is rewritten to the incorrect-password message, so
                // both cases look the same to the user.
                String errorMessage = throwable.getMessage();
                if (errorMessage != null && errorMessage.contains("账号不存在")) {
                    errorMessage = "密码不正确";
                }
                mCallbackWeakReference.get().onLoginFailed(null, errorMessage);
            }
        });
    }

    /**
     * Fetches a fresh AUC verification image for the configured app and solution and shows it;
     * failures are reported through onLoginFailed. setCallback must have been called first,
     * because the indicator is set before any null check.
     */
    protected void remoteVerifyCode() {
        // 更新验证码
        mCallbackWeakReference.get().setLoadingIndicator(true);

        Observable.defer(new Func0<Observable<String>>() {

            @Override
            public Observable<String> call() {

                try {
                    // Checked exceptions are wrapped so that they reach the error action instead
                    // of escaping the deferred call.
                    return Observable.just(new AuthFacade().refreshVerifyCode(AppContextHolder.getContext(), Integer.valueOf(mAucConfig.getAppId()), mAucConfig.getSolution(), null));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }).subscribeOn(Schedulers.io())// 网络请求工作在后台线程，避免show loading的时候卡住当前线程
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {

            @Override
            public void call(String verifyImgUrl) {
                if (mCallbackWeakReference.get() == null) {
                    Log.d(TAG, "LoginCallback not set");
                    return;
                }

                mCallbackWeakReference.get().setLoadingIndicator(false);
                mCallbackWeakReference.get().showVerifyImageView(verifyImgUrl);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (mCallbackWeakReference.get() == null) {
                    Log.d(TAG, "LoginCallback not set");
                    return;
                }

                mCallbackWeakReference.get().setLoadingIndicator(false);
                mCallbackWeakReference.get().onLoginFailed(null, throwable.getMessage());
            }
        });

    }

    @Override
    protected void login(String username, String password, String identifyCode) {
        aucLogin(username, password, identifyCode);
    }

    @Override
    protected void updateIdentifyCode() {
        remoteVerifyCode();
    }

    public interface OnAucLoginSuccessCallback {
        void onAucLoginSuccessCallback(String username, String password);
    }

    /**
     * Read by CompateLoginService to send login and image refresh here instead of to UC.
     */
    public boolean isAucVerifyIamge() {
        return isAucVerifyIamge;
    }

}
