/*
 * Exposes the auth server calls as static methods over one shared Retrofit proxy, HY_API, which
 * init builds for the test or release server. Each wrapper passes its request object or arguments
 * to the matching HyAuthApi method by position. All but the two authorization-code steps then call
 * checkResultCode on the returned entry before handing it back. init must run before any static
 * call, and every call blocks the calling thread until the server answers.
 */
package com.nd.hy.android.auth;

import android.content.Context;

import com.nd.hy.android.auth.api.HyAuthApi;
import com.nd.hy.android.auth.api.HyAuthClient;
import com.nd.hy.android.auth.exception.AuthLoginException;
import com.nd.hy.android.auth.exception.HyException;
import com.nd.hy.android.auth.module.AccessGrantResult;
import com.nd.hy.android.auth.module.AuthParams;
import com.nd.hy.android.auth.module.AuthorizationCodeResult;
import com.nd.hy.android.auth.module.BaseResultEntry;
import com.nd.hy.android.auth.module.MobileToken;
import com.nd.hy.android.auth.module.PicVerifyCodeRequest;
import com.nd.hy.android.auth.module.PicVerifyCodeResult;
import com.nd.hy.android.auth.module.PicVerifyCodeResultType;
import com.nd.hy.android.auth.module.ServerTimeEntry;
import com.nd.hy.android.auth.module.SmsType;
import com.nd.hy.android.auth.module.UserInfoResult;
import com.nd.hy.android.auth.utils.AccessTokenChecker;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.auth.entity.OauthRequest;

public enum  HyAuthModule {

    /**
     * The constant carries no per-instance state; the proxy lives in the static HY_API field, so
     * every wrapper is static.
     */
    INSTANCE;

    /**
     * Stores the context in AppContextHolder, which AucUserRecord's constructor later reads when
     * it creates its AuthSession.
     */
    public void setAppContext(Context context){
        AppContextHolder.setContext(context);
    }

    /**
     * 不包含appid 以及 appkey 需手动设置
     * 已经弃用，请使用  init(Context context, int appId, String appKey, boolean development) 进行替代
     * @param context
     * @param development 是否是开发版本
     */
    @Deprecated
    public void init(Context context, boolean development) {
        // A null context leaves whatever AppContextHolder already holds in place instead of
        // clearing it.
        if (context != null) setAppContext(context);
        // Each call replaces HY_API with a freshly built proxy, so the last init decides which
        // server every later static call reaches.
        HY_API = (development ? HyAuthClient.TEST : HyAuthClient.RELEASE).generateApi();
    }

    /**
     * @param context
     * @param appId
     * @param appKey
     * @param development  是否是开发版本
     */
    public void init(Context context, int appId, String appKey, boolean development) {
        if (context != null) setAppContext(context);
        HY_API = (development ? HyAuthClient.TEST : HyAuthClient.RELEASE).generateApi();
        // Unlike the deprecated overload, this one also passes appId and appKey to
        // AccessTokenChecker, and it passes the context argument as given, even when it is null.
        AccessTokenChecker.ensureAccessToken(context,appId,appKey);
    }

    /**
     * Password grant. Request values fill requestTokenByPassword's fields in order, so getSource
     * becomes client_id, getClientType terminal_code, getPlatform solution, getOrganization
     * customsolutioncode and getDeviceId ipaddress.
     */
    public static BaseResultEntry<AccessGrantResult> getOauthTokenByUsernameAndPassword(
            OauthRequest  request
    )throws AuthLoginException {
        BaseResultEntry<AccessGrantResult> grantResultBaseResultEntry = HY_API.requestTokenByPassword(
                request.getGrantType(),
                request.getUsername(),
                request.getPassword(),
                request.getResponseType(),
                request.getSource(),
                request.getClientSecret(),
                request.getClientType(),
                request.getPlatform(),
                request.getOrganization(),
                request.getVerifyCodeId(),
                request.getVerifyCode(),
                request.getDeviceId(),
                request.getVerifyCodeResult()
        );
        // checkResultCode runs before the entry is returned, so anything it raises reaches the
        // caller instead of the entry.
        grantResultBaseResultEntry.checkResultCode();
        return grantResultBaseResultEntry;
    }

