/*
 * Shared error callback for the pending-upload stream that prints the throwable's stack trace.
 */
package com.nd.hy.android.error.log.handler;

import rx.functions.Action1;

final class PrintErrorAction implements Action1 {

    private static final PrintErrorAction instance =
            new PrintErrorAction();

    public static Action1 getInstance() {
        return instance;
    }

    private PrintErrorAction() {

    }

    @Override
    public void call(Object t) {
        ((Throwable) t).printStackTrace();
    }
}
