/*
 * Wraps the HyAuthModule OAuth calls for login, registration, token renewal, third-party binding,
 * field validation and verify-code refresh, and stores their results through AuthSession. Several
 * registration and validation methods read a cached client-credentials token from AuthSession and
 * call clientAuth only when it is empty. On an AuthLoginException whose message contains
 * invalid_token, they fetch a new client token and call themselves again, and the repeat reads the
 * token that clientAuth just saved. User tokens from successful logins and registrations are saved
 * with saveUserToken, and picture verify-code challenges carried by exceptions are written to the
 * session. Methods returning ClientToken report a failure by putting its message in the
 * refresh-token field.
 */
package com.nd.hy.android.auth.auth;

import android.content.Context;
import android.text.TextUtils;

import com.nd.hy.android.auth.HyAuthModule;
import com.nd.hy.android.auth.entity.ClientToken;
import com.nd.hy.android.auth.entity.OauthRequest;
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
import com.nd.hy.android.auth.module.SmsType;
import com.nd.hy.android.auth.module.UserInfoResult;
import com.nd.hy.android.auth.utils.EncryptUtil;
import com.nd.hy.android.auth.utils.EnvironmentUtil;

/**
 * A single-element enum, so INSTANCE is the only instance. It holds no mutable state of its own:
 * each method builds a new AuthSession for the Context it is given and keeps all tokens there.
 */
public enum AuthClient {
    INSTANCE;

    private final String TAG = "AuthClient";

    /**
     * 邮箱自定义密码注册
     */
    public ClientToken registerCustomByEmail(Context context, int user_type, String securityCode,
                                             String email, String username, String password, String fullName, String phone)
    {
        // Unlike the other registration methods, this one always requests a new client token and
        // does not read the cached one. A failure there returns at once, with the exception
        // message as the error text.
        ClientToken clientToken = new ClientToken();
        String accessToken;
        BaseResultEntry<AccessGrantResult> grantResult;
        try {
            accessToken = clientAuth(context, user_type, securityCode);
        } catch (Exception e) {
            e.printStackTrace();
            clientToken.setRefreshToken(e.getMessage());
            return clientToken;
        }
        // The password is encrypted once, and the same encrypted value goes to both registerCustom
        // and customSecurityEdit.
        String encryptedPassword = EncryptUtil.encryptPassword(password);
        // The slots are positional: access token, email, username, encrypted password, full name,
        // phone, in that order.
        AuthParams authParams = new AuthParams.Builder()
                .withFirstValue(accessToken)
                .withSecondValue(email)
                .withThirdValue(username)
                .withFourthValue(encryptedPassword)
                .withFifthValue(fullName)
                .withSixthValue(phone)
                .build();
        try {
            grantResult = HyAuthModule.registerCustom(authParams);
            AccessGrantResult accessGrantResult = grantResult.getData();
            // A grant that is missing, or that has no access token, counts as a failed
            // registration, and the server message becomes the error text.
            if (accessGrantResult == null || accessGrantResult.getAccessToken() == null) {
                clientToken.setRefreshToken(grantResult.getMessage());
            } else {
                // The call uses the new user access token, not the client token. The final
                // argument is passed as null.
                HyAuthModule.customSecurityEdit(accessGrantResult.getAccessToken(), encryptedPassword,
                        email, username, null);
                clientToken.setAccessToken(accessGrantResult.getAccessToken());
                clientToken.setRefreshToken(null);
                // The plaintext password and the username are passed on, and the username becomes
                // the stored last account.
                afterLogin(context, accessGrantResult, username, password);

            }
        } catch (AuthLoginException e) {
            e.printStackTrace();
            clientToken.setAccessToken(null);
            clientToken.setRefreshToken(e.getMessage());
        }
        return clientToken;
    }

