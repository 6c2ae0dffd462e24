/*
 * Background service that posts a reminder notification for one race of the signed-in user. Each
 * intent names a race id under the race extra. The race is looked up in the local database by user
 * id and race id, shown as a notification, and then marked as reminded both in memory and in its
 * stored row. An intent without the extra, or for a race not stored for this user, posts nothing.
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
import android.util.Log;

import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.hy.up91.android.edu.view.user.SplashActivity;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;
import com.up91.android.exercise.service.model.race.Race;

/**
 * 比赛提醒
 */
public class RaceRemindService extends IntentService {

    private final String channelId = "RACE_NOTIFY_ID";

    public RaceRemindService() {
        super("RaceRemindService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on a worker thread, one intent at a time, so the database query
        // and update here stay off the main thread.
        String raceId = null;
        Bundle bundle = intent.getExtras();
        if (bundle != null) raceId = bundle.getString("race");
        if (raceId != null) {
            Log.d("jiaoy", "发送通知：" + raceId);
            Race race = findRace(raceId);
            if (race != null) {
                Log.d("jiaoy", "查询结果：" + race.toString());
                showNotification(race);
            }
        }
    }

    private void showNotification(Race race) {
        long currentTime = AssistSession.getInstance().getServerTime();
        // True from Lollipop on, where the logo drawable is used as the small icon; older versions
        // fall back to the launcher icon.
        boolean mLogin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        // From Android O a notification needs a channel. The channel is created on every reminder
        // and named after the app's label; reusing the same id keeps it a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, AppContextHolder.getString(AppContextHolder.getContext().getApplicationInfo().labelRes), NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyManager.createNotificationChannel(mChannel);
            mBuilder.setChannelId(channelId);
        }
        mBuilder.setContentTitle(getString(R.string.notification_title))
                .setContentText(String.format(getString(R.string.notification_content), race.getTitle()))
                .setContentIntent(buildContentIntent(16))
                .setTicker(getString(R.string.notification_title))
                .setWhen(currentTime)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setSmallIcon(mLogin ? R.drawable.logo_91up : R.mipmap.ic_launcher);

        // The race id doubles as the notification id, so a second reminder for the same race
        // replaces the first instead of stacking.
        mNotifyManager.notify(race.getRaceId(), mBuilder.build());
        markAsRemind(race);
    }

    private void markAsRemind(Race race) {
        race.setRemind(true);
        // Updates only the row of this user and this race, with both ids turned into strings for
        // the query arguments.
        new Update(Race.class)
                .set("isRemind = ?", true)
                .where("uid = ? and raceId = ?", AssistModule.INSTANCE.getUserState().getUserId() + "", race.getRaceId() + "")
                .execute();
    }

    private PendingIntent buildContentIntent(int flags) {
        Intent nfIntent = new Intent(this, SplashActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, nfIntent,flags);
        return pendingIntent;
    }

    private Race findRace(String raceId) {
        Race race = new Select().from(Race.class)
                .where("uid = ? and raceId = ?", AssistModule.INSTANCE.getUserState().getUserId() + "", raceId + "")
                .executeSingle();
        return race;
    }
}
