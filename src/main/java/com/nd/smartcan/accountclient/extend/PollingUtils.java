/*
 * Schedules and cancels repeating AlarmManager alarms that start a given service. By default the
 * first run is 10 seconds from now and later runs are every 24 hours. Start and stop build the
 * same Intent for the service class with the same request code, so stop can find the PendingIntent
 * that start registered. When the scheduled class is OrgSyncService, start also marks the current
 * user's organization as local on a shared executor, using cached user info.
 */
package com.nd.smartcan.accountclient.extend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nd.smartcan.accountclient.UCManager;
import com.nd.smartcan.accountclient.core.Organization;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.logger.Logger;

/**
 * 轮询(服务定时运行相关的辅助类)
 *
 */
public final class PollingUtils {

    private static final String TAG = "PollingUtils";
    /**
     * Start and stop must use the same code; if they differ, stop can no longer match the alarm.
     * Different service classes still get separate PendingIntents because their Intent components
     * differ.
     */
    public static final int REQUEST_CODE = 99;

    /**
     * 触发延迟(毫秒)
     */
    private static final int TRIGGER_DELAY = 10 * 1000;
    /**
     * 时间间隔(毫秒)
     */
    private static final int INTERVAL_MILLIS = 24 * 60 * 60 * 1000;

    /**
     * 开启轮询服务方法
     *
     * @param context 上下文
     * @param serviceClass 服务
     * @param triggerDelay 开启延迟时间
     * @param intervalMillis 间隔时间
     */
    public static void startPollingService(Context context, Class<?> serviceClass,
            long triggerDelay, long intervalMillis) {
        Logger.i(TAG, "startPollingService:" + serviceClass + ",延迟时间:" + triggerDelay + ",运行间隔:"
                + intervalMillis);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, serviceClass);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same Intent and request
        // code before making a new one, so a repeated start replaces the alarm rather than adding
        // a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // 后一个参数是多长时间后每次该执行。
        manager.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerDelay, intervalMillis,
                pendingIntent);

        // Only OrgSyncService also triggers the org-local marking; other service classes just get
        // the alarm.
        if (serviceClass == OrgSyncService.class) {
            executeSetOrgLocalTask();
        }
    }

    /**
     * 使用默认参数开启定时服务
     *
     * @param context 上下文
     * @param serviceClass 服务
     */
    public static void startPollingService(Context context, Class<?> serviceClass) {
        // ELAPSED_REALTIME expects an absolute time on the elapsed-realtime clock, so the delay is
        // added to elapsedRealtime(). For example, an uptime of 50,000 ms gives a first trigger at
        // 60,000. Callers of the four-argument form must likewise pass such a timestamp.
        startPollingService(context, serviceClass, (SystemClock.elapsedRealtime() + TRIGGER_DELAY),
                INTERVAL_MILLIS);
    }

    /**
     * 停止定时服务
     *
     * @param context 上下文
     * @param serviceClass 服务
     */
    public static void stopPollingService(Context context, Class<?> serviceClass) {
        Logger.d(TAG, "stopPollingService:" + serviceClass);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, serviceClass);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so stopping a service
        // that was never started only logs.
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (null != pendingIntent) {
            Logger.i(TAG, "cancel alarm");
            // 取消正在执行的服务
            manager.cancel(pendingIntent);
        } else {
            Logger.i(TAG, "pendingIntent == null");
        }
    }

    /**
     * Follows the same user and org_id steps as OrgSyncService but reads the user from cache by
     * the current user ID and never syncs. It only sets the local flag when org_id is positive.
     */
    private static void setOrgLocal() {
        Logger.i(TAG, "setOrgLocal start");
        if (null != UCManager.getInstance().getCurrentUser()) {

            long nCurrentUserId = UCManager.getInstance().getCurrentUserId();
            User user = User.getUserInfoFromCache(nCurrentUserId);

            if (null != user) {

                long nOrgId = MapHelper.getLongValueByKey(user.getOrgExInfo(), "org_id", 0L);
                if (nOrgId > 0) {
                    Organization organization = new Organization();
                    organization.setOrgId(nOrgId);
                    organization.setLocal(true);
                    Logger.i(TAG, "organization.setLocal(true);");
                }
            } else {
                Logger.i(TAG, "user is null");
            }

        } else {
            Logger.i(TAG, "no login:getCurrentUser is null");
        }
        Logger.i(TAG, "setOrgLocal end");
    }

    private static void executeSetOrgLocalTask() {
        Logger.i(TAG, "setOrgLocal Task start");
        // Runs on the common executor so the cache read stays off the caller's thread, which is
        // typically the UI thread.
        ExecutorsHelper.instance().getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                setOrgLocal();
            }
        });

    }

}
