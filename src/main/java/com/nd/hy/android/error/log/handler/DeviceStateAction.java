/*
 * Side step of the automatic stream that stamps the error record with user info and a device state
 * snapshot, then saves it. It runs before the due-check, so the stored record is complete.
 */
package com.nd.hy.android.error.log.handler;

import android.app.Activity;

import com.nd.hy.android.error.log.model.UploadErrorMessage;

import rx.functions.Action1;

final class DeviceStateAction implements Action1 {

    private final ErrorUploader uploader;
    private final Activity activity;

    private DeviceStateAction(ErrorUploader uploader, Activity activity) {
        this.uploader = uploader;
        this.activity = activity;
    }

    public static Action1 create(ErrorUploader uploader, Activity activity) {
        return new DeviceStateAction(uploader, activity);
    }

    @Override
    public void call(Object t) {
        uploader.attachDeviceState(activity, (UploadErrorMessage) t);
    }
}
