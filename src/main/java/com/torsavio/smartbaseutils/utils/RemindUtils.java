/*
 * Enum-singleton helper for user reminders. Toasts are shown through one reused Toast on the main
 * thread, and each push replaces a single status-bar notification. Resource overloads resolve
 * strings first. The notification overloads build an Intent from a class or an action, then share
 * one validating builder. Below API 11 a notification falls back to a long toast of its text.
 */
package com.torsavio.smartbaseutils.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public enum RemindUtils {
    instance;

    private static final String TAG = "RemindUtils";
    /**
     * All toast work is posted here, so showMessage can be called from any thread; destory clears
     * anything still queued.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast = null;
    /**
     * Lock around creating and reusing the shared toast.
     */
    private Object synObj = new Object();

    private int sysVersion = Build.VERSION.SDK_INT;
    /**
     * Every notification uses this one id, so a new push replaces the last one and
     * cancelNotification removes it.
     */
    private static final int NOTIFICATION_FLAG = 1;

    /**
     * 显示SHORT
     */
    public void showMessage(final Context context, final String message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * 显示LONG
     */
    public void showMessage(final Context context, final int message) {
        boolean isActivity = context instanceof Activity;
        // An Activity is swapped for its application context before the string is resolved and the
        // toast is shown.
        final Context ctx0 = isActivity ? context.getApplicationContext() : context;
        String text = ctx0.getApplicationContext().getResources().getString(message);
        showMessage(ctx0, text, Toast.LENGTH_LONG);
    }

    /**
     * @param duration android.widget.Toast#LENGTH_LONG ';' android.widget.Toast#LENGTH_SHORT
     */
    public void showMessage(final Context context, final String message, final int duration) {
        // A null message returns before anything is queued.
        if (message == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (synObj) {
                    // After the first call the same Toast object takes the new text and duration
                    // instead of a new one being made. On API 14 and below it is cancelled first.
                    if (toast != null) {
                        if (sysVersion <= 14) {
                            toast.cancel();
                        }
                        toast.setText(message);
                        toast.setDuration(duration);
                    } else {
                        toast = Toast.makeText(context.getApplicationContext() instanceof Activity ? context.getApplicationContext().getApplicationContext() : context, message, duration);
                    }
                    toast.show();
                }
            }
        });
    }

    /**
     * 创建状态栏
     * 栏栏中的消息
     */
    public void pushNotification(final Context context, int
            smallIconId,
                                 int titleId,
                                 int textId,
                                 int tickerId,
                                 Class<?> cls) {

        // Explicit intent that opens the given class.
        Intent intent = new Intent(context,cls);

        pushNotification(context, smallIconId, titleId, textId, tickerId, intent);
    }

    public void pushNotification(final Context context, int
            smallIconId,
                                 int titleId,
                                 int textId,
                                 int tickerId,
                                 String action) {

        // Implicit intent resolved by its action string.
        Intent intent = new Intent(action);

        pushNotification(context, smallIconId, titleId, textId, tickerId, intent);
    }

    private void pushNotification(final Context context, int
            smallIconId,
                                  int titleId,
                                  int textId,
                                  int tickerId,
                                  Intent intent) {
        // A null context or intent, or any resource id that is zero or negative, logs a warning
        // and shows nothing.
        if (context == null || smallIconId <= 0 || tickerId <= 0 || textId <= 0 || titleId <= 0 || intent == null) {
            Log.w(TAG, "pushNotification fail");
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 16) {
            // With request code 0 and no flags, pushes whose intents match share one
            // PendingIntent.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification notify = new Notification.Builder(context)
                    .setSmallIcon(smallIconId)
                    .setTicker(context.getResources().getString(tickerId))
                    .setContentTitle(context.getResources().getString(titleId))
                    .setContentText(context.getResources().getString(textId))
                    .setContentIntent(contentIntent)
                    .setNumber(1)
                    .build();

            // Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
            notify.vibrate = new long[]{0, 100, 200, 300};
            // Auto-cancel removes the notification when the user taps it.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_FLAG, notify);
        } else if (Build.VERSION.SDK_INT >= 11) {
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
            Notification notify = new Notification.Builder(context)
                    .setSmallIcon(smallIconId)
                    .setTicker(context.getResources().getString(tickerId))
                    .setContentTitle(context.getResources().getString(titleId))
                    .setContentText(context.getResources().getString(textId))
                    .setContentIntent(contentIntent)
                    .setNumber(1).getNotification();
            notify.vibrate = new long[]{0, 100, 200, 300};
            notify.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_FLAG, notify);
        } else {
            // Below API 11 only the text resource is shown, as a long toast.
            showMessage(context, textId);
        }
    }

    public void cancelNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_FLAG);
    }

    public void destory() {
        // Drops toasts that are posted but not yet shown; a toast already on screen stays.
        handler.removeCallbacksAndMessages(null);

    }
}