    /**
     * The eleven getters are matched to registerUser's eleven form fields by position only, so
     * reordering either list changes what the server receives.
     */
    public static BaseResultEntry<AccessGrantResult> register(PicVerifyCodeRequest request) throws AuthLoginException {
        BaseResultEntry<AccessGrantResult> grantResultBaseResultEntry = HY_API.registerUser(
                request.getSessionId(),
                request.getToken(),
                request.getRedirectUrl(),
                request.getScope(),
                request.getResultType(),
                request.isEnabled(),
                request.getImageUrl(),
                request.getImageBase64(),
                request.getHint(),
                request.getMessage(),
                request.getTag());
        grantResultBaseResultEntry.checkResultCode();
        return grantResultBaseResultEntry;
    }

    /**
     * Null until init runs; every static method dereferences it, so a call made before init throws
     * NullPointerException.
     */
    private static HyAuthApi HY_API;

    /**
     * Registration that carries both a mobile verification token and an SMS code. cardNum is sent
     * as the idcard field and customSolCode as solutionCode.
     */
    public static BaseResultEntry<AccessGrantResult> mobileRegister(
            String accessToken,
            String verifyMobileToken,
            String smsVerifyCode,
            String password,
            String userName,
            String cardNum,
            String email,
            String ipAddress,
            String customSolCode) throws AuthLoginException{
        BaseResultEntry<AccessGrantResult> grantResultBaseResultEntry = HY_API.registerByToken(
                accessToken,
                verifyMobileToken,
                smsVerifyCode,
                password,
                userName,
                cardNum,
                email,
                ipAddress,
                customSolCode
        );
        grantResultBaseResultEntry.checkResultCode();
        return grantResultBaseResultEntry;
    }

    /**
     * email and phone become securityEmail and securityMobile. The email subject, template and
     * display name are fixed literals that the caller cannot change. Nothing is returned, so the
     * only sign of failure is what checkResultCode raises.
     */
    public static void customSecurityEdit(String accessToken, String password, String solution, String email, String phone) throws AuthLoginException {
        BaseResultEntry baseResultEntry = HY_API.editCustomSecurity(accessToken, password, solution, email, phone, "HY AUC", "$verify$", "HY AUC");
        baseResultEntry.checkResultCode();
    }

    /**
     * The six AuthParams values map in order to access_token, solution, account, password,
     * sessionId and verifyCode.
     */
    public static BaseResultEntry<AccessGrantResult> registerCustom(AuthParams params) throws AuthLoginException {
        BaseResultEntry<AccessGrantResult> grantResultBaseResultEntry = HY_API.registerCustomSolution(
                params.getFirstValue(),
                params.getSecondValue(),
                params.getThirdValue(),
                params.getFourthValue(),
                params.getFifthValue(),
                params.getSixthValue());
        grantResultBaseResultEntry.checkResultCode();
        return grantResultBaseResultEntry;
    }

    /**
     * Registers by mobile and SMS code alone, with no username, email or id card fields, using the
     * registerByMobile endpoint.
     */
    public static BaseResultEntry<AccessGrantResult> registerByPhone(
            String accessToken,
            String mobile,
            String smsVerifyCode,
            String password,
            String ipAddress,
            String solutionCode)throws AuthLoginException{
        BaseResultEntry<AccessGrantResult> grantResultBaseResultEntry = HY_API.registerByMobile(
               accessToken,
                mobile,
                smsVerifyCode,
                password,
                ipAddress,
                solutionCode
        );
        grantResultBaseResultEntry.checkResultCode();
        return grantResultBaseResultEntry;
    }

    /**
     * Sends mobile, sessionId and verifyCode to the mobile-token endpoint and returns the
     * MobileToken entry once the result code is checked.
     */
    public static BaseResultEntry<MobileToken> registerMobileToken(
            String accessToken,
            String mobile,
            String sessionId,
            String verifyCode,
            String solutionCode) throws AuthLoginException{
        BaseResultEntry<MobileToken> tokenBaseResultEntry =
                HY_API.registerMobileToken(
                        accessToken,
                        mobile,
                        sessionId,
                        verifyCode,
                        solutionCode);
        tokenBaseResultEntry.checkResultCode();
        return tokenBaseResultEntry;
    }

    /**
     * smsType goes into the form as its string form; ipadress is sent under the ipAddress key.
     */
    public static BaseResultEntry sendRegisterSmsCode(
            String accessToken,
            String mobile,
            SmsType smsType,
            String ipadress,
            String solutionCode)throws AuthLoginException{
        BaseResultEntry baseResultEntry = HY_API.sendSmsCode(
                accessToken,
                mobile,
                smsType,
                ipadress,
                solutionCode);
        baseResultEntry.checkResultCode();
        return baseResultEntry;
    }

