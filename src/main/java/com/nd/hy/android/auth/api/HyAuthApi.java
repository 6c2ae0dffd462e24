/*
 * Declares the auth server's HTTP endpoints as a Retrofit interface. HyAuthClient builds the
 * implementation and HyAuthModule calls it. Each method runs synchronously and decodes the reply
 * into a BaseResultEntry of the named payload type. Form methods send @Field values as an
 * urlencoded body and GET methods put @Query values in the URL. int, boolean and enum arguments go
 * out as their string form, and a null argument is left out of the request.
 */
package com.nd.hy.android.auth.api;

import com.nd.hy.android.auth.module.AccessGrantResult;
import com.nd.hy.android.auth.module.AuthorizationCodeResult;
import com.nd.hy.android.auth.module.BaseResultEntry;
import com.nd.hy.android.auth.module.MobileToken;
import com.nd.hy.android.auth.module.PicVerifyCodeResult;
import com.nd.hy.android.auth.module.PicVerifyCodeResultType;
import com.nd.hy.android.auth.module.ServerTimeEntry;
import com.nd.hy.android.auth.module.SmsType;
import com.nd.hy.android.auth.module.UserInfoResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * 认证相关接口
 */
public interface HyAuthApi {



    /**
     * Password grant on the path shared by six token methods, which the server tells apart by
     * grant_type and the fields present. Each annotation string is the literal key sent, so
     * renaming a Java parameter changes nothing on the wire.
     */
    @POST("/v1/oauth/token")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> requestTokenByPassword(@Field("grant_type") String grantType,
                                                                     @Field("username") String username,
                                                                     @Field("password") String password,
                                                                     @Field("response_type") String responseType,
                                                                     @Field("client_id") int clientId,
                                                                     @Field("client_secret") String clientSecret,
                                                                     @Field("terminal_code") int terminalCode,
                                                                     @Field("solution") String solution,
                                                                     @Field("customsolutioncode") String customsolutioncode,
                                                                     @Field("session_id") String sessionId,
                                                                     @Field("verifycode") String verifycode,
                                                                     @Field("ipaddress") String ipaddress,
                                                                     @Field("pic_result") PicVerifyCodeResultType picResult);

    /**
     * The only method here with no parameters, so it needs neither a token nor client fields.
     */
    @GET("/v1/oauth/servertime")
    public BaseResultEntry<ServerTimeEntry> fetchServerTime();


    /***
     * 图片验证码（通用）
     *
     * @param appId
     * @param solution
     * @param ipAddress
     * @param picResultType
     * @param isMust
     * @return
     */
    @GET("/v1/oauth/token/verifycode")
    public BaseResultEntry<PicVerifyCodeResult> fetchPicVerifyCode(
            @Query("appId") int appId,
            @Query("solution") String solution,
            @Query("ipAddress") String ipAddress,
            @Query("picResultType") PicVerifyCodeResultType picResultType,
            @Query("isMust") boolean isMust
    );

    /**
     * 注册图片验证（通用）
     *
     * @param accessToken
     * @param ipAddress
     * @param picResultType
     * @param isMust
     * @param customSolutionCode
     * @return
     */
    @GET("/v1/user/register/verifycode")
    public BaseResultEntry<PicVerifyCodeResult> fetchRegisterVerifyCode(
            @Query("access_token") String accessToken,
            @Query("ipAddress") String ipAddress,
            @Query("picResultType") PicVerifyCodeResultType picResultType,
            @Query("isMust") boolean isMust,
            @Query("solutionCode") String customSolutionCode
    );

    /**
     * 用户注册短信验证码发送
     * @param accessToken
     * @param mobile
     * @param smsType
     * @return
     */
    @POST("/v1/user/mobileverifycode/send")
    @FormUrlEncoded
    public BaseResultEntry sendSmsCode(
            @Field("access_token") String accessToken,
            @Field("mobile") String mobile,
            @Field("smsType") SmsType smsType,
            @Field("ipAddress") String ipAddress,
            @Field("solutionCode") String solutionCode
            );

    /***
     * 用户名合法性判断
     *
     * @param accessToken
     * @param userName
     * @param customsolutioncode
     * @return
     */
    @GET("/v1/user/valid/username")
    public BaseResultEntry validateUsername(
            @Query("accessToken") String accessToken,
            @Query("userName") String userName,
            @Query("solutionCode") String customsolutioncode
    );