    public ClientToken register(Context context, int user_type, String securityCode,
                                String password, String username, String scope,
                                PicVerifyCodeResultType resultType, boolean isEnabledPicVerifyCode,
                                String PreEmail, String fullName,
                                String identityNumber, String identityType,
                                String realPhone) {
        ClientToken result = new ClientToken();
        AuthSession authSession = new AuthSession(context);
        // A cached client token is reused as it is. A new one is fetched only when nothing is
        // stored or the stored value is empty.
        String accessToken = authSession.getClientAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            try {
                accessToken = clientAuth(context, user_type, securityCode);
            } catch (Exception e) {
                e.printStackTrace();
                result.setRefreshToken(e.getMessage());
                return result;
            }
        }
        // Each argument travels in a builder slot whose name differs from the value it carries.
        // For example, username goes in withRedirectUrl, PreEmail in withImageUrl, fullName in
        // withImageBase64 and realPhone in withTag. Keep this mapping when changing the call.
        PicVerifyCodeRequest request = new PicVerifyCodeRequest.Builder()
                .withSessionId(accessToken)
                .withToken(EncryptUtil.encryptPassword(password))
                .withRedirectUrl(username)
                .withScope(scope)
                .withResultType(resultType)
                .withEnabled(isEnabledPicVerifyCode)
                .withImageUrl(PreEmail)
                .withImageBase64(fullName)
                .withHint(identityNumber)
                .withMessage(identityType)
                .withTag(realPhone)
                .build();
        //清除注册用的图片验证码会话
        authSession.setRegisterSessionId(null);
        // The register challenge is cleared before the request, so a successful registration
        // leaves none behind. A new challenge is written only in the failure branch below.
        authSession.setRegisterVerifyImage(null);
        try {
            BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.register(request);
            AccessGrantResult accessGrantResult = grantResult.getData();
            if (accessGrantResult == null) {
                result.setRefreshToken(grantResult.getMessage());
            } else {
                result.setAccessToken(accessGrantResult.getAccessToken());
                result.setRefreshToken(null);
                // PreEmail, not username, is saved as the last account.
                afterLogin(context, accessGrantResult, PreEmail, password);
            }
        } catch (AuthLoginException ex) {
            ex.printStackTrace();
            // A rejected client token shows up as invalid_token in the message. clientAuth saves
            // the new token, and the recursive call then picks it up through getClientAccessToken,
            // because the cache is no longer empty.
            if (ex.getMessage().contains("invalid_token")) {
                try {
                    clientAuth(context, user_type, securityCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setRefreshToken(e.getMessage());
                    return result;
                }
                // The repeated call starts from the top, so it clears the register challenge again
                // and rebuilds the request with a newly encrypted password.
                return register(context, user_type, securityCode, password, username, scope, resultType,
                        isEnabledPicVerifyCode, PreEmail, fullName, identityNumber, identityType, realPhone);
            } else {
                result.setAccessToken(null);
                result.setRefreshToken(ex.getMessage());
                // The challenge is kept under the register keys, which are separate from the login
                // session id and image used by auth.
                PicVerifyCodeResult picVerifyCodeResult = ex.getPicVerifyCodeResult();
                if (picVerifyCodeResult != null) {
                    authSession.setRegisterSessionId(picVerifyCodeResult.getSessionId());
                    authSession.setRegisterVerifyImage(picVerifyCodeResult.getImage());
                }
            }
        }
        return result;
    }

