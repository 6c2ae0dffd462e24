/*
 * Stateless shared mapping step of the manual stream that turns an error record into its JSON
 * string, ready for the next step to post.
 */
package com.nd.hy.android.error.log.handler;

import com.nd.hy.android.error.log.model.UploadErrorMessage;

import rx.functions.Func1;

final class EncodeMessageAction implements Func1 {
    private static final EncodeMessageAction instance =
            new EncodeMessageAction();

    public static Func1 getInstance() {
        return instance;
    }

    private EncodeMessageAction() {

    }

    @Override
    public Object call(Object t) {
        return ErrorUploader.encodeMessage((UploadErrorMessage) t);
    }
}
