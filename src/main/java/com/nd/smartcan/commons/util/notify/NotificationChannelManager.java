/*
 * A singleton that, on Android O and later, creates a low-importance notification channel the
 * first time each id is requested and remembers the ids it created; deleteAll removes every
 * remembered channel. Both methods are synchronized on the single instance, so the id set stays
 * consistent across threads.
 */
package com.nd.smartcan.commons.util.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.nd.smartcan.frame.util.AppContextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/** Creates the notification channels of the framework (O+) and removes them at exit. */
public final class NotificationChannelManager {

    private static final NotificationChannelManager INSTANCE = new NotificationChannelManager();

    /**
     * Holds, in creation order, the ids of the channels created by this instance; deleteAll walks
     * this set and then empties it.
     */
    private final Set<String> mChannelIds = new LinkedHashSet<String>();

    private NotificationChannelManager() {
    }

    public static NotificationChannelManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getChannelId(Context context, String id, String name) {
        // Channels don't exist below O, so there the id is only returned. An id already in the set
        // is not recreated, so the first name given for an id is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mChannelIds.contains(id)) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW));
                // The id is recorded only after the channel is created; if NotificationManager is
                // null, nothing is recorded and a later call tries again.
                mChannelIds.add(id);
            }
        }
        // The id is returned in every case, so callers can pass it straight to a notification
        // builder.
        return id;
    }

    public synchronized void deleteAll() {
        Context context = AppContextUtils.getContext();
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                for (String id : mChannelIds) {
                    nm.deleteNotificationChannel(id);
                }
            }
        }
        // Cleared even when there is no context or the device is older than O, so later
        // getChannelId calls will create the channels again.
        mChannelIds.clear();
    }
}
