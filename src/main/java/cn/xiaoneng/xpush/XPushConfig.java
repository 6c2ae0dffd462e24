package cn.xiaoneng.xpush;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import cn.xiaoneng.model.ChatListener;
import cn.xiaoneng.xpush.pushxiaoneng.PushHelper;
import cn.xiaoneng.xpush.pushxiaoneng.XpushJobService;

/**
 * Offline push settings of the SDK: who is signed in, which chat the notifications open, and the
 * job that (un)registers the device with the push service when the network changes.
 */
public final class XPushConfig {

    public static final int JOB_ID = 0x584e;

    public static Context appContext = null;

    /** Text of the push notification. */
    public static String notifyText = null;

    public static String clientId = null;

    public static String userId = null;

    /** The site id, by which the push server addresses are looked up. */
    public static String requestType = null;

    public static String serverUrl = null;

    public static boolean enabled = false;

    public static int unreadCount = 0;

    /** The chat (setting id) that a notification opens. */
    public static String notifySettingId = null;

    public static ChatListener listener = null;

    private XPushConfig() {
    }

    public static void init(Context context, String text) {
        appContext = context.getApplicationContext();
        notifyText = text;
    }

    public static void init(Context context, String siteId, String uid, String url) {
        appContext = context.getApplicationContext();
        requestType = siteId;
        userId = uid;
        clientId = uid;
        serverUrl = url;
        enabled = true;
    }

    /** Starts push for the user: schedules the job that registers when a network is there. */
    public static void start(Context context, String siteId, String uid, String url) {
        init(context, siteId, uid, url);
        JobScheduler scheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(appContext, XpushJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build());
        }
    }

    public static void stop(Context context, String siteId) {
        JobScheduler scheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(JOB_ID);
        }
        PushHelper.unregister();
    }

    public static void bindPushService(Context context, String settingId) {
        notifySettingId = settingId;
    }

    public static void setListener(ChatListener chatListener) {
        listener = chatListener;
    }
}
