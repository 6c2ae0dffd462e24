/*
 * Creates notification channels for default notifications. The channel id is the app's package
 * name, and building the NotificationChannel is left to NotificationUtils.createDefaultChannel.
 */
package com.nd.sdp.android.im_adapter.notification;

import android.app.NotificationChannel;
import android.content.Context;

import com.nd.sdp.android.im_adapter.util.NotificationUtils;

class DefaultChannelCreator implements ChannelCreator {

    private String mChannelId;
    private Context mContext;

    DefaultChannelCreator(Context context) {
        mContext = context;
        mChannelId = context.getPackageName();
    }

    @Override
    public NotificationChannel create(String channelId) {
        return NotificationUtils.createDefaultChannel(channelId, mContext);
    }

    String getChannelId() {
        return mChannelId;
    }
}
