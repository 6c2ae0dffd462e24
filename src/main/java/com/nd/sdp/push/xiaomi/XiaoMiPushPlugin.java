/*
 * A BasePushPlugin service that drives MiPushClient. registerPush reads the app ID and key from
 * manifest meta-data into static fields. It registers only when both values are non-empty and the
 * call runs in the app's main process. PermissionActivity later calls reInitial, which reuses the
 * stored values, and unregisterPush clears them so that a later reInitial does nothing. Pause and
 * resume pass straight through to MiPushClient.
 */
package com.nd.sdp.push.xiaomi;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.nd.sdp.android.serviceloader.annotation.Service;
import com.nd.sdp.hyacinthpush.core.BasePushPlugin;
import com.nd.sdp.hyacinthpush.utils.Constant;
import com.nd.sdp.hyacinthpush.utils.Logger;
import com.nd.sdp.hyacinthpush.utils.Utils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

@Service(BasePushPlugin.class)
public class XiaoMiPushPlugin implements BasePushPlugin {

    /**
     * Static so that reInitial, a static method called from PermissionActivity, can reach the
     * values stored by registerPush.
     */
    private static String appID;
    private static String appKey;
    private final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";

    private static final String MD_APP_ID = "com.xiaomi.push.app_id";
    private static final String MD_APP_KEY = "com.xiaomi.push.app_key";

    @Override
    public void registerPush(Context context, String... param) {
        appID = Constant.getMetaDataValue(context, MD_APP_ID, true);
        appKey = Constant.getMetaDataValue(context, MD_APP_KEY, true);

        Logger.v(getClass().getSimpleName() + " start." + "appID=" + appID + ", appKey=" + appKey);

        // If either value is missing, registration is skipped and only the log line above records
        // it.
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appID)) {
            if (shouldInit(context)) {
                MiPushClient.registerPush(context, appID, appKey);
                // Channels are initialized only after a registration attempt made in the main
                // process.
                Utils.initChannel(context);
            }
        }
    }

    @Override
    public void unregisterPush(Context context) {
        MiPushClient.unregisterPush(context);
        // Clearing both values makes later reInitial calls do nothing until registerPush runs
        // again.
        appKey = null;
        appID = null;
    }

    @Override
    public void pausePush(Context context) {
        MiPushClient.pausePush(context, null);
    }

    @Override
    public void resumePush(Context context) {
        MiPushClient.resumePush(context, null);
    }

    @Override
    public boolean isSupportPush(Context context) {

        // Either a manufacturer match on "xiaomi" or the KEY_VERSION_MIUI property is enough. No
        // API level is checked here.
        if (Utils.isSupportByManufacturer("xiaomi")) {
            return true;
        }

        if (Utils.isSupport(KEY_VERSION_MIUI)) {
            return true;
        }

        return false;
    }

    @Override
    public String getSdkName() {
        return "xiaomi";
    }

    /**
     * Repeats the registration step of registerPush with the stored values, under the same
     * non-empty and main-process checks, but does not initialize channels again.
     */
    public static void reInitial(final Context context) {
        if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appID)) {
            if (shouldInit(context)) {
                MiPushClient.registerPush(context, appID, appKey);
            }
        }
    }

    /**
     * Returns true only when some running process entry has this process's pid and a name equal to
     * the package name. In a secondary process such as "pkg:remote" the names differ, so
     * registration is skipped.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if(info != null && info.pid == myPid && mainProcessName.equals(info.processName)){
                return true;
            }
        }
        return false;
    }
}
