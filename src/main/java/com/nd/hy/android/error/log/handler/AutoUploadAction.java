/*
 * RxJava callback for the pending-upload stream that hands each emitted error record to the
 * uploader, which posts it and deletes it only on success.
 */
package com.nd.hy.android.error.log.handler;

import com.nd.hy.android.error.log.model.UploadErrorMessage;

import rx.functions.Action1;

final class AutoUploadAction implements Action1 {
    private final ErrorUploader uploader;

    private AutoUploadAction(ErrorUploader uploader) {
        this.uploader = uploader;
    }

    public static Action1 create(ErrorUploader uploader) {
        return new AutoUploadAction(uploader);
    }

    @Override
    public void call(Object t) {
        uploader.uploadAndDelete((UploadErrorMessage) t);
    }
}
