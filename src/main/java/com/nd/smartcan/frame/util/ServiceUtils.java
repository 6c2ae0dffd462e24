/*
 * Helps services run on Android 8.0 and later. startService uses startForegroundService when both
 * the device SDK and the app's target SDK are 26 or above. startForeground then creates the
 * notification channel and promotes the Service with an ongoing notification.
 * createNotificationChannel makes a silent channel with no lights or vibration, but only if no
 * channel with that id exists. All three methods return early on a null context, and they log
 * exceptions rather than rethrow them.
 */
package com.nd.smartcan.frame.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.R;

import java.util.Random;

public class ServiceUtils {

    private static final String TAG = "ServiceUtils";

    /**
     * 在startSerivce时调用。将该服务转变为前台服务，使通知栏显示通知消息。
     * 仅Android o及以上使用该逻辑。
     *
     * @param context 上下文。一般传递Service Context
     * @param channelId 通知的渠道ID。自定义，保证唯一即可
     * @param description 服务的说明。显示在通知的渠道当中。
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void startForeground(Context context, String channelId, String description) {
        if(context == null){
            Logger.w(TAG, "startForeground context is null");
            return;
        }
        // Both checks must pass, so an app that targets below 26 does nothing here even on a newer
        // device.
        if (Build.VERSION.SDK_INT >= 26 && (context.getApplicationInfo().targetSdkVersion >= 26)) {
            try {
                createNotificationChannel(context, channelId, description);

                // Looks up a drawable named android_notice in the calling app's package.
                // getIdentifier returns 0 when it is absent, and then the library launcher icon is
                // used.
                int iconId = context.getResources().getIdentifier("android_notice", "drawable", context.getPackageName());
                Logger.d(TAG, "startForeground == iconId :" +iconId);
                if(0 == iconId) {
                    iconId = R.mipmap.appfactory_launcher_ic;
                }

                Notification notification = new Notification.Builder(context, channelId)
                        .setSmallIcon(iconId)
                        .setContentText(description)
                        .setOngoing(true)
                        .build();

                Random random = new Random();
                // The id is drawn from 1 to 10000, since startForeground does not accept 0. Each
                // call may pick a different id.
                int einotifyId = 1 + random.nextInt(10000);

                // Only a Service context is promoted. For any other context the channel is still
                // created, but the built notification is dropped.
                if (context instanceof Service) {
                    Service mService = (Service) context;
                    mService.startForeground(einotifyId, notification);
                }

            } catch (Exception ex) {
                Logger.w(TAG, ex.getMessage());
            }
        }
    }

    /**
     * 定制顶部通知栏中的渠道
     *
     * @param context     上下文
     * @param channelId   渠道的ID
     * @param channelName 渠道的名称
     */
    public static void createNotificationChannel(@NonNull final Context context,
                                                 String channelId,
                                                 String channelName) {
        if(context == null){
            Logger.w(TAG, "createNotificationChannel context is null");
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= 26 && (context.getApplicationInfo().targetSdkVersion >= 26)) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager == null) {
                    return;
                }

                // An existing channel keeps its earlier settings, so a new name passed here is not
                // applied to it.
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    /**
                     * IMPORTANCE_NONE 关闭通知
                     * IMPORTANCE_MIN 开启通知，不会弹出，但没有提示音，状态栏中无显示
                     * IMPORTANCE_LOW 开启通知，不会弹出，不发出提示音，状态栏中显示
                     * IMPORTANCE_DEFAULT 开启通知，不会弹出，发出提示音，状态栏中显示
                     * IMPORTANCE_HIGH 开启通知，会弹出，发出提示音，状态栏中显示
                     */
                    NotificationChannel channel = new NotificationChannel(channelId,
                            channelName,
                            NotificationManager.IMPORTANCE_DEFAULT);
                    // Sound, lights and vibration are switched off, so the ongoing notification
                    // stays quiet even at default importance.
                    channel.setSound(null, null);
                    channel.enableLights(false);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                }
                Logger.i(TAG, "android o createNotificationChannel");
            }
        } catch (Exception ex) {
            Logger.w(TAG, ex.getMessage());
        }
    }

    public static void startService(Context context, Intent intent) {
        if(context == null){
            Logger.w(TAG, "startService context is null");
            return;
        }
        // Exceptions from either start call, such as a start the system refuses, are logged and
        // swallowed.
        try {
            if (Build.VERSION.SDK_INT >= 26 && (context.getApplicationInfo().targetSdkVersion >= 26)) {
                // On API 26 and above, the started service must itself call startForeground within
                // the system time limit, for example through ServiceUtils.startForeground, or the
                // system treats it as an error.
                context.startForegroundService(intent);
                Logger.d(TAG, "android 8.0 use startForegroundService");
            } else {
                context.startService(intent);
            }
        } catch (Exception ex) {
            Logger.w(TAG, ex.getMessage());
        }
    }

}
