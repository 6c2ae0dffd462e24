/*
 * Looks up a notification channel by id and, if none exists yet, registers a silent channel with
 * default importance under that id, labelled with a localized fallback name.
 */
package com.nd.sdp.android.im_adapter.util;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.nd.sdp.android.im_adapter.android_o.R;

public class NotificationUtils {

    /**
     * 获取指定id的通知channel，不存在时创建一个默认的channel
     *
     * @param channelId channel的id
     * @param context   上下文
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createDefaultChannel(String channelId, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when the notification service is unavailable, so callers must handle a
        // missing channel.
        if (null == notificationManager) return null;
        // 默认其他通知通道名
        String channelName = context.getResources().getString(R.string.im_adapter_android_o_other_channel_name);
        NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
        // An existing channel is returned as is; its sound, lights and vibration settings are not
        // changed here.
        if (notificationChannel == null) {
            // 设置一个默认的channel，NotificationImportance为默认
            notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            // 关闭声音、灯光、震动
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            // The channel is registered before it is returned, so notifications posted later with
            // this id find it.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return notificationChannel;
    }

}
