/*
 * Holds the logged-in user's identity (user id, passport id, associated user ids, login time, MAC
 * token) and issues the REST calls that change that account. Each remote method builds a
 * ClientResource on a ${UCBaseUrlV10}users/... path with the user id put into it and runs
 * synchronously, except bindThirdPlatform, which posts on the network executor and answers through
 * CurrentUserCallback. updatePassword and setCurrentUser pass the LoginResult they receive to
 * UcAuthenticationManager.setLoginResult. The user id comes only from the setter and defaults to
 * 0, which is then sent as the id.
 */
package com.nd.uc.authentication;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.RequestDelegateImpl;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.authentication.account.UserCacheDao;
import com.nd.uc.authentication.model.LoginResult;
import com.nd.uc.authentication.model.MacToken;
import com.nd.uc.authentication.model.User;
import com.nd.uc.authentication.util.DesUtil;
import com.nd.uc.authentication.util.UCUtil;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前登录用户业务类
 */
public final class CurrentUser implements Serializable {

    /**
     * Fixed so serialized instances stay readable while the field set is unchanged; mMacToken is
     * serialized too, so its class must be Serializable.
     */
    static final long serialVersionUID = 6379254310501056778L;
    private static final String TAG = "CurrentUser";

    private long mUserId;
    private long mPassportId;
    /**
     * Linked user ids: setCurrentUser accepts only ids in this list, and setDefaultUser does
     * nothing while it is empty. There is no setter; getAssociateUsers returns this live list.
     */
    private List<Long> mAssociateUsers = new ArrayList<Long>();
    private long mLoginTime;
    /**
     * Null until setMacToken is called; getRefreshTokenTime and getLoginToken check for null
     * before using it.
     */
    private MacToken mMacToken;

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public long getPassportId() {
        return mPassportId;
    }

    public void setPassportId(long passportId) {
        mPassportId = passportId;
    }

    public List<Long> getAssociateUsers() {
        return mAssociateUsers;
    }

    /**
     * 读取用户个人信息
     *
     * @param isLocal 是否从本地加载
     * @return 用户信息，未设置用户ID时返回null
     * @throws ResourceException 加载失败
     */
    public User getUserInfo(boolean isLocal) throws ResourceException {
        // An id of 0 means no user is set, so no DAO lookup happens.
        if (mUserId == 0) {
            return null;
        }

        try {
            return new UserCacheDao().getUserById(mUserId, isLocal);
        } catch (DaoException e) {
            // DaoException is converted so callers only see ResourceException, keeping its status
            // and extra error info.
            ResourceException exception = new ResourceException(e.getStatus());
            exception.setExtraErrorInfo(e.getExtraErrorInfo());
            throw exception;
        }
    }

    public long getLoginTime() {
        return mLoginTime;
    }

    public void setLoginTime(long loginTime) {
        mLoginTime = loginTime;
    }

    /**
     * 获取刷新令牌时间
     *
     * @return Date
     */
    public Date getRefreshTokenTime() {
        if (mMacToken == null) {
            // Without a token the epoch is returned instead of null, so callers can compare dates
            // without a null check.
            return new Date(0);
        } else {
            return mMacToken.getCurrentTime();
        }
    }

    public MacToken getMacToken() {
        return mMacToken;
    }

    public void setMacToken(MacToken macToken) {
        mMacToken = macToken;
    }

    /**
     * 修改用户手机号
     *
     * @param newMobile  新手机号
     * @param mobileCode 验证码
     * @param countryCode 可选，新手机的国家代码
     * @param password 可选，用户密码
     */
    public void updateMobile(String newMobile, String mobileCode, String countryCode, String password) throws ResourceException {
        // Only null is rejected for the two required fields; empty strings pass and are sent.
        if (newMobile == null || mobileCode == null) {
            throw new IllegalArgumentException();
        }

        // The id is concatenated into the path here instead of being bound; for example user 42
        // gives ${UCBaseUrlV10}users/42/mobile.
        String url = UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/" + mUserId + "/mobile";
        ClientResource resource = new ClientResource(url);
        resource.addField("new_mobile", newMobile);
        resource.addField("mobile_code", mobileCode);
        // Optional fields are added only when non-empty, so a blank country code or password is
        // left out.
        if (!TextUtils.isEmpty(countryCode)) {
            resource.addField("country_code", countryCode);
        }

        if (!TextUtils.isEmpty(password)) {
            // The password goes through UCUtil.md5Hex before it is sent, as in updatePassword.
            resource.addField("password", UCUtil.md5Hex(password));
        }

        resource.put();
    }

