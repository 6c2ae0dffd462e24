/*
 * Turns incoming push messages into system notifications, or hands them to a subclass when they
 * carry an event. dispatch routes on the "event" extra and the message type. dispatchNotification
 * reads title, icon and uri from the extras, processNotify loads the icon through Glide when one
 * is given, and doNotify builds and posts the notification. Subclasses supply the tap action
 * through genPendingIntent and event handling through dispatchEvent.
 */
package com.nd.sdp.android.im.push.callback;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.nd.sdp.android.im.push.SdpPushCompatSDK;
import com.nd.sdp.android.im.push.sdk.callback.IDispatchNotification;
import com.nd.sdp.android.im.push.sdk.callback.IMPushMessage;

import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseDispatchNotification implements IDispatchNotification {
    protected static final String TAG = "DispatchNotification";

    private Context mContext;

    public BaseDispatchNotification(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    protected abstract PendingIntent genPendingIntent(Context context, int id, String uri, Map<String, String> extraData);

    protected abstract void dispatchEvent(IMPushMessage push);

    @Override
    public void dispatch(IMPushMessage push) {

        if (push == null) {
            Log.d(TAG, "onPushMessage: message is null");
            return;
        }

        // A message with an event goes only to dispatchEvent, even when its type is 0; a message
        // with no event and a nonzero type is dropped.
        if (!TextUtils.isEmpty(parseEvent(push.extraData))) {
            dispatchEvent(push);
        } else if (push.messageType == 0) { // zero mean notification message
            dispatchNotification(push.content, push.extraData);
        }
    }

    /**
     * Returns "" for a null or empty map and null when the "event" key is absent; callers test
     * with TextUtils.isEmpty, which treats both as no event.
     */
    public static String parseEvent(Map<String, String> extraData) {

        if (extraData == null || extraData.isEmpty()) {
            return "";
        }

        return extraData.get("event");
    }

    private void dispatchNotification(String content, Map<String, String> extraData) {
        if (TextUtils.isEmpty(content)) {
            Log.w(TAG, "push message content empty");
            return;
        }

        String uri;
        String title;
        String iconUrl;
        // Without extras every field is ""; with extras a missing key gives null, which the later
        // isEmpty checks treat the same as "".
        if (extraData == null || extraData.isEmpty()) {
            uri = "";
            title = "";
            iconUrl = "";
        } else {
            title = extraData.get("title");
            iconUrl = extraData.get("icon");
            uri = extraData.get("uri");
        }
        processNotify(title, content, iconUrl, uri, extraData);
    }

    private void processNotify(final String title, final String content, String iconUrl, final String uri,
                               final Map<String, String> extraData) {
        // A missing title or uri is only logged: doNotify falls back to the app name for the
        // title, and genPendingIntent decides what an empty uri opens.
        if (TextUtils.isEmpty(title)) {
            Log.w(TAG, "push notification title empty");
        }

        if (TextUtils.isEmpty(uri)) {
            Log.w(TAG, "push notification uri empty");
        }
        if (TextUtils.isEmpty(iconUrl)) {
            doNotify(mContext, title, null, content, uri, extraData);
        } else {
        // Both the success and the error path post the notification, so a failed icon load still
        // shows it without a large icon. observeOn makes doNotify run on the main thread.
        getIconBitmap(mContext, iconUrl).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap == null) {
                    Log.w(TAG, "bitmap returned null");
                }
                doNotify(mContext, title, bitmap, content, uri, extraData);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "push notification load icon failed", throwable);
                doNotify(mContext, title, null, content, uri, extraData);
            }
        });
        }
    }

    /**
     * Wraps Glide's callback target in an Observable that emits one bitmap then completes, or
     * emits an error. subscribeOn the main thread makes the load start there, where Glide's into
     * expects to be called.
     */
    private Observable<Bitmap> getIconBitmap(final Context context, final String iconUrl) {
        return Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                Glide.with(context).load(iconUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        subscriber.onNext(resource);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        subscriber.onError(e);
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private void doNotify(Context context, String title, Bitmap bitmap, String content, String uri,
                          Map<String, String> extraData) {
        // generate id to publish notification
        final int id = genNotificationId(title, content);

        Spanned spannedContent = getSpannedContent(content);

        // The id is also the PendingIntent request code, so notifications with different ids get
        // separate intents instead of sharing one.
        PendingIntent pendingIntent = genPendingIntent(context, id, uri, extraData);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentText(spannedContent)
                .setSmallIcon(SdpPushCompatSDK.getConfig().getDefaultPushIcon())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // A null intent leaves the notification with no tap action.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        // The fallback app label can itself be "" when it cannot be read.
        builder.setContentTitle(TextUtils.isEmpty(title) ? getAppName(context) : title);

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        com.nd.sdp.android.im_adapter.notification.NotificationCompat.notifyDefault(context, id, builder.build());
    }

    /**
     * Any failure while reading the label is swallowed, so this returns "" rather than throwing or
     * returning null.
     */
    private String getAppName(Context context) {
        if (context == null) {
            return "";
        }

        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                appName = String.valueOf(packageManager.getApplicationLabel(context.getApplicationInfo()));
            }
        } catch (Throwable ignored) {
        }

        if (TextUtils.isEmpty(appName)) {
            appName = "";
        }

        return appName;
    }


    /**
     * Hashes the package name plus the title, or the content when the title is empty, so messages
     * with the same title get the same id. Example: a hash of -5 gives id 5.
     * Math.abs(Integer.MIN_VALUE) is still MIN_VALUE, so that one hash stays negative.
     */
    private int genNotificationId(String title, String content) {
        String baseId = mContext.getPackageName() + "_" + (TextUtils.isEmpty(title) ? content : title);
        int hashCode = baseId.hashCode();

        return hashCode != Integer.MIN_VALUE ? Math.abs(hashCode) : Integer.MIN_VALUE;
    }

    private Spanned getSpannedContent(String content) {
        // Content is parsed as HTML, so tags in it format the text. API 24 and above take the
        // two-argument form with legacy mode; older releases only have the one-argument form.
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(content);
    }

}
