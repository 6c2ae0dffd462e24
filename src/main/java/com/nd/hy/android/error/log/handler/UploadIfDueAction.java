/*
 * Final callback of the automatic stream: once the record has been saved with its device state, it
 * asks the uploader to upload every stored record if the strategy says an upload is due.
 */
package com.nd.hy.android.error.log.handler;

import android.app.Activity;

import com.nd.hy.android.error.log.model.UploadErrorMessage;

import rx.functions.Action1;

final class UploadIfDueAction implements Action1 {
    private final ErrorUploader uploader;
    private final Activity activity;

    private UploadIfDueAction(ErrorUploader uploader, Activity activity) {
        this.uploader = uploader;
        this.activity = activity;
    }

    public static Action1 create(ErrorUploader uploader, Activity activity) {
        return new UploadIfDueAction(uploader, activity);
    }

    @Override
    public void call(Object t) {
        uploader.uploadIfDue(activity, (UploadErrorMessage) t);
    }
}
