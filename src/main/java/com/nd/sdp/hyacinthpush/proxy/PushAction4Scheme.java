/*
 * Opens a screen when a push notification is tapped. It uses the scheme's ACTION_VIEW target if
 * one in this app resolves, otherwise the app's launch screen, and otherwise does nothing.
 */
package com.nd.sdp.hyacinthpush.proxy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.sdp.hyacinthpush.utils.Logger;

/**
 * Opens the page named by a notification's intent scheme (an ACTION_VIEW uri), else the launch
 * screen of the app.
 */
public class PushAction4Scheme {

    public void onAction(Context context, String scheme, Bundle extras) {
        Intent intent = null;
        if (!TextUtils.isEmpty(scheme)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
            // Resolution is limited to this package, so the scheme cannot open another app's
            // screen.
            intent.setPackage(context.getPackageName());
            // With no matching activity the code falls back to the launch screen instead of
            // letting startActivity throw ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                Logger.e("PushAction4Scheme no activity for " + scheme);
                intent = null;
            }
        }
        if (intent == null) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        if (intent == null) {
            return;
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
