package com.nd.sdp.android.im_adapter.notification;

import android.app.NotificationChannel;

/**
 * Builds the notification channel for an id (Android O and later).
 */
public interface ChannelCreator {
    NotificationChannel create(String channelId);
}
