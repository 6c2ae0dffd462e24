package com.nd.hy.android.error.log.handler;

import rx.functions.b_2;

/**
 * Shared stateless error handler for the pending-upload flush. It only prints the stack trace.
 */
final class PrintErrorAction implements b_2 {

    private static final PrintErrorAction instance =
            new PrintErrorAction();

    public static b_2 getInstance() {
        return instance;
    }

    private PrintErrorAction() {

    }

    @Override
    public void call(Object t) {
        ((Throwable) t).printStackTrace();
    }
}
