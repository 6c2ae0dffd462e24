/*
 * Background service that posts a reminder for an upcoming live course of the signed-in user. The
 * live id arrives under the RECENT_LIVE_COURSE_REMIND extra, and the schedule is read from the
 * local database by user id and live id. The notification names the course and its catalog and
 * opens the splash screen when tapped. Unlike the race reminder, nothing is written back after the
 * notification is shown.
 */
package com.hy.up91.android.edu.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.activeandroid.query.Select;
import com.hy.up91.android.edu.view.user.SplashActivity;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

/**
 * 近期直播课程提醒
 */
public class RecentLiveCourseRemindService extends IntentService {
    /**
     * The notification channel of the live-course reminders (Android O on).
     */
    private final String channelId = "LIVE_NOTIFY_ID";
    public RecentLiveCourseRemindService() {
        super("RecentLiveCourseRemindService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or one without the extra ends the work here with nothing posted; a live id
        // not stored for this user also posts nothing.
        Bundle bundle = intent == null ? null : intent.getExtras();
        String liveId = bundle == null ? null : bundle.getString("RECENT_LIVE_COURSE_REMIND");
        if (liveId == null) {
            return;
        }
        LiveCourseSchedules live = new Select().from(LiveCourseSchedules.class)
                .where("uid = ? and liveId = ?", AssistModule.INSTANCE.getUserState().getUserId() + "", liveId)
                .executeSingle();
        if (live != null) {
            showNotification(live);
        }
    }

    private void showNotification(LiveCourseSchedules live) {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, AppContextHolder.getString(AppContextHolder.getContext().getApplicationInfo().labelRes), NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }
        // The tap opens the splash screen, and the immutable flag keeps other apps from filling in
        // or changing that intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE);
        mBuilder.setContentTitle(getString(R.string.live_remind_title))
                .setContentText(getString(R.string.live_remind_content, live.getTitle(), live.getCatalogTitle()))
                .setContentIntent(contentIntent)
                .setTicker(getString(R.string.live_remind_title))
                .setWhen(AssistSession.getInstance().getServerTime())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.logo_91up);
        // the live id is the notification id: a second reminder of the same live replaces the first
        mNotifyManager.notify(live.getLiveId(), mBuilder.build());
    }
}
