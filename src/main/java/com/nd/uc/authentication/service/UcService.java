/*
 * Runs as an Android bound service that hands clients a binder for token operations and for a JSON
 * snapshot of the signed-in user. Refresh and update requests are queued on one background thread,
 * so they run one at a time in arrival order. The binder call returns before that work is done,
 * and the outcome reaches the client only through its UcCallback. The user snapshot is built
 * synchronously on the calling binder thread from the authentication manager's current user.
 */
package com.nd.uc.authentication.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.uc.authentication.CurrentUser;
import com.nd.uc.authentication.UcAuthenticationManager;
import com.nd.uc.authentication.DateFormats;
import com.nd.uc.authentication.TokenManager;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UcService extends Service {
    /**
     * Shared by both token operations; a single worker thread means a refresh and an update never
     * overlap.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private final IBinder binder;

    public UcService() {
        binder = new UcServiceBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
       // Every bind gets the same binder, created once in the constructor.
       return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 将当前用户的认证信息转换为JSON字符串
     * @return JSON格式字符串，用户为空时返回空字符串
     */
    private static String buildUserJson(CurrentUser user) {
        // No signed-in user yields an empty string, not an empty JSON object.
        if(user == null) {
            return "";
        }
        Date expireAt = user.getMacToken().getExpireAt();
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("account_id", String.valueOf(user.getUserId()));
            userJson.put("access_token", user.getMacToken().getAccessToken());

            // Token dates are formatted with the shared DateFormats.dateFormat, so the strings
            // follow that one pattern.
            userJson.put("access_token_expires_at", DateFormats.dateFormat.format(expireAt));
            userJson.put("refresh_token", user.getMacToken().getRefreshToken());
            // getMacKey decrypts a key stored in encrypted form on first access, so the JSON
            // carries the plain key.
            userJson.put("mac_key", user.getMacToken().getMacKey());
            userJson.put("mac_algorithm", user.getMacToken().getMacAlgorithm());
            Date currentTime = user.getMacToken().getCurrentTime();
            // When no server time was recorded, the device's current time is written instead, so
            // the server_time key is present either way.
            if(currentTime == null) {
                currentTime = new Date();
                currentTime.setTime(System.currentTimeMillis());
            }
            userJson.put("server_time", DateFormats.dateFormat.format(currentTime));
            userJson.put("login_time", user.getLoginTime());
            if(user.getAssociateUsers() != null && !user.getAssociateUsers().isEmpty()) {
                // user_items appears only with at least one associated user, joined with commas,
                // e.g. two users a and b give "a,b".
                userJson.put("user_items", TextUtils.join(",", user.getAssociateUsers()));
            }
        } catch (JSONException e) {
            // A failed put is logged, and the keys added so far are still returned.
            Logger.w("UcService", "getCurrentUserJson:" + e.getMessage());
        }
        return userJson.toString();
    }

    public class UcServiceBinder extends UcServiceInterface.UcServiceStub {
        WeakReference<UcService> serviceRef;
        public UcServiceBinder(UcService service) {
            serviceRef = new WeakReference<UcService>(service);
        }

        @Override
        public void refreshToken(final UcCallback callback) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only a ResourceException from the token call routes to onFailure. A
                        // RemoteException from the callback itself, such as from a client that has
                        // gone away, is logged and dropped.
                        TokenManager.getInstance().refresh();
                        try {
                            callback.onSuccess();
                        } catch (RemoteException ex) {
                            Logger.e("UcService", "refreshToken, ucCallback.onSuccess():" + ex.getMessage());
                        }
                    } catch (ResourceException ex) {
                        try {
                            callback.onFailure();
                        } catch (RemoteException ex2) {
                            Logger.e("UcService", "refreshToken, ucCallback.onSuccess():" + ex2.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public void updateToken(final UcCallback callback) throws RemoteException {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TokenManager.getInstance().update();
                        try {
                            callback.onSuccess();
                        } catch (RemoteException ex) {
                            Logger.e("UcService", "refreshToken, ucCallback.onSuccess():" + ex.getMessage());
                        }
                    } catch (ResourceException ex) {
                        try {
                            callback.onFailure();
                        } catch (RemoteException ex2) {
                            Logger.e("UcService", "refreshToken, ucCallback.onSuccess():" + ex2.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public String getCurrentUserJson() throws RemoteException {
            return buildUserJson(UcAuthenticationManager.getInstance().getCurrentUser());
        }
    }
}
