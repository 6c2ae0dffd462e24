/*
 * Posts a notification, and first moves it onto a NotificationChannel when CommonUtils.needAdapt
 * asks for that. notify looks up the channel and creates it with the given ChannelCreator if it is
 * missing. It posts nothing if no channel is obtained or the channel's importance is NONE.
 * Otherwise it rebuilds the notification on a channel-bound Notification.Builder. notifyDefault
 * uses DefaultChannelCreator, so the channel id is the package name.
 */
package com.nd.sdp.android.im_adapter.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import com.nd.sdp.android.im_adapter.util.CommonUtils;

public class NotificationCompat {

    @SuppressLint("NewApi")
    public static void notifyDefault(Context context, int notificationId, Notification notification) {
        DefaultChannelCreator channelCreator = new DefaultChannelCreator(context);
        String channelId = channelCreator.getChannelId();
        notify(context, notificationId, notification, channelId, channelCreator);
    }

    @SuppressLint("NewApi")
    public static void notify(Context context, int notificationId, Notification notification, String channelId) {
        notify(context, notificationId, notification, channelId, null);
    }

    @SuppressLint("NewApi")
    public static void notify(Context context, int notificationId, Notification notification, String channelId, ChannelCreator channelCreator) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service, the call returns quietly and nothing is posted.
        if (notificationManager == null) {
            return;
        }

        Notification temp;

        // When no adaptation is needed, the original notification is posted unchanged and the
        // channel arguments are ignored.
        if (!CommonUtils.needAdapt(context)) {
            temp = notification;
        } else {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                if (channelCreator != null) {
                    channel = channelCreator.create(channelId);
                    if (channel != null) {
                        // The channel is registered only if the creator returned one. A null
                        // result reaches the check below, and nothing is posted.
                        notificationManager.createNotificationChannel(channel);
                    }
                } else {
                    throw new IllegalArgumentException("channelId is not valid");
                }
            }

            if (channel == null) {
                return;
            }

            // 消息通知被设置为不通知不弹出
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return;
            }

            Notification.Builder notificationBuilder = new Notification.Builder(context, channelId);

            Bundle extras = notification.extras;
            // Builder stores the title and content text in the extras, so copying the bundle
            // brings the visible text across.
            notificationBuilder.setExtras(extras);

            PendingIntent pendingContentIntent = notification.contentIntent;
            if (pendingContentIntent != null) {
                notificationBuilder.setContentIntent(pendingContentIntent);
            }

            PendingIntent pendingDeleteIntent = notification.deleteIntent;
            if (pendingDeleteIntent != null) {
                notificationBuilder.setDeleteIntent(pendingDeleteIntent);
            }

            Notification.Action[] actions = notification.actions;
            if (actions != null) {
                notificationBuilder.setActions(actions);
            }

            long when = notification.when;
            // Each value is copied only when it is set, that is a positive time, a non-zero color,
            // or a positive count. Anything else keeps the Builder's default.
            if (when > 0) {
                notificationBuilder.setWhen(when);
            }

            int color = notification.color;
            if (color != 0) {
                notificationBuilder.setColor(color);
            }

            if (notification.getSmallIcon() != null) {
                notificationBuilder.setSmallIcon(notification.getSmallIcon());
            }

            Bitmap largeIcon = notification.largeIcon;
            if (largeIcon != null) {
                notificationBuilder.setLargeIcon(Icon.createWithBitmap(largeIcon));
            }

            int number = notification.number;
            if (number > 0) {
                notificationBuilder.setNumber(number);
            }

            temp = notificationBuilder.build();
            // Flags such as auto-cancel or ongoing are copied after build(), so they replace
            // whatever the Builder computed.
            temp.flags = notification.flags;
        }

        // Posting with an id already in use replaces that earlier notification.
        notificationManager.notify(notificationId, temp);
    }
}
