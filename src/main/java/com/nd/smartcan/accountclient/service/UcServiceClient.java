/*
 * Binds callers to the in-app UcService and forwards token-refresh, server-time and current-user
 * requests to it through the IUcService binder interface. Each successful bind records its wrapper
 * and ServiceBinder in a static map and returns a ServiceToken; unbindFromService uses that token
 * to look them up. The ServiceBinder sets the shared static sService when the connection comes up
 * and clears it when the connection drops. Until a connection exists, or once it is gone, sService
 * is null: the callback methods report onError and getCurrentUser returns null. getCurrentUser
 * turns the service's JSON string reply into a UCOCurrentUser with its MacToken, login time,
 * platform type and associated user ids.
 */
package com.nd.smartcan.accountclient.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.accountclient.UCManagerConstant;
import com.nd.smartcan.accountclient.UCOCurrentUser;
import com.nd.smartcan.accountclient.core.MacToken;
import com.nd.smartcan.accountclient.thirdLogin.common.ThirdLoginParam;
import com.nd.smartcan.commons.util.logger.Logger;

import java.text.ParseException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UcServiceClient {
    private static final String TAG = "UcServiceClient";

    /**
     * Keyed by the ContextWrapper created in each bind, which uses Object identity, so two binds
     * from the same Context get separate entries; the shared service handle is dropped once the
     * map becomes empty.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    /**
     * Shared connection handle written only by ServiceBinder callbacks and unbindFromService;
     * every forwarding method checks it for null before use.
     */
    public static IUcService sService = null;

    /**
     * Use this method to bind to the said service.
     * Bind the existing in-app service.
     * @param context Application Context
     * @return the a ServiceToken to be used when unbinding.
     */
    public static ServiceToken bindToService(Context context) {
        return bindToService(context, null);
    }

    /**
     * Use this method to bind to the said service.
     * Bind the existing in-app service and register for the IUcService connection callbacks.
     * @param context Application Context
     * @param serviceConnection The specified IUcService Connection Callback.
     * @return the a ServiceToken to be used when unbinding.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection serviceConnection) {
        ContextWrapper  contextWrapper = new ContextWrapper(context);
        ServiceBinder serviceBinder = new ServiceBinder(serviceConnection);
        // A flags value of 0 leaves out Context.BIND_AUTO_CREATE, so this call does not create the
        // service itself; onServiceConnected fires only once the service is running.
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, UcService.class), serviceBinder, 0)) {
            // Only successful binds are recorded, and a failed bind returns a null token, which
            // unbindFromService rejects.
            sConnectionMap.put(contextWrapper, serviceBinder);
            return new ServiceToken(contextWrapper);
        } else {
            Log.e(TAG, "Failed to bind to service");
            return null;
        }
    }

    /**
     * Use this method to unbind the existing service.
     * @param serviceToken the ServiceToken object to be used when unbinding.
     */
    public static void unbindFromService(ServiceToken serviceToken) {
        if (serviceToken == null) {
            Log.e(TAG, "Trying to unbind with null token");
            return;
        }
        ContextWrapper contextWrapper = serviceToken.mWrappedContext;
        // Removing rather than reading the entry means a second unbind with the same token finds
        // nothing and returns before calling unbindService twice.
        ServiceBinder serviceBinder = sConnectionMap.remove(contextWrapper);
        if (serviceBinder == null) {
            Log.e(TAG, "Trying to unbind for unknown Context");
            return;
        }
        contextWrapper.unbindService(serviceBinder);
        // The handle is cleared only after the last bind is released, because the other tokens
        // still share the same connection through sService.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    /**
     * refresh MAC Token.
     * @param callback a IUcCallBack instance.
     */
    public static void refreshToken(IUcCallback callback) {
        // Even without a connection the callback still gets a reply: onError is called locally
        // instead of going to the service.
        if (null == sService) {
            try {
                callback.onError();
            } catch (RemoteException e) {
                Logger.e(TAG, "refreshToken:" + e.getMessage());
            }
            return;
        }

        try {
            // A RemoteException from the binder call is only logged; this method does not report
            // it to the callback.
            sService.refreshToken(callback);
        } catch (RemoteException e) {
            Logger.e(TAG, "refreshToken:" + e.getMessage());
        }
    }

    /**
     * update server Time.
     * @param callback a IUcCallBack instance.
     */
    public static void updateServerTime(IUcCallback callback) {
        // Same no-connection fallback as refreshToken: the callback gets onError locally.
        if (null == sService) {
            try {
                callback.onError();
            } catch (RemoteException e) {
                Logger.e(TAG, "refreshToken:" + e.getMessage());
            }
            return;
        }

        try {
            sService.updateServerTime(callback);
        } catch (RemoteException e) {
            Logger.e(TAG, "refreshToken:" + e.getMessage());
        }
    }

    /**
     * get Current User.
     * @return a UCOCurrentUser instance.
     */
    public static UCOCurrentUser getCurrentUser() {
        // Returns null both when no service is connected and when the binder call throws.
        if (null == sService) {
            return null;
        }

        UCOCurrentUser uCOCurrentUser = null;
        try {
            String strResult = sService.getCurrentUser();
            uCOCurrentUser = getCurrentUser(strResult);
        } catch (RemoteException e) {
            Logger.e(TAG, "refreshToken:" + e.getMessage());
        }

        return uCOCurrentUser;
    }

    /**
     * get Current User.
     * @return a UCOCurrentUser instance.
     */
    private static UCOCurrentUser getCurrentUser(String strCurrentUser) {
        // The opt getters give "" or 0 for missing keys and never throw, so only the JSONObject
        // constructor can raise JSONException; malformed JSON therefore yields null.
        UCOCurrentUser uCOCurrentUser = null;
        try {
            JSONObject jsonCurrentUser = new JSONObject(strCurrentUser);

            String accountIdStr   = jsonCurrentUser.optString("account_id");
            String accessToken    = jsonCurrentUser.optString("access_token");
            String expireAtStr    = jsonCurrentUser.optString("access_token_expires_at");
            String refreshToken   = jsonCurrentUser.optString("refresh_token");
            String macKey         = jsonCurrentUser.optString("mac_key");
            String macAlgorithm   = jsonCurrentUser.optString("mac_algorithm");
            String currentTimeStr = jsonCurrentUser.optString("server_time");
            long   loginTime      = jsonCurrentUser.optLong("login_time");
            String tp_platform_type = jsonCurrentUser.optString("tp_platform_type");
            String strUserItems   = jsonCurrentUser.optString("user_items");

            // account_id must hold decimal text, e.g. "12345" becomes 12345L; a
            // NumberFormatException here is not caught in this method and reaches the caller.
            long accountId = Long.parseLong(accountIdStr);
            uCOCurrentUser = new UCOCurrentUser(accountId);
            MacToken macToken = new MacToken();

            macToken.setAccessToken(accessToken);

            // The expiry is parsed first, so if it fails to parse, the server time is not set
            // either; the failure is only logged and the token keeps its other fields.
            try {
                macToken.setExpireAt(UCManagerConstant.UC_TIME_FORMAT.parse(expireAtStr));
                macToken.setCurrentTime(UCManagerConstant.UC_TIME_FORMAT.parse(currentTimeStr));
            } catch (ParseException e) {
                Logger.w(TAG, e.getMessage());
            }
            macToken.setRefreshToken(refreshToken);
            macToken.setMacKey(macKey);
            macToken.setMacAlgorithm(macAlgorithm);
            uCOCurrentUser.setMacToken(macToken);

            uCOCurrentUser.setLoginTime(loginTime);
            // A ThirdLoginParam is built only for a non-empty platform type, and it carries just
            // that field; its other values stay null.
            if(!TextUtils.isEmpty(tp_platform_type)){
            	uCOCurrentUser.setTPLoginParam(new ThirdLoginParam.LoginParamBuilder().setPlatFormType(tp_platform_type).build());
            }
            // Comma-separated ids: "101,abc,203" adds 101 and 203 and logs a warning for "abc"
            // without stopping the loop.
            if(!TextUtils.isEmpty(strUserItems)) {
                String userItems[] = TextUtils.split(strUserItems, ",");
                long userItem;
                int userItemSize = userItems.length;
                for (int i = 0; i < userItemSize; i++) {
                    try {
                        userItem = Long.parseLong(userItems[i]);
                        uCOCurrentUser.getAssociateUsers().add(userItem);
                    } catch (NumberFormatException e) {
                        Logger.w(TAG, e.getMessage());
                    }
                }
            }

        } catch (JSONException e) {
            Logger.w(TAG, "getCurrentUser:" + e.getMessage());
        }
        return uCOCurrentUser;
    }
    /**
     * ContextWrapper representing the Activity.
     * This is needed by unbindService.
     */
    public static class ServiceToken {
        /**
         * The same wrapper passed to bindService must be used for unbindService, and it is also
         * the key of this bind in sConnectionMap.
         */
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper contextWrapper) {
            this.mWrappedContext = contextWrapper;
        }
    }

    /**
     * Wraps the caller's optional ServiceConnection so the static handle is kept in step with the
     * binding.
     */
    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            this.mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // sService is set before the caller's callback runs, so that callback can already use
            // the static forwarding methods; asInterface returns the local object in the same
            // process and a proxy otherwise.
            sService = IUcService.Stub.asInterface(service);
            if (this.mCallback != null) {
                this.mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (this.mCallback != null) {
                // On disconnect the caller's callback runs before sService is cleared.
                this.mCallback.onServiceDisconnected(className);
            }
            sService = null;
        }
    }
}