    /**
     * 获取用户信息
     *
     * @param accessToken
     * @return
     */
    @GET("/v1/user/me")
    public BaseResultEntry<UserInfoResult> fetchUserInfo(@Query("accessToken") String accessToken);

    /**
     * 请求授权码
     *
     * @param responseType
     * @param username
     * @param redirectUri
     * @param clientId
     * @param terminalCode
     * @param password
     * @param solution
     * @param sessionId
     * @param verifyCode
     * @param scope
     * @param ipAddress
     * @param picResult
     * @return
     */
    @POST("/v1/oauth/token")
    @FormUrlEncoded
    public BaseResultEntry<AuthorizationCodeResult> requestAuthorizationCode(
            @Field("response_type") String responseType,
            @Field("username") String username,
            @Field("redirect_uri") String redirectUri,
            @Field("client_id") int clientId,
            @Field("terminal_code") int terminalCode,
            @Field("password") String password,
            @Field("solution") String solution,
            @Field("session_id") String sessionId,
            @Field("verifycode") String verifyCode,
            @Field("scope") String scope,
            @Field("ipaddress") String ipAddress,
            @Field("pic_result") PicVerifyCodeResultType picResult
    );

    /**
     * 验证Token合法性
     *
     * @param accessToken
     * @return
     */
    @GET("/v1/oauth/valid")
    public BaseResultEntry<AccessGrantResult> validateAccessToken(@Query("accessToken") String accessToken);

    /**
     * Client-only token request: grant type, response type and client identity, with no username,
     * password or refresh token.
     */
    @POST("/v1/oauth/token")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> requestClientToken(
            @Field("grant_type") String grantType,
            @Field("response_type") String responseType,
            @Field("client_id") int clientId,
            @Field("client_secret") String clientSecret,
            @Field("terminal_code") int terminalCode
    );

    /**
     * Sends the refresh token in place of the username and password, with the same client_id,
     * client_secret and terminal_code fields as the password grant.
     */
    @POST("/v1/oauth/token")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> refreshOauthToken(@Field("grant_type") String grantType,
                                                                @Field("refresh_token") String refreshToken,
                                                                @Field("response_type") String responseType,
                                                                @Field("client_id") int clientId,
                                                                @Field("client_secret") String clientSecret,
                                                                @Field("terminal_code") int terminalCode);


    /**
     * Names the recipient through the token field instead of the mobile and smsType fields that
     * sendSmsCode uses.
     */
    @POST("/v1/user/mobileverifycode/sendbytoken")
    @FormUrlEncoded
    public BaseResultEntry
    sendSmsCodeByToken(
            @Field("access_token") String accessToken,
            @Field("token") String token,
            @Field("ipAddress") String ipAddress,
            @Field("solutionCode") String solutionCode
    );


    /***
     *
     * @param accessToken
     * @param password
     * @param customSolutionCode
     * @param securityEmail
     * @param securityMobile
     * @param emailSubject
     * @param emailTemplate
     * @param emailDisplayName
     * @return
     */
    @POST("/v1/user/solution/custom/security/edit")
    @FormUrlEncoded
    public BaseResultEntry editCustomSecurity(@Field("access_token") String accessToken,
                                              @Field("password") String password,
                                              @Field("solution") String customSolutionCode,
                                              @Field("securityEmail") String securityEmail,
                                              @Field("securityMobile") String securityMobile,
                                              @Field("emailSubject") String emailSubject,
                                              @Field("emailTemplate") String emailTemplate,
                                              @Field("emailDisplayName") String emailDisplayName);


    /**
     * sessionId and verifyCode use camel-case keys here, while the token endpoints use session_id
     * and verifycode.
     */
    @POST("/v1/user/solution/custom/register")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> registerCustomSolution(@Field("access_token") String accessToken,
                                                                     @Field("solution") String solution,
                                                                     @Field("account") String account,
                                                                     @Field("password") String password,
                                                                     @Field("sessionId") String sessionId,
                                                                     @Field("verifyCode") String verifyCode
    );

    /**
     * Third-party grant: a token from another platform goes in third_token, and the solution and
     * customsolutioncode fields are also sent.
     */
    @POST("/v1/oauth/token")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> requestThirdPartyToken(@Field("grant_type") String grantType,
                                                                @Field("third_token") String thirdToken,
                                                                @Field("solution") String solution,
                                                                @Field("response_type") String responseType,
                                                                @Field("client_id") int clientId,
                                                                @Field("client_secret") String clientSecret,
                                                                @Field("terminal_code") int terminalCode,
                                                                @Field("customsolutioncode") String customSolution);


