/*
 * Shared error callback for the automatic upload stream; it passes the throwable to ErrorUploader,
 * which logs only a fixed message.
 */
package com.nd.hy.android.error.log.handler;

import rx.functions.Action1;

final class LogExceptionAction implements Action1 {

    private static final LogExceptionAction instance =
            new LogExceptionAction();

    public static Action1 getInstance() {
        return instance;
    }

    private LogExceptionAction() {

    }

    @Override
    public void call(Object t) {
        ErrorUploader.logException((Throwable) t);
    }
}
