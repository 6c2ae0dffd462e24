/*
 * Runs an Android service that exposes the account client's token refresh, server time update and
 * current-user lookup to other processes through IUcService. refreshToken and updateServerTime are
 * queued on a single-thread executor. Each binder call therefore returns at once, the tasks run
 * one at a time in the order they were submitted, and the outcome arrives later through the
 * IUcCallback. getCurrentUser instead runs on the calling binder thread and turns the UCManager's
 * current user into a JSON string.
 */
package com.nd.smartcan.accountclient.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.UCManagerConstant;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.commons.util.logger.Logger;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UcService extends Service {
    private static final String TAG = "UcService";
    /**
     * A single worker thread runs refresh and server-time tasks one after another, so they never
     * overlap.
     */
    private Executor mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Created once per service instance, so every onBind returns the same binder.
     */
    private final IBinder mBinder = new UcServiceStub(this);

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns an empty string rather than an empty JSON object when there is no current user, so
     * callers must check for "" before parsing.
     */
    private static String getCurrentUserJson(CurrentUser currentUser) {
        if (currentUser == null) {
            return "";
        }
        Date ac_at = currentUser.getMacToken().getExpireAt();
        JSONObject _jRoot = new JSONObject();
        try {
            // The user id is stored as a string; for example, 1024 becomes "1024".
            _jRoot.put("account_id", String.valueOf(currentUser.getUserId()));
            _jRoot.put("access_token", currentUser.getMacToken().getAccessToken());
            _jRoot.put("access_token_expires_at", UCManagerConstant.UC_TIME_FORMAT.format(ac_at));
            _jRoot.put("refresh_token", currentUser.getMacToken().getRefreshToken());
            _jRoot.put("mac_key", currentUser.getMacToken().getMacKey());
            _jRoot.put("mac_algorithm", currentUser.getMacToken().getMacAlgorithm());
            Date serverTime = currentUser.getMacToken().getCurrentTime();
            // When the token carries no server time, the device's current time is sent instead, so
            // server_time is present whenever a user exists.
            if (serverTime == null) {
                serverTime = new Date();
                serverTime.setTime(System.currentTimeMillis());
            }
            _jRoot.put("server_time", UCManagerConstant.UC_TIME_FORMAT.format(serverTime));
            _jRoot.put("login_time", currentUser.getLoginTime());

            // tp_platform_type is added only when a third-party login parameter exists. user_items
            // is added only for a non-empty list and joins the associated users with commas.
            if (currentUser.getThirdLoginParam() != null) {
                _jRoot.put("tp_platform_type", currentUser.getThirdLoginParam().getPlatformType());
            }
            if (currentUser.getAssociateUsers() != null && !currentUser.getAssociateUsers().isEmpty()) {
                _jRoot.put("user_items", TextUtils.join(",", currentUser.getAssociateUsers()));
            }

        } catch (JSONException e) {
            // A JSON failure is only logged, and the fields put before it are still returned.
            Logger.w(TAG, "getCurrentUserJson:" + e.getMessage());
        }
        return _jRoot.toString();
    }

    public class UcServiceStub extends IUcService.Stub {
        WeakReference<UcService> mService;

        public UcServiceStub(UcService service) {
            mService = new WeakReference<UcService>(service);
        }

        @Override
        public void refreshToken(final IUcCallback ucCallback) throws RemoteException {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only an AccountException leads to onError; a RemoteException from either
                        // callback is logged and dropped, so the worker thread carries on.
                        UCManager.getInstance().refreshToken();
                        try {
                            ucCallback.onSuccess();
                        } catch (RemoteException e) {
                            Logger.e(TAG, "refreshToken, ucCallback.onSuccess():" + e.getMessage());
                        }

                    } catch (AccountException e) {
                        try {
                            ucCallback.onError();
                        } catch (RemoteException e1) {
                            Logger.e(TAG, "refreshToken, ucCallback.onSuccess():" + e1.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public void updateServerTime(final IUcCallback ucCallback) throws RemoteException {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs as a queued task, after any refresh submitted earlier, with the
                        // same success and error reporting.
                        UCManager.getInstance().updateServerTime();
                        try {
                            ucCallback.onSuccess();
                        } catch (RemoteException e) {
                            Logger.e(TAG, "refreshToken, ucCallback.onSuccess():" + e.getMessage());
                        }

                    } catch (AccountException e) {
                        try {
                            ucCallback.onError();
                        } catch (RemoteException e1) {
                            Logger.e(TAG, "refreshToken, ucCallback.onSuccess():" + e1.getMessage());
                        }
                    }
                }
            });
        }

        @Override
        public String getCurrentUser() throws RemoteException {
            // Runs synchronously on the binder thread, unlike the two queued methods.
            return getCurrentUserJson(UCManager.getInstance().getCurrentUser());
        }

    }
}
