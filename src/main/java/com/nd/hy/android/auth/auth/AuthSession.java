/*
 * Persists authentication state in a PreferenceStore under fixed string keys. It holds a user
 * token set (client id, access and refresh tokens, expiry, creation time, scope, uid and last
 * account), a client-credentials token set, and two picture verify-code pairs of session id and
 * image, one for login and one for registration. AuthClient creates a new instance on each call
 * and reads back, through later instances, values written by earlier ones, such as a client token
 * saved by clientAuth before a retry. Both save methods call AucUserRecord.INSTANCE.refresh after
 * their writes.
 */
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
        preferences.setString("user_session_id", sessionId);
    }

    public void setVerifyImage(String imageBase64) {
        preferences.setString("user_verify_image", imageBase64);
    }

    public void setRegisterSessionId(String sessionId) {
        preferences.setString("user_register_session_id", sessionId);
    }

    public void setRegisterVerifyImage(String imageBase64) {
        preferences.setString("user_register_verify_image", imageBase64);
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

    /**
     * Every user key is overwritten, so a null loginPreValue clears the last account.
     * user_expire_in is stored as the server gives it, and user_create_timestamp records the epoch
     * milliseconds at save time.
     */
    public void saveUserToken(AccessGrantResult result, String loginPreValue, String password) {
        preferences.setLong("user_client_id", result.getClientId());
        preferences.setString("user_access_token", result.getAccessToken());
        preferences.setString("user_refresh_token", result.getRefreshToken());
        preferences.setLong("user_expire_in", result.getExpireIn());
        preferences.setLong("user_create_timestamp", new Date().getTime());
        preferences.setString("user_scope", result.getScope());
        preferences.setLong("user_id", result.getUid());
        preferences.setString("user_last_account", loginPreValue);
        // No password is kept: storing null removes one saved before.
        preferences.setString("user_password", null);
        // The login session id and image come from the grant result, so saving a user token
        // replaces any pending login challenge. The register keys are left untouched.
        preferences.setString("user_session_id", result.getSessionId());
        preferences.setString("user_verify_image", result.getImage());
        AucUserRecord.INSTANCE.refresh();
    }

    /**
     * Only the client_ keys and create_timestamp are written, so the user token set is kept. Note
     * that the creation time key here has no client_ prefix.
     */
    public void saveClientToken(AccessGrantResult accessGrantResult) {
        preferences.setLong("client_id", accessGrantResult.getClientId());
        preferences.setString("client_access_token", accessGrantResult.getAccessToken());
        preferences.setString("client_refresh_token", accessGrantResult.getRefreshToken());
        preferences.setLong("client_expire_in", accessGrantResult.getExpireIn());
        preferences.setLong("create_timestamp", new Date().getTime());
        preferences.setString("client_scope", accessGrantResult.getScope());
        AucUserRecord.INSTANCE.refresh();
    }
}