    /**
     * 修改密码
     *
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     * @throws ResourceException
     * @throws IllegalArgumentException 旧密码或新密码为null或""时抛出此异常
     */
    public void updatePassword(String oldPassword, String newPassword) throws ResourceException {
        if (TextUtils.isEmpty(oldPassword)) {
            throw new IllegalArgumentException("旧密码不可为空");
        }

        if (TextUtils.isEmpty(newPassword)) {
            throw new IllegalArgumentException("新密码不可为空");
        }

        ClientResource resource = new ClientResource(UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/${user_id}/password/actions/modify");

        // ${user_id} in the URL is filled by this binding, which must happen before put().
        resource.bindArgument("user_id", mUserId);
        resource.addField("old_password", UCUtil.md5Hex(oldPassword));
        resource.addField("new_password", UCUtil.md5Hex(newPassword));

        // The PUT response is parsed by LoginResultConverter and passed to setLoginResult, so a
        // password change also updates the stored login result.
        LoginResult loginResult = (LoginResult) resource.put(new LoginResult.LoginResultConverter());
        UcAuthenticationManager.getInstance().setLoginResult(loginResult);
    }

    /**
     * 更新用户名
     *
     * @param userName 要更新的用户名
     * @throws ResourceException
     * @throws IllegalArgumentException userName 为null或""时抛出此异常
     */
    public void updateUserName(String userName) throws ResourceException {
        if (TextUtils.isEmpty(userName)) {
            throw new IllegalArgumentException("用户名不可为空");
        }
        Map<String, Object> map = new HashMap<>();
        // The body holds only this key; for example userName demo is sent as {"user_name":"demo"}.
        map.put("user_name", userName);
        // The returned User is not used, and neither is the result of the getUserInfo(true) call
        // that follows.
        updateUserInfo(map);
        // 重新获取用户信息
        getUserInfo(true);
    }

    /**
     * 更新用户昵称
     *
     * @param nickName 要更新的用户昵称
     * @throws ResourceException
     * @throws IllegalArgumentException nickName 为null或""时抛出此异常
     */
    public void updateUserNickName(@NonNull String nickName) throws ResourceException {
        if (TextUtils.isEmpty(nickName)) {
            throw new IllegalArgumentException("用户昵称不可为空");
        }

        Map<String, Object> map = new HashMap<>();
        // Same flow as updateUserName, under the key nick_name.
        map.put("nick_name", nickName);
        updateUserInfo(map);
        // 重新获取用户信息
        getUserInfo(true);
    }

    /**
     * 更新用户信息
     *
     * @param body 请求实体。
     * @return 返回更新的用户实体。
     * @throws ResourceException
     */
    private User updateUserInfo(String body) throws ResourceException {
        ClientResource resource = new ClientResource(
                UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/${user_id}");
        resource.bindArgument("user_id", mUserId);
        // The body must already be JSON text; the PATCH response is mapped to the model User.
        resource.addField(body);
        return resource.patch(User.class);
    }

    /**
     * 更新用户信息
     *
     * @param map 要更新的字段
     * @return 返回更新的用户实体，序列化失败时返回null。
     * @throws ResourceException
     */
    private User updateUserInfo(Map<String, Object> map) throws ResourceException {
        try {
            // Serialized with the ObjectMapper from Json2Std; on JsonProcessingException the error
            // is only logged, null is returned and no request is sent.
            return updateUserInfo(Json2Std.getObectMapper().writeValueAsString(map));
        } catch (JsonProcessingException e) {
            Logger.e(TAG, "updateUserInfo:" + e.getMessage());
        }
        return null;
    }

    /**
     * 绑定邮箱
     *
     * @param email 要绑定的邮箱
     * @throws ResourceException
     * @throws IllegalArgumentException email 为空时抛出此异常
     */
    public void bindEmail(@NonNull String email) throws ResourceException {
        // Only null or empty is rejected; the email format is not checked before the PUT.
        if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException("邮箱不可为空");
        }

        ClientResource resource = new ClientResource(
                UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/${user_id}/email");
        resource.addField("email", email);
        resource.bindArgument("user_id", mUserId);
        resource.put();
    }

    /**
     * 解绑邮箱
     *
     * @throws ResourceException
     */
    public void unbindEmail() throws ResourceException {
        ClientResource resource = new ClientResource(
                UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/${user_id}/email");
        resource.bindArgument("user_id", mUserId);
        // DELETE carries nothing beyond the user id in the path.
        resource.delete();
    }

    /**
     * 解绑第三方平台用户
     *
     * @param sourcePlat 第三方平台标识
     * @throws ResourceException
     * @throws IllegalArgumentException sourcePlat 为null或""时抛出此异常
     */
    public void unbindThirdUser(@NonNull String sourcePlat) throws ResourceException {
        if (TextUtils.isEmpty(sourcePlat)) {
            throw new IllegalArgumentException("第三方平台不可为空");
        }

        ClientResource resource = new ClientResource(
                UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/${user_id}/source_plats/${source_plat}");
        resource.bindArgument("user_id", mUserId);
        // Both values are bound into the path, so sourcePlat picks which platform binding is
        // deleted.
        resource.bindArgument("source_plat", sourcePlat);
        resource.delete();
    }

    /**
     * 查询关联三方用户列表
     *
     * @return 关联的第三方用户列表
     * @throws ResourceException
     */
    public String getThirdUsers() throws ResourceException {
        ClientResource resource = new ClientResource(
                UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/${user_id}/third_users");
        resource.bindArgument("user_id", mUserId);
        // Returns the raw response body; it is not parsed here.
        return resource.get();
    }

    /**
     * 异步绑定第三方平台
     *
     * @param extraJson 扩展字段的json对象，其左右括号会被去掉后并入请求体，可置null
     * @param openId 第三方平台用户的唯一id
     * @param appId  应用的唯一id
     * @param sourcePlat 第三方平台的名称
     * @param thirdAccessToken 第三方平台的access token
     * @param callback 回调，可为null
     */
    public void bindThirdPlatform(String extraJson, final String openId, final String appId, final String sourcePlat, final String thirdAccessToken, final CurrentUserCallback callback) {
        StringBuilder builder = new StringBuilder();
        // Each value goes through String.valueOf and then JSONObject.quote, so null becomes the
        // string "null" and quotes are escaped. The object is left unclosed so extra fields can
        // follow.
        builder.append(String.format("{\"open_id\":%s,\"app_id\":%s,\"source_plat\":%s,\"third_access_token\":%s",
                JSONObject.quote(String.valueOf(openId)), JSONObject.quote(String.valueOf(appId)),
                JSONObject.quote(String.valueOf(sourcePlat)), JSONObject.quote(String.valueOf(thirdAccessToken))));
        if (!TextUtils.isEmpty(extraJson)) {
            builder.append(",");
            // The first and last characters (the braces) are dropped and the rest is appended;
            // {"a":1} adds ,"a":1. A one-character value throws StringIndexOutOfBoundsException.
            builder.append(extraJson.substring(1, extraJson.length() - 1));
        }
        builder.append("}");

        // Final alias so the anonymous AsyncTask can capture the builder.
        final StringBuilder body = builder;

        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    ClientResource resource = new ClientResource(
                            UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/${user_id}/third_users");
                    resource.bindArgument("user_id", mUserId);
                    resource.addField(body.toString());
                    // Returns the response string, or the caught exception as the result, so
                    // onPostExecute can tell them apart by type.
                    return resource.post();
                } catch (ResourceException e) {
                    Logger.w("CurrentUser", e.getMessage());
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                // 没有返回结果
                if (result == null) {
                    // A null result is reported as a CONNECTOR_ERROR_UNKNOWN error, never as
                    // success.
                    if (callback != null) {
                        callback.onError(new ResourceException(Status.CONNECTOR_ERROR_UNKNOWN));
                    }
                    return;
                }

                if (result instanceof String) {
                    if (callback != null) {
                        // Success passes this same object; no field is refreshed from the
                        // response.
                        callback.onSuccess(CurrentUser.this);
                    }
                } else if (result instanceof ResourceException) {
                    if (callback != null) {
                        callback.onError((ResourceException) result);
                    }
                }
            }
        }.executeOnExecutor(ExecutorsHelper.instance().getNetworkExecutor());
    }

    /**
     * 设置某个关联用户为当前用户
     *
     * @param userId 将要设置的用户ID
     * @throws ResourceException
     */
    public void setCurrentUser(long userId) throws ResourceException {
        // userId is boxed to Long, so contains matches by value; any unlinked id is rejected
        // before a request is made.
        if(!mAssociateUsers.contains(userId)){
            throw new IllegalArgumentException("用户ID必须属于关联用户");
        }

        ClientResource resource = new ClientResource(
                UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_USER + "/${user_id}/tokens");
        resource.addField("{}");
        // Binds the target user's id, not mUserId, and sends an empty {} body.
        resource.bindArgument("user_id", String.valueOf(userId));
        LoginResult loginResult = resource.post(LoginResult.class);
        UcAuthenticationManager.getInstance().setLoginResult(loginResult);
    }

    /**
     * 将当前用户设置为默认用户
     * @throws ResourceException
     */
    public void setDefaultUser() throws ResourceException {
        // With no associated users the method returns without a request; the literal JSON body
        // goes straight to updateUserInfo(String).
        if (!mAssociateUsers.isEmpty()) {
            updateUserInfo("{\"default_account\":1}");
        }
    }

    /**
     * 同步获取登录令牌
     *
     * @return 加密后的登录令牌，失败时可能为空串
     */
    public String getLoginToken() {
        Log.i(TAG, "getLoginToken");
        String loginToken = "";
        // Without a MAC token nothing is built and an empty string is returned.
        if(getMacToken() != null){
            String sUrl = UcUri.HTTP_CONFIG_VALUE_UC_BASE_URL + UcUri.API_MODEL_TOKEN
                    + "/" + getMacToken().getAccessToken() + "/actions/clone";
            ClientResource resource = new ClientResource(sUrl);
            // The delegate only supplies the host and URI for the MAC header; no request is sent.
            IRequestDelegate requestDelegate = new RequestDelegateImpl(resource, 1);
            String macHeaderJson = UcAuthenticationManager.getInstance().buildMacHeaderJson(
                    requestDelegate.getHost(),
                    requestDelegate.getURI(),
                    "POST",
                    null);
            if(!TextUtils.isEmpty(macHeaderJson)){
                try {
                    JSONObject jsonObject = new JSONObject(macHeaderJson);
                    // user_id and passport_id are added to the header JSON, and the whole object
                    // is passed through DesUtil.encryptWithDes.
                    jsonObject.put("user_id", mUserId);
                    jsonObject.put("passport_id", mPassportId);
                    loginToken = jsonObject.toString();
                    loginToken = DesUtil.encryptWithDes(jsonObject.toString());
                } catch (JSONException e) {
                    Logger.w(TAG, "getLoginToken:" + e.getMessage());
                } catch (InvalidKeyException e) {
                    Logger.w(TAG, "getLoginToken:" + e.getMessage());
                } catch (NoSuchAlgorithmException e) {
                    Logger.w(TAG, "getLoginToken:" + e.getMessage());
                } catch (IllegalBlockSizeException e) {
                    Logger.w(TAG, "getLoginToken:" + e.getMessage());
                } catch (BadPaddingException e) {
                    Logger.w(TAG, "getLoginToken:" + e.getMessage());
                } catch (NoSuchPaddingException e) {
                    Logger.w(TAG, "getLoginToken:" + e.getMessage());
                } catch (InvalidKeySpecException e) {
                    Logger.w(TAG, "getLoginToken:" + e.getMessage());
                }
            }
        }
        // Logs only whether a token was produced, never its content.
        Log.i(TAG, "getLoginToken:" + (TextUtils.isEmpty(loginToken) ? "empty" : "ok"));
        return loginToken;
    }
}
