/*
 * Default subclass that picks each notification's tap action from the message uri and ignores
 * event messages. Its PendingIntent is keyed by the notification id and carries the launch or view
 * intent.
 */
package com.nd.sdp.android.im.push.callback;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;

import java.util.Map;

public class DefaultDispatchNotification extends BaseDispatchNotification {

    public DefaultDispatchNotification(Context context) {
        super(context);
    }

    @Override
    protected PendingIntent genPendingIntent(Context context, int id, String uri, Map<String, String> extraData) {
        Log.d(TAG, "genPendingIntent: " + uri);

        Intent intent = null;

        // An empty uri opens the app's launch activity with every extra copied into the "push_msg"
        // bundle. If the package has no launch intent, null is returned and the notification gets
        // no tap action.
        if (TextUtils.isEmpty(uri)) {
            // empty
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // the app reads the message's extras (its jump target) as the bundle "push_msg"
            if (intent != null && extraData != null) {
                Bundle msg = new Bundle();
                for (Map.Entry<String, String> e : extraData.entrySet()) {
                    msg.putString(e.getKey(), e.getValue());
                }
                intent.putExtra("push_msg", msg);
            }
        } else if (uri.startsWith("cmp:")) {
            // cmp open activity url
        } else {
            //  web page url
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }


        if (intent == null) {
            return null;
        }

        // NEW_TASK is needed because the activity starts from outside any activity.
        // FLAG_UPDATE_CURRENT makes a later notification with the same id replace the extras of
        // the existing PendingIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void dispatchEvent(IMPushMessage push) {

    }

}