    /**
     * Targets the recipient through the token field instead of a mobile number and SMS type.
     */
    public static BaseResultEntry sendRegisterSmsCodeByToken(
            String accessToken,
            String token,
            String ipAddress,
            String solutionCode) throws AuthLoginException{
        BaseResultEntry baseResultEntry = HY_API.sendSmsCodeByToken(
                accessToken,
                token,
                ipAddress,
                solutionCode);
        baseResultEntry.checkResultCode();
        return baseResultEntry;
    }

    /**
     * Refresh grant: only the grant type, refresh token, response type and client fields are sent;
     * username, password and platform in the request are not used.
     */
    public static BaseResultEntry<AccessGrantResult> getOauthTokenByRefreshToken(
            OauthRequest  request
    )throws AuthLoginException {
        BaseResultEntry<AccessGrantResult> grantResultBaseResultEntry = HY_API.refreshOauthToken(
                request.getGrantType(),
                request.getRefreshToken(),
                request.getResponseType(),
                request.getSource(),
                request.getClientSecret(),
                request.getClientType()
        );
        grantResultBaseResultEntry.checkResultCode();
        return grantResultBaseResultEntry;
    }

    /**
     * Client-only grant with no user fields. As in the password grant, getSource and getClientType
     * become client_id and terminal_code.
     */
    public static BaseResultEntry<AccessGrantResult> getOauthTokenByClientId(
            OauthRequest  request
    )throws AuthLoginException {
        BaseResultEntry<AccessGrantResult> grantResultBaseResultEntry = HY_API.requestClientToken(
                request.getGrantType(),
                request.getResponseType(),
                request.getSource(),
                request.getClientSecret(),
                request.getClientType()
        );
        grantResultBaseResultEntry.checkResultCode();
        return grantResultBaseResultEntry;
    }

    /**
     * Returns the entry without checkResultCode, so a failure code in the reply reaches the caller
     * inside the entry. It is declared with HyException rather than AuthLoginException.
     */
    public static BaseResultEntry<AuthorizationCodeResult> getOauthAuthorizationTokenStep1(
            OauthRequest  request
    )throws HyException {
        return  HY_API.requestAuthorizationCode(
                request.getResponseType(),
                request.getUsername(),
                request.getRedirectUri(),
                request.getSource(),
                request.getClientType(),
                request.getPassword(),
                request.getPlatform(),
                request.getVerifyCodeId(),
                request.getVerifyCode(),
                request.getScope(),
                request.getDeviceId(),
                request.getVerifyCodeResult()
        );
    }

    /**
     * The authorization code is read from the request's getVerifyCode and sent as the code field.
     * client_secret comes before client_id in this call. As in step one, the entry is returned
     * unchecked.
     */
    public static BaseResultEntry<AccessGrantResult> getOauthAuthorizationTokenStep2(
            OauthRequest  request
    )throws HyException {
        return  HY_API.exchangeAuthorizationCode(
                request.getGrantType(),
                request.getRedirectUri(),
                request.getVerifyCode(),
                request.getResponseType(),
                request.getClientSecret(),
                request.getSource(),
                request.getClientType());
    }

    /**
     * getThirdToken becomes third_token, getPlatform the solution field and getOrganization
     * customsolutioncode.
     */
    public static BaseResultEntry<AccessGrantResult> getThirdOauthToken(
            OauthRequest  request
             )throws AuthLoginException {
        BaseResultEntry<AccessGrantResult> grantResultBaseResultEntry = HY_API.requestThirdPartyToken(
                request.getGrantType(),
                request.getThirdToken(),
                request.getPlatform(),
                request.getResponseType(),
                request.getSource(),
                request.getClientSecret(),
                request.getClientType(),
                request.getOrganization()
                );
        grantResultBaseResultEntry.checkResultCode();
        return grantResultBaseResultEntry;
    }

