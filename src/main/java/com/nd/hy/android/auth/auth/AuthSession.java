package com.nd.hy.android.auth.auth;

import android.content.Context;

import com.nd.hy.android.auth.AucUserRecord;
import com.nd.hy.android.auth.module.AccessGrantResult;
import com.nd.hy.android.auth.cache.PreferenceStore;

import java.util.Date;

public class AuthSession {

    private PreferenceStore preferences;

    public AuthSession(Context context) {
        preferences = new PreferenceStore(context);
    }

    public long getUserId() {
        return preferences.getLong("user_id");
    }

    public String getUserAccessToken() {
        return preferences.getString("user_access_token");
    }

    public String getUserRefreshToken() {
        return preferences.getString("user_refresh_token");
    }

    public String getClientAccessToken() {
        return preferences.getString("client_access_token");
    }

    public String getSessionId() {
        return preferences.getString("user_session_id");
    }

    public void setSessionId(String sessionId) {
        preferences.put("user_session_id", sessionId);
    }

    public void setVerifyImage(String imageBase64) {
        preferences.put("user_verify_image", imageBase64);
    }

    public void setRegisterSessionId(String sessionId) {
        preferences.put("user_register_session_id", sessionId);
    }

    public void setRegisterVerifyImage(String imageBase64) {
        preferences.put("user_register_verify_image", imageBase64);
    }

    public String getVerifyImage() {
        return preferences.getString("user_verify_image");
    }

    public String getLastAccount() {
        return preferences.getString("user_last_account");
    }

    public String getPassword() {
        return preferences.getString("user_password");
    }

    public void saveUserToken(AccessGrantResult result, String loginPreValue, String password) {
        preferences.put("user_client_id", result.getClientId());
        preferences.put("user_access_token", result.getAccessToken());
        preferences.put("user_refresh_token", result.getRefreshToken());
        preferences.put("user_expire_in", result.getExpiresIn());
        preferences.put("user_create_timestamp", new Date().getTime());
        preferences.put("user_scope", result.getScope());
        preferences.put("user_id", result.getUserId());
        preferences.put("user_last_account", loginPreValue);
        preferences.put("user_password", password);
        preferences.put("user_session_id", result.getSessionId());
        preferences.put("user_verify_image", result.getVerifyImage());
        AucUserRecord.INSTANCE.refresh();
    }

    public void saveClientToken(AccessGrantResult accessGrantResult) {
        preferences.put("client_id", accessGrantResult.getClientId());
        preferences.put("client_access_token", accessGrantResult.getAccessToken());
        preferences.put("client_refresh_token", accessGrantResult.getRefreshToken());
        preferences.put("client_expire_in", accessGrantResult.getExpiresIn());
        preferences.put("create_timestamp", new Date().getTime());
        preferences.put("client_scope", accessGrantResult.getScope());
        AucUserRecord.INSTANCE.refresh();
    }
}
