/*
 * A single shared, stateless Action1 that logs every throwable it receives through
 * Logger2.logError.
 */
package com.nd.hy.android.video.core;

import com.hy.android.frame.lib.util.log.Logger2;

import rx.functions.Action1;

final class ErrorLogAction implements Action1 {

    private static final ErrorLogAction instance = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        // The argument is cast to Throwable, so any other value throws ClassCastException before
        // anything is logged.
        Logger2.logError((Throwable) o);
    }
}