    /**
     * client_secret comes before client_id in this parameter list, the reverse of the other token
     * methods, so positional callers must follow this order.
     */
    @POST("/v1/oauth/token")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> exchangeAuthorizationCode(@Field("grant_type") String grantType,
                                                                   @Field("redirect_uri") String redirectUri,
                                                                   @Field("code") String code,
                                                                   @Field("response_type") String responseType,
                                                                   @Field("client_secret") String clientSecret,
                                                                   @Field("client_id") int clientId,
                                                                   @Field("terminal_code") int terminalCode);

    /**
     * Shares its path with registerByToken. This form sends the picture-code fields sessionId,
     * verifyCode, picResultType and isMust, while the other sends verifyMobileToken and
     * smsVerifyCode.
     */
    @POST("/v1/user/register")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> registerUser(
            @Field("access_token") String accessToken,
            @Field("password") String password,
            @Field("sessionId") String sessionId,
            @Field("verifyCode") String verifyCode,
            @Field("picResultType") PicVerifyCodeResultType picResultType,
            @Field("isMust") boolean isMust,
            @Field("userName") String userName,
            @Field("idcard") String idCard,
            @Field("email") String email,
            @Field("ipAddress") String ipAddress,
            @Field("solutionCode") String customSolutionCode
            );

    /**
     * Same path as registerUser, but proves the mobile through verifyMobileToken and smsVerifyCode
     * rather than picture-code fields.
     */
    @POST("/v1/user/register")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> registerByToken(
            @Field("access_token") String accessToken,
            @Field("verifyMobileToken") String verifyMobileToken,
            @Field("smsVerifyCode") String smsVerifyCode,
            @Field("password") String password,
            @Field("userName") String userName,
            @Field("idcard") String idCard,
            @Field("email") String email,
            @Field("ipAddress") String ipAddress,
            @Field("solutionCode") String customSolutionCode
    );

    /**
     * The token key here is accessToken, whereas fetchRegisterVerifyCode sends access_token, so
     * keys cannot be unified without changing what the server reads.
     */
    @GET("/v1/user/valid/mobile")
    public BaseResultEntry validateMobile(@Query("accessToken") String accessToken, @Query("mobile") String mobile, @Query("solutionCode") String customsolutioncode);

    /**
     * The code key is lower-case verifycode, unlike the camel-case verifyCode in
     * registerCustomSolution and registerUser.
     */
    @POST("/v1/user/register/mobiletoken")
    @FormUrlEncoded
    public BaseResultEntry<MobileToken> registerMobileToken(@Field("access_token") String accessToken,
                                                            @Field("mobile") String mobile,
                                                            @Field("sessionId") String sessionId,
                                                            @Field("verifycode") String verifycode,
                                                            @Field("solutionCode") String customsolutioncode);

    /**
     * Mobile registration with only mobile, SMS code, password, IP and solution code; no username
     * or email fields.
     */
    @POST("/v1/user/register/mobile")
    @FormUrlEncoded
    public BaseResultEntry<AccessGrantResult> registerByMobile(@Field("access_token") String accessToken,
                                                          @Field("mobile") String mobile,
                                                          @Field("smsVerifyCode") String smsVerifyCode,
                                                          @Field("password") String password,
                                                          @Field("ipAddress") String ipAddress,
                                                          @Field("solutionCode") String customsolutioncode);


    /**
     * Edits several identity fields in one request; smsVerifyCode is sent together with the new
     * mobile value.
     */
    @POST("/v1/user/identity/edit")
    @FormUrlEncoded
    public BaseResultEntry
    editUserIdentity(
            @Field("access_token") String accessToken,
            @Field("password") String password,
            @Field("userName") String userName,
            @Field("mobile") String mobile,
            @Field("smsVerifyCode") String smsCode,
            @Field("email") String email,
            @Field("idCard") String idCard,
            @Field("ipAddress") String ipAddress,
            @Field("solutionCode") String customSolution
    );

    /**
     * Sends both the current password and newPassword; the result entry has no payload type.
     */
    @POST("/v1/user/aucpassword/edit")
    @FormUrlEncoded
    public BaseResultEntry
    editPassword(
            @Field("access_token") String accessToken,
            @Field("password") String password,
            @Field("newPassword") String newPassword,
            @Field("ipAddress") String ipAddress,
            @Field("solutionCode") String customSolutionCode
    );


}