    public ClientToken mobileRegister(Context context, int user_type, String securityCode, String mobile,
                                      String smsCode, String passport, String userName, String fullName,
                                      String checkUsername, String devSign, String param
    ) {
        ClientToken result = new ClientToken();
        AuthSession authSession = new AuthSession(context);
        String accessToken = authSession.getClientAccessToken();
        if (TextUtils.isEmpty(accessToken)) {
            try {
                accessToken = clientAuth(context, user_type, securityCode);
            } catch (Exception e) {
                e.printStackTrace();
                result.setRefreshToken(e.getMessage());
                return result;
            }
        }

        //清除注册用的图片验证码会话
        authSession.setRegisterSessionId(null);
        authSession.setRegisterVerifyImage(null);
        try {
            // The passport is encrypted for the request only. Its plaintext goes to afterLogin,
            // with null as the last account.
            BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.mobileRegister(
                    accessToken, mobile, smsCode,
                    EncryptUtil.encryptPassword(passport), userName, fullName,
                    checkUsername, devSign, param);
            AccessGrantResult accessGrantResult = grantResult.getData();
            if (accessGrantResult == null) {
                result.setRefreshToken(grantResult.getMessage());
            } else {
                result.setAccessToken(accessGrantResult.getAccessToken());
                result.setRefreshToken(null);
                afterLogin(context, accessGrantResult, null, passport);
            }
        } catch (AuthLoginException ex) {
            ex.printStackTrace();
            // Same invalid_token handling as register: a new client token is saved, and the whole
            // call is repeated with the original arguments.
            if (ex.getMessage().contains("invalid_token")) {
                try {
                    clientAuth(context, user_type, securityCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setRefreshToken(e.getMessage());
                    return result;
                }
                return mobileRegister(context, user_type, securityCode, mobile,
                        smsCode, passport, userName, fullName,
                        checkUsername, devSign, param);
            } else {
                result.setAccessToken(null);
                result.setRefreshToken(ex.getMessage());
                PicVerifyCodeResult picVerifyCodeResult = ex.getPicVerifyCodeResult();
                if (picVerifyCodeResult != null) {
                    authSession.setRegisterSessionId(picVerifyCodeResult.getSessionId());
                    authSession.setRegisterVerifyImage(picVerifyCodeResult.getImage());
                }
            }
        }
        return result;
    }

    /**
     * Only delegates to AuthSession.saveUserToken. loginPreValue becomes the stored last account.
     */
    private void afterLogin(Context context, AccessGrantResult accessGrantResult, String loginPreValue, String password) {
        AuthSession authSession = new AuthSession(context);
        authSession.saveUserToken(accessGrantResult, loginPreValue, password);

    }

    public ClientToken registerByPhone(Context context, int user_type, String securityCode,
                                       String username, String identityNumber,
                                       String passport, String preEmail, String username2) throws Exception {
        ClientToken result = new ClientToken();
        AuthSession authSession = new AuthSession(context);
        try {
            String accessToken = authSession.getClientAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                // clientAuth reports failure as a plain Exception, which the AuthLoginException
                // handler below does not catch. So, unlike register, a client-token failure here
                // reaches the caller through the throws clause instead of being returned in the
                // result.
                accessToken = clientAuth(context, user_type, securityCode);
            }
            BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.registerByPhone(accessToken, username,
                    identityNumber, EncryptUtil.encryptPassword(passport), preEmail, username2);
            AccessGrantResult accessGrantResult = grantResult.getData();
            if (accessGrantResult == null) {
                result.setRefreshToken(grantResult.getMessage());
            } else {
                result.setAccessToken(accessGrantResult.getAccessToken());
                result.setRefreshToken(null);
                // The username argument, not username2, is saved as the last account. No picture
                // verify-code is stored on failure in this method.
                afterLogin(context, accessGrantResult, username, passport);
            }
        } catch (AuthLoginException ex) {
            ex.printStackTrace();
            if (ex.getMessage().contains("invalid_token")) {
                try {
                    clientAuth(context, user_type, securityCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setRefreshToken(e.getMessage());
                    return result;
                }
                return registerByPhone(context, user_type, securityCode, username,
                        identityNumber, passport, preEmail, username2);
            } else {
                result.setAccessToken(null);
                result.setRefreshToken(ex.getMessage());
            }
        }
        return result;
    }

    public void sendRegisterSmsCode(Context context, String mobile, SmsType smsType, String imgCode,
                                    String sessionId) throws Exception {
        AuthSession authSession = new AuthSession(context);
        try {
            // This uses the user access token, not the client token. When none is stored, the
            // method returns without sending anything and without an error.
            String accessToken = authSession.getUserAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                return;
            }
            HyAuthModule.sendRegisterSmsCode(accessToken, mobile, smsType, imgCode, sessionId);
        } catch (AuthLoginException ex) {
            // The AuthLoginException is rethrown as a plain Exception that keeps only its message,
            // so any picture verify-code result it carried is dropped.
            throw new Exception(ex.getMessage());
        }
    }

