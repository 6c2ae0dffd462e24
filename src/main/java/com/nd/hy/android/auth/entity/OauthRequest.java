/*
 * Mutable parameter holder for one OAuth token request. Callers create an empty instance, set only
 * the fields their grant needs, and pass it to a HyAuthModule token call. Unset strings stay null
 * and unset ints stay 0. The tasks in this package fill grantType, responseType, source,
 * clientType and clientSecret, and add refreshToken for a refresh. They leave the password,
 * verify-code, device and third-party fields unset. No setter checks its input, so the last value
 * written wins.
 */
package com.nd.hy.android.auth.entity;

import com.nd.hy.android.auth.module.PicVerifyCodeResultType;

public class OauthRequest {
    /**
     * ClientCredentialsTask writes "client_credentials" here and RefreshTokenTask writes
     * "refresh_token".
     */
    private String grantType;//授权类型
    private String clientId;//App标识
    /**
     * Both tasks in this package pass their clientId constructor argument through setClientSecret
     * into this field; neither calls setClientId.
     */
    private String clientSecret;//App秘钥
    private String redirectUri;//重定向url
    /**
     * Both tasks set this to "token".
     */
    private String responseType;//响应类型
    private String state;//状态
    private String scope;//范围
    private String username;//账号
    private String password;//密码
    private String accessToken;//token访问码
    /**
     * Only the refresh grant fills this. RefreshTokenTask copies the stored client_refresh_token
     * value here and builds no request at all when that value is null or empty.
     */
    private String refreshToken;//token刷新码
    /**
     * A primitive, so a request that never calls setSource reads back 0 rather than null.
     */
    private int source;//账号来源
    /**
     * Also 0 until set. The tasks choose 3002 when EnvironmentUtil reports a test environment and
     * 3001 otherwise.
     */
    private int clientType;//客户端类型
    private String verifyCode; //验证码
    private String verifyCodeId; //图片验证码Id
    /**
     * An object reference, unlike the int fields, so it stays null unless setVerifyCodeResult is
     * called.
     */
    private PicVerifyCodeResultType verifyCodeResult;
    private String deviceId;
    private String appKey;
    private String platform;
    private String organization;
    private String thirdToken;
    private String codeVerifier;
    private String loginName;

    public String getGrantType() {
        return grantType;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getResponseType() {
        return responseType;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public int getSource() {
        return source;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getClientType() {
        return clientType;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setClientType(int clientType) {
        this.clientType = clientType;
    }

    public String getScope() {
        return scope;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCodeId(String verifyCodeId) {
        this.verifyCodeId = verifyCodeId;
    }

    public String getVerifyCodeId() {
        return verifyCodeId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    /**
     * codeVerifier and loginName have setters but no getters in this class, so callers can write
     * them but cannot read them back through this type.
     */
    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public PicVerifyCodeResultType getVerifyCodeResult() {
        return verifyCodeResult;
    }

    public void setVerifyCodeResult(PicVerifyCodeResultType verifyCodeResult) {
        this.verifyCodeResult = verifyCodeResult;
    }
}