    /**
     * Always asks for the Default result type with isMust set to true; only appId, solution and
     * ipAddress vary.
     */
    public static BaseResultEntry<PicVerifyCodeResult> getVerifyCode(int appId, String solution, String ipAddress) throws AuthLoginException {
        BaseResultEntry<PicVerifyCodeResult> picVerifyCodeResultBaseResultEntry = HY_API.fetchPicVerifyCode(
                appId, solution, ipAddress, PicVerifyCodeResultType.Default, true);
        picVerifyCodeResultBaseResultEntry.checkResultCode();
        return picVerifyCodeResultBaseResultEntry;
    }

    /**
     * Uses the same fixed Default type and isMust true as getVerifyCode, but sends an access token
     * and solution code instead of an appId.
     */
    public static BaseResultEntry<PicVerifyCodeResult> getRegisterVerifyCode(
            String accessToken,
            String customSolutionCode,
            String ipAddress
    ) throws AuthLoginException{
        BaseResultEntry<PicVerifyCodeResult> picVerifyCodeResultBaseResultEntry = HY_API.fetchRegisterVerifyCode(
                accessToken, ipAddress, PicVerifyCodeResultType.Default, true, customSolutionCode);
        picVerifyCodeResultBaseResultEntry.checkResultCode();
        return picVerifyCodeResultBaseResultEntry;
    }

    /**
     * The token travels as a query parameter, so it appears in the request URL.
     */
    public static BaseResultEntry<AccessGrantResult> verfiyOauthToken(String accessToken) throws AuthLoginException {
        BaseResultEntry<AccessGrantResult> accessGrantResultBaseResultEntry = HY_API.validateAccessToken(accessToken);
        accessGrantResultBaseResultEntry.checkResultCode();
        return accessGrantResultBaseResultEntry;
    }

    /**
     * Takes no arguments; only the reply's result code is checked.
     */
    public static BaseResultEntry<ServerTimeEntry> getServerTime() throws AuthLoginException {
        BaseResultEntry<ServerTimeEntry> serverTimeEntryBaseResultEntry = HY_API.fetchServerTime();
        serverTimeEntryBaseResultEntry.checkResultCode();
        return serverTimeEntryBaseResultEntry;
    }

    /**
     * The token is sent as the accessToken query parameter of a GET request.
     */
    public static BaseResultEntry<UserInfoResult> getUserInfo(String accessToken) throws AuthLoginException {
        BaseResultEntry<UserInfoResult> userInfoResultBaseResultEntry = HY_API.fetchUserInfo(accessToken);
        userInfoResultBaseResultEntry.checkResultCode();
        return userInfoResultBaseResultEntry;
    }

    /**
     * The entry has no declared payload type, so the result code check is the whole answer.
     */
    public static BaseResultEntry usernameValid(String accessToken, String userName, String customSolutionCode) throws AuthLoginException {
        BaseResultEntry baseResultEntry = HY_API.validateUsername(accessToken, userName, customSolutionCode);
        baseResultEntry.checkResultCode();
        return baseResultEntry;
    }

    /**
     * Same shape as usernameValid, checking the mobile number against the given solution code.
     */
    public static BaseResultEntry mobileValid(String accessToken, String mobile, String customSolutionCode) throws AuthLoginException {
        BaseResultEntry baseResultEntry = HY_API.validateMobile(accessToken, mobile, customSolutionCode);
        baseResultEntry.checkResultCode();
        return baseResultEntry;
    }

    /**
     * idCard is sent under the key idCard, not the lower-case idcard that the register calls use.
     */
    public static BaseResultEntry userIdentityEdit(
            String accessToken,
            String password,
            String userName,
            String mobile,
            String smsVerifyCode,
            String email,
            String idCard,
            String ipAddress,
            String solutionCode)throws AuthLoginException{
        BaseResultEntry editIdentityResult = HY_API.editUserIdentity(
                accessToken,
                password,
                userName,
                mobile,
                smsVerifyCode,
                email,
                idCard,
                ipAddress,
                solutionCode
        );
        editIdentityResult.checkResultCode();
        return editIdentityResult;
    }
    /**
     * password is the current password and newPassword the replacement; both go in the form
     * together with access_token.
     */
    public static BaseResultEntry editPassword(
            String accessToken,
            String password,
            String newPassword,
            String ipAddress,
            String solutionCode
    ) throws AuthLoginException {
        BaseResultEntry baseResultEntry = HY_API.editPassword(
                accessToken,
                password,
                newPassword,
                ipAddress,
                solutionCode
        );
        baseResultEntry.checkResultCode();
        return baseResultEntry;
    }
}
