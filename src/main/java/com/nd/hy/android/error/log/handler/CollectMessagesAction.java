/*
 * Side step of the manual upload stream that fills the given error record in place with user info,
 * device state, device details and app details. It runs before the record is encoded to JSON.
 */
package com.nd.hy.android.error.log.handler;

import android.app.Activity;

import com.nd.hy.android.error.log.model.UploadErrorMessage;

import rx.functions.Action1;

final class CollectMessagesAction implements Action1 {

    private final ErrorUploader uploader;
    private final Activity activity;

    private CollectMessagesAction(ErrorUploader uploader, Activity activity) {
        this.uploader = uploader;
        this.activity = activity;
    }

    public static Action1 create(ErrorUploader uploader, Activity activity) {
        return new CollectMessagesAction(uploader, activity);
    }

    @Override
    public void call(Object t) {
        uploader.attachAllMessages(activity, (UploadErrorMessage) t);
    }
}
