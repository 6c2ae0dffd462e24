/*
 * Shared mapping step of the manual stream that posts an encoded JSON string and emits the server
 * reply as the stream's result.
 */
package com.nd.hy.android.error.log.handler;

import rx.functions.Func1;

final class ManualUploadAction implements Func1 {
    private static final ManualUploadAction instance =
            new ManualUploadAction();

    public static Func1 getInstance() {
        return instance;
    }

    private ManualUploadAction() {

    }

    @Override
    public Object call(Object t) {
        return ErrorUploader.manualUpload((String) t);
    }
}
