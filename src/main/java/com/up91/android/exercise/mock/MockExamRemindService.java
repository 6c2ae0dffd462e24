/*
 * Turns a mock exam reminder intent into a system notification, on the IntentService worker
 * thread. onHandleIntent takes the text, exam id and notification id from the extras, and it
 * builds a notification only when the text is non-empty. Both the tap intent and the full-screen
 * intent broadcast to NotificationClickReceiver with the exam id. On Android 8.0 and later a
 * channel is created before the notification is posted. A later reminder with the same
 * notification id replaces the earlier one.
 */
package com.up91.android.exercise.mock;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.torsavio.smartbaseutils.utils.StringUtils;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;

public class MockExamRemindService extends IntentService {
    public static String SERVICE_NAME = "MockExamRemindService";

    public MockExamRemindService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Nothing is shown without extras or without the content key. The two ids fall back to 0
        // when absent, as Bundle.getInt does.
        if (bundle != null && bundle.containsKey("SIMULATE_EXAM_NOTIFY_CONTETN")) {
            String content = bundle.getString("SIMULATE_EXAM_NOTIFY_CONTETN");
            int examId = bundle.getInt("SIMULATE_EXAM_ID");
            int notifyId = bundle.getInt("MOCK_EXAM_NOTIFY_ID");
            if (!StringUtils.isEmpty(content)) {
                showNotification(content,examId,notifyId);
            }
        }
    }

    private void showNotification(String content, int examId,int notifyId) {
        AssistSession.getInstance().getServerTime();
        // Lollipop and later use the logo drawable as the small icon, and earlier versions use the
        // launcher icon.
        int smallIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.logo_91up : R.mipmap.ic_launcher;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "MOCK_EXAM_NOTIFY_ID");
        // 8.0特性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is named after the app's label. Creating a channel whose id already
            // exists does not add a second one, so this can run for every reminder.
            NotificationChannel channel = new NotificationChannel("MOCK_EXAM_NOTIFY_ID",
                    AppContextHolder.getString(AppContextHolder.getContext().getApplicationInfo().labelRes),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId("MOCK_EXAM_NOTIFY_ID");
        }
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        // The expanded style repeats the title and shows the full text, which the collapsed
        // one-line content text may truncate.
        bigTextStyle.setBigContentTitle(getString(R.string.mock_notification_title)).bigText(content);
        builder.setStyle(bigTextStyle)
                .setContentTitle(getString(R.string.mock_notification_title))
                .setContentIntent(createContentIntent(PendingIntent.FLAG_UPDATE_CURRENT, examId))
                .setContentText(content)
                .setShowWhen(false)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setFullScreenIntent(createContentIntent(PendingIntent.FLAG_UPDATE_CURRENT, examId), true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(smallIcon);
        notificationManager.notify(notifyId, builder.build());
    }

    /**
     * Request code is the examId with FLAG_UPDATE_CURRENT. Reminders for different exams
     * therefore get separate PendingIntents, each keeping its own examId.
     */
    private PendingIntent createContentIntent(int flag, int examId) {
        Intent intent = new Intent(this, NotificationClickReceiver.class);
        intent.putExtra("MOCK_EXAM_ID", examId);
        return PendingIntent.getBroadcast(this, examId, intent, flag);
    }
}