    public void sendRegisterSmsCodeByToken(Context context, int user_type, String securityCode,
                                           String mobile, String imgCode, String imgToken) throws Exception {
        AuthSession authSession = new AuthSession(context);
        try {
            // The SMS is sent with the client token, which is fetched when the cache is empty.
            // Failures other than invalid_token are rethrown with their message.
            String accessToken = authSession.getClientAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = clientAuth(context, user_type, securityCode);
            }
            HyAuthModule.sendRegisterSmsCodeByToken(accessToken, mobile, imgCode, imgToken);
        } catch (AuthLoginException ex) {
            if (ex.getMessage().contains("invalid_token")) {
                try {
                    clientAuth(context, user_type, securityCode);
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }
                sendRegisterSmsCodeByToken(context, user_type, securityCode, mobile, imgCode, imgToken);
            } else {
                throw new Exception(ex.getMessage());
            }
        }

    }

    public String registerMobileToken(Context context, int user_type, String securityCode,
                                      String mobile, String smsCode, String type, String userName) throws Exception {
        AuthSession authSession = new AuthSession(context);
        try {
            String accessToken = authSession.getClientAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = clientAuth(context, user_type, securityCode);
            }
            BaseResultEntry<MobileToken> mobileToken = HyAuthModule.registerMobileToken(accessToken, mobile,
                    smsCode, type, userName);
            // The method returns the token string from the response data, not the whole
            // MobileToken.
            return mobileToken.getData().getToken();

        } catch (AuthLoginException ex) {
            if (ex.getMessage().contains("invalid_token")) {
                try {
                    clientAuth(context, user_type, securityCode);
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }
                return registerMobileToken(context, user_type, securityCode,
                        mobile, smsCode, type, userName);
            } else {
                throw new Exception(ex.getMessage());
            }

        }
    }


    public ClientToken auth(Context context, String username, String password,
                            int user_type, String security_code, String state,
                            String scope, String platform, String organization) {
        ClientToken clientToken = new ClientToken();
        OauthRequest oauthRequest = new OauthRequest(); //参数见OauthRequest类
        oauthRequest.setGrantType("password");
        oauthRequest.setResponseType("token");
        int client_type;
        // The client type depends only on the environment: 3002 when EnvironmentUtil reports a
        // test environment, and 3001 otherwise. renewal, clientAuth, bindThirdTokenStep1,
        // bindThirdTokenStep2 and thirdAuth repeat the same choice.
        if (EnvironmentUtil.isTestEnvironment(context)) {
            client_type = 3002;
        } else {
            client_type = 3001;
        }
        oauthRequest.setClientType(client_type);
        oauthRequest.setUsername(username);
        // Only the encrypted password is put in the request. The plaintext is passed to
        // saveUserToken after a successful login.
        oauthRequest.setPassword(EncryptUtil.encryptPassword(password));
        oauthRequest.setSource(user_type);
        // The caller's security_code is sent as the client secret, and user_type is sent as the
        // source.
        oauthRequest.setClientSecret(security_code);
        oauthRequest.setState(state);
        oauthRequest.setScope(scope);
        oauthRequest.setPlatform(platform);
        oauthRequest.setOrganization(organization);
        oauthRequest.setVerifyCodeResult(PicVerifyCodeResultType.Default);
        AuthSession authSession = new AuthSession(context);
        // Any pending login challenge is cleared before the attempt, so after a failure the
        // session holds only a challenge from this response.
        authSession.setSessionId((String) null);
        authSession.setVerifyImage(null);
        try {
            BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.getOauthTokenByUsernameAndPassword(oauthRequest);
            AccessGrantResult accessGrantResult = grantResult.getData();
            if (accessGrantResult == null) {
                clientToken.setRefreshToken(grantResult.getMessage());
            } else {
                // A successful login overwrites every user key, including the login session id and
                // image, with values from the grant.
                authSession.saveUserToken(accessGrantResult, oauthRequest.getUsername(), password);
                clientToken.setAccessToken(accessGrantResult.getAccessToken());
                clientToken.setRefreshToken(null);
            }
        } catch (AuthLoginException ex) {
            clientToken.setAccessToken(null);
            // This method takes its error text from getDetail, whereas the registration methods
            // use getMessage.
            clientToken.setRefreshToken(ex.getDetail());
            PicVerifyCodeResult picVerifyCodeResult = ex.getPicVerifyCodeResult();
            // When the server asks for a picture code, its session id and image are stored under
            // the login keys. A later refreshVerifyCode call replaces them.
            if (picVerifyCodeResult != null) {
                authSession.setSessionId(picVerifyCodeResult.getSessionId());
                authSession.setVerifyImage(picVerifyCodeResult.getImage());
            }
        }
        return clientToken;
    }

    public String renewal(Context context, int user_type, String securityCode) throws Exception {
        OauthRequest oauthRequest = new OauthRequest();
        AuthSession authSession = new AuthSession(context);
        int client_type;
        if (EnvironmentUtil.isTestEnvironment(context)) {
            client_type = 3002;
        } else {
            client_type = 3001;
        }
        oauthRequest.setGrantType("refresh_token");
        // The refresh grant uses the stored user refresh token. The username and password are not
        // sent.
        oauthRequest.setRefreshToken(authSession.getUserRefreshToken());
        oauthRequest.setResponseType("token");
        oauthRequest.setSource(user_type);
        oauthRequest.setClientSecret(securityCode);
        oauthRequest.setClientType(client_type);
        try {
            BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.getOauthTokenByRefreshToken(oauthRequest);
            AccessGrantResult accessGrantResult = grantResult.getData();
            if (accessGrantResult == null) {
                // A response without grant data returns null and leaves the stored user token
                // unchanged.
                return null;
            } else {
                // The token is saved again with the stored last account and password, so the last
                // account survives the renewal.
                authSession.saveUserToken(accessGrantResult, authSession.getLastAccount(), authSession.getPassword());
                return accessGrantResult.getAccessToken();
            }
        } catch (AuthLoginException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public String refreshVerifyCode(Context context, int user_type, String securityCode, String sessionId) throws Exception {
        try {
            // No access token is used. user_type and securityCode go straight to the module
            // together with the caller's session id.
            BaseResultEntry<PicVerifyCodeResult> pictrueVerifyCode = HyAuthModule.getVerifyCode(user_type, securityCode, sessionId);
            PicVerifyCodeResult picVerifyCodeResult = pictrueVerifyCode.getData();
            AuthSession authSession = new AuthSession(context);
            if (picVerifyCodeResult != null) {
                // The new challenge replaces the login session id and image, and only the image
                // string is returned. Null means the response had no challenge, and the session is
                // then left as it was.
                authSession.setSessionId(picVerifyCodeResult.getSessionId());
                authSession.setVerifyImage(picVerifyCodeResult.getImage());
                return picVerifyCodeResult.getImage();
            } else {
                return null;
            }
        } catch (AuthLoginException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public String refreshRegisterVerifyCode(Context context, int user_type, String securityCode,
                                            String sessionId, String imgType) throws Exception {
        try {
            AuthSession authSession = new AuthSession(context);
            // Unlike refreshVerifyCode, this path needs a client token. The result is stored under
            // the register keys, and the usual invalid_token retry applies.
            String accessToken = authSession.getClientAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = clientAuth(context, user_type, securityCode);
            }

            BaseResultEntry<PicVerifyCodeResult> pictrueVerifyCode = HyAuthModule.getRegisterVerifyCode(accessToken,
                    sessionId, imgType);
            PicVerifyCodeResult picVerifyCodeResult = pictrueVerifyCode.getData();
            if (picVerifyCodeResult != null) {
                authSession.setRegisterSessionId(picVerifyCodeResult.getSessionId());
                authSession.setRegisterVerifyImage(picVerifyCodeResult.getImage());
                return picVerifyCodeResult.getImage();
            } else {
                return null;
            }
        } catch (AuthLoginException ex) {
            if (ex.getMessage().contains("invalid_token")) {
                try {
                    clientAuth(context, user_type, securityCode);
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }
                return refreshRegisterVerifyCode(context, user_type, securityCode,
                        sessionId, imgType);
            } else {
                throw new Exception(ex.getMessage());
            }
        }
    }

    public String verifyAuth(String accessToken) throws Exception {
        try {
            // The null check and TextUtils.isEmpty both return null before any request, so an
            // empty token never reaches the server.
            if (accessToken == null || TextUtils.isEmpty(accessToken)) {
                return null;
            } else {
                BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.verfiyOauthToken(accessToken);
                // The method returns the access token from the verification response, or null when
                // that response has no data.
                if (grantResult.getData() != null)
                    return grantResult.getData().getAccessToken();
                else
                    return null;
            }
        } catch (AuthLoginException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public String clientAuth(Context context, int user_type, String securityCode) throws Exception {
        // This is a client-credentials grant: it sends only the client type, source and client
        // secret, with no user.
        String grant_type = "client_credentials";
        String response_type = "token";
        int client_type;
        OauthRequest oauthRequest = new OauthRequest(); //参数见OauthRequest类
        AuthSession authSession = new AuthSession(context);
        oauthRequest.setGrantType(grant_type);
        oauthRequest.setResponseType(response_type);
        if (EnvironmentUtil.isTestEnvironment(context)) {
            client_type = 3002;
        } else {
            client_type = 3001;
        }
        oauthRequest.setClientType(client_type);
        oauthRequest.setSource(user_type);
        oauthRequest.setClientSecret(securityCode);
        try {
            BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.getOauthTokenByClientId(oauthRequest);
            AccessGrantResult accessGrantResult = grantResult.getData();
            // Without grant data, nothing is saved and null is returned. Callers that fetched a
            // token through this method then carry on with that null value.
            if (accessGrantResult == null) {
                return null;
            } else {
                // Saving here is what lets the invalid_token retries elsewhere read the new token
                // from the session.
                authSession.saveClientToken(accessGrantResult);
                return grantResult.getData().getAccessToken();
            }

        } catch (AuthLoginException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public String bindThirdTokenStep1(Context context, String username, String code,
                                      int user_type, String password, String platform,
                                      String scope, String state, String code_verifier,
                                      String loginName) throws Exception {
        OauthRequest oauthRequest = new OauthRequest(); //参数见OauthRequest类
        // Step one asks for an authorization code, not a token. It sets no grant type and no
        // client secret, and the code it returns is the code argument expected by
        // bindThirdTokenStep2.
        oauthRequest.setResponseType("code");
        oauthRequest.setUsername(username);
        oauthRequest.setVerifyCode(code);
        oauthRequest.setSource(user_type);
        int client_type;
        if (EnvironmentUtil.isTestEnvironment(context)) {
            client_type = 3002;
        } else {
            client_type = 3001;
        }
        oauthRequest.setClientType(client_type);
        oauthRequest.setPassword(EncryptUtil.encryptPassword(password));
        oauthRequest.setPlatform(platform);
        oauthRequest.setScope(scope);
        oauthRequest.setState(state);
        oauthRequest.setCodeVerifier(code_verifier);
        oauthRequest.setLoginName(loginName);
        oauthRequest.setVerifyCodeResult(PicVerifyCodeResultType.Default);
        try {
            BaseResultEntry<AuthorizationCodeResult> grantResult = HyAuthModule.getOauthAuthorizationTokenStep1(oauthRequest);
            AuthorizationCodeResult authorizationCodeResult = grantResult.getData();
            if (authorizationCodeResult == null) {
                return null;
            } else {
                return grantResult.getData().getCode();
            }
        } catch (HyException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public String bindThirdTokenStep2(Context context, String code, String redirect_url, String securityCode,
                                      int user_type) throws Exception {
        OauthRequest oauthRequest = new OauthRequest(); //参数见OauthRequest类
        // The code from step one is exchanged together with the client secret and redirect URI.
        oauthRequest.setGrantType("authorization_code");
        oauthRequest.setResponseType("token");
        oauthRequest.setSource(user_type);
        oauthRequest.setVerifyCode(code);
        oauthRequest.setClientSecret(securityCode);
        oauthRequest.setRedirectUri(redirect_url);
        int client_type;
        if (EnvironmentUtil.isTestEnvironment(context)) {
            client_type = 3002;
        } else {
            client_type = 3001;
        }
        oauthRequest.setClientType(client_type);
        try {
            BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.getOauthAuthorizationTokenStep2(oauthRequest);
            AccessGrantResult accessGrantResult = grantResult.getData();
            if (accessGrantResult == null) {
                return null;
            } else {
                // The access token is returned without being saved to AuthSession, so
                // getUserAccessToken is not changed by binding.
                return grantResult.getData().getAccessToken();
            }
        } catch (HyException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public String thirdAuth(Context context, String thirdToken, String platform,
                            String organization, int user_type, String securityCode
    ) throws Exception {
        OauthRequest oauthRequest = new OauthRequest(); //参数见OauthRequest类
        AuthSession authSession = new AuthSession(context);
        // The third-party token is exchanged for a user token, with the platform and organization
        // identifying where it came from.
        oauthRequest.setGrantType("thirdtoken");
        oauthRequest.setResponseType("token");
        oauthRequest.setPlatform(platform);
        oauthRequest.setOrganization(organization);
        oauthRequest.setThirdToken(thirdToken);
        oauthRequest.setSource(user_type);
        oauthRequest.setClientSecret(securityCode);
        int client_type;
        if (EnvironmentUtil.isTestEnvironment(context)) {
            client_type = 3002;
        } else {
            client_type = 3001;
        }
        oauthRequest.setClientType(client_type);
        try {
            BaseResultEntry<AccessGrantResult> grantResult = HyAuthModule.getThirdOauthToken(oauthRequest);
            AccessGrantResult accessGrantResult = grantResult.getData();
            if (accessGrantResult == null) {
                return null;
            } else {
                // The access token is read first, so the client id change below does not affect
                // the returned value.
                String accessToken = accessGrantResult.getAccessToken();
                // For this one platform and organization pair, the client id is set to 0 before
                // saving. Every other pair keeps the id from the server.
                if ("qq".equals(platform) && "91up".equals(organization))
                    accessGrantResult.setClientId(0);
                // Null is stored as the last account, so a third-party login clears the previous
                // account name.
                authSession.saveUserToken(accessGrantResult, null, null);
                return accessToken;
            }
        } catch (AuthLoginException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public boolean isCanModifyPwd(String accessToken) throws Exception {
        try {
            BaseResultEntry<UserInfoResult> userInfoResult = HyAuthModule.getUserInfo(accessToken);
            // The given token is used as it is, with no session lookup and no retry. The result
            // comes from the server's user info.
            return userInfoResult.getData().isCanModifyPwd();
        } catch (AuthLoginException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public void usernameValid(Context context, int user_type, String securityCode,
                              String email, String userName) throws Exception {
        AuthSession authSession = new AuthSession(context);
        try {
            // The method returns normally when the server accepts the values. A rejection surfaces
            // as a plain Exception carrying the server message, after one or more invalid_token
            // retries.
            String accessToken = authSession.getClientAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = clientAuth(context, user_type, securityCode);
            }
            HyAuthModule.usernameValid(accessToken, email, userName);

        } catch (AuthLoginException ex) {
            if (ex.getMessage().contains("invalid_token")) {
                try {
                    clientAuth(context, user_type, securityCode);
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }
                usernameValid(context, user_type, securityCode, email, userName);
            } else {
                throw new Exception(ex.getMessage());
            }
        }
    }

    public void mobileValid(Context context, int user_type, String securityCode,
                            String mobile, String fullName) throws Exception {
        AuthSession authSession = new AuthSession(context);
        try {
            // Same flow as usernameValid, but it checks the mobile number and full name with the
            // client token.
            String accessToken = authSession.getClientAccessToken();
            if (TextUtils.isEmpty(accessToken)) {
                accessToken = clientAuth(context, user_type, securityCode);
            }
            HyAuthModule.mobileValid(accessToken, mobile, fullName);

        } catch (AuthLoginException ex) {
            if (ex.getMessage().contains("invalid_token")) {
                try {
                    clientAuth(context, user_type, securityCode);
                } catch (Exception e) {
                    throw new Exception(e.getMessage());
                }
                mobileValid(context, user_type, securityCode, mobile, fullName);
            } else {
                throw new Exception(ex.getMessage());
            }

        }
    }

    public void userIdentityEdit(Context context, String password, String email,
                                 String username, String identity, String realName,
                                 String phone, String mobile, String validate) throws Exception {
        AuthSession authSession = new AuthSession(context);
        try {
            // The stored user access token is sent without checking it for emptiness. Only the
            // password is encrypted; the other fields go as given.
            String accessToken = authSession.getUserAccessToken();
            password = EncryptUtil.encryptPassword(password);
            HyAuthModule.userIdentityEdit(
                    accessToken, password, email, username, identity,
                    realName, phone, mobile, validate);

        } catch (AuthLoginException ex) {
            throw new Exception(ex.getMessage());
        }
    }

    public void editPassword(Context context, String oldPassword, String password, String imgCode,
                             String imgToken) throws Exception {
        AuthSession authSession = new AuthSession(context);
        try {
            String accessToken = authSession.getUserAccessToken();
            // Both the old and the new password are encrypted before sending. imgCode and imgToken
            // travel unchanged with the request.
            oldPassword = EncryptUtil.encryptPassword(oldPassword);
            password = EncryptUtil.encryptPassword(password);
            HyAuthModule.editPassword(accessToken, oldPassword, password, imgCode, imgToken);

        } catch (AuthLoginException ex) {
            throw new Exception(ex.getMessage());
        }
    }

}
