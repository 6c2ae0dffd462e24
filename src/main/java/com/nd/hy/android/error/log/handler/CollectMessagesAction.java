package com.nd.hy.android.error.log.handler;

import android.app.Activity;

import com.nd.hy.android.error.log.model.UploadErrorMessage;

import rx.functions.b_2;

/**
 * Fills in user, device state, device and app info for a manual upload without saving anything.
 */
final class CollectMessagesAction implements b_2 {

    private final ErrorUploader uploader;
    private final Activity activity;

    private CollectMessagesAction(ErrorUploader uploader, Activity activity) {
        this.uploader = uploader;
        this.activity = activity;
    }

    public static b_2 create(ErrorUploader uploader, Activity activity) {
        return new CollectMessagesAction(uploader, activity);
    }

    @Override
    public void call(Object t) {
        uploader.attachAllMessages(activity, (UploadErrorMessage) t);
    }
}
