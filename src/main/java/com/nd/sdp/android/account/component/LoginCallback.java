package com.nd.sdp.android.account.component;

/**
 * Description :登陆回调接口
 */
public interface LoginCallback {

    /**
     * 登陆成功通知
     */
    void onLoginSecessfully();

    /**
     * 登陆失败通知
     *
     * @param errorCode error code
     * @param errorMsg  error message
     */
    void onLoginFailed(String errorCode, String errorMsg);

    /**
     * 显示验证码图片，不需要显示时传null
     *
     * @param verifyUrl 验证图片地址，可空
     */
    void showVerifyImageView(String verifyUrl);


    /**
     * Whether to show a loading animation
     *
     * @param isVisible true:show; false:hidden.
     */
    void setLoadingIndicator(boolean isVisible);
}
