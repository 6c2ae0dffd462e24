/*
 * Starts a service through a short-lived foreground service. start packs the target Intent's
 * extras, action, component and data into one Bundle under reserved keys, then calls
 * startForegroundService. onCreate puts this service in the foreground with a blank notification
 * on a channel named after the package. onStartCommand unpacks the Bundle into a new Intent,
 * starts the target service, then stops itself. The reserved keys remain in the forwarded extras.
 */
package com.nd.sdp.android.im_adapter.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.nd.sdp.android.im_adapter.util.NotificationUtils;

public class ForegroundService extends Service {

    private static final String KEY_ACTION = "serviceAction";
    private static final String KEY_COMPONENT = "serviceComponent";
    private static final String KEY_DATA = "serviceData";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        String packageName = getPackageName();
        // The channel has to exist before the Builder below uses the package name as its channel
        // id. The returned channel is not used here.
        NotificationUtils.createDefaultChannel(packageName, this);
        Notification.Builder builder = new Notification.Builder(this, packageName);
        Notification notification = builder.build();
        // The id comes from the package name's hash, so every start of this service uses the same
        // notification id.
        startForeground(Math.abs(packageName.hashCode()), notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            try {
                // A failure to start the target is printed and swallowed, and the service stops
                // itself either way.
                startService(getIntentFromExtras(intent.getExtras()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Stopping right after forwarding keeps the foreground notification only briefly.
        // START_NOT_STICKY means the system does not recreate the service after a kill.
        stopSelf();
        return START_NOT_STICKY;
    }

    @TargetApi(Build.VERSION_CODES.O)
    static void start(Context context, Intent intent) {
        // Before API 26 this returns without starting anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        Intent intentService = new Intent(context, ForegroundService.class);
        intentService.putExtras(getExtrasFromIntent(intent));

        context.startForegroundService(intentService);
    }

    private static Intent getIntentFromExtras(Bundle bundle) {
        Intent intent = new Intent();
        // Every extra is copied into the forwarded intent, the reserved keys included.
        intent.putExtras(bundle);

        String serviceAction = bundle.getString(KEY_ACTION);
        if (!TextUtils.isEmpty(serviceAction)) {
            intent.setAction(serviceAction);
        }

        // A missing key yields null, and the forwarded intent then has no explicit component.
        ComponentName serviceComponent = bundle.getParcelable(KEY_COMPONENT);
        if (serviceComponent != null) {
            intent.setComponent(serviceComponent);
        }

        Uri serviceData = bundle.getParcelable(KEY_DATA);
        if (serviceData != null) {
            intent.setData(serviceData);
        }

        return intent;
    }

    private static Bundle getExtrasFromIntent(Intent intent) {
        Bundle extras = new Bundle();

        Bundle originExtras = intent.getExtras();
        String originAction = intent.getAction();
        ComponentName originComponent = intent.getComponent();
        Uri originData = intent.getData();

        if (originExtras != null) {
            // The caller's extras are copied first, so the reserved keys written after them
            // override any extras with the same names.
            extras.putAll(originExtras);
        }

        if (!TextUtils.isEmpty(originAction)) {
            extras.putString(KEY_ACTION, originAction);
        }

        if (originComponent != null) {
            extras.putParcelable(KEY_COMPONENT, originComponent);
        }

        if (originData != null) {
            extras.putParcelable(KEY_DATA, originData);
        }

        return extras;
    }
}
