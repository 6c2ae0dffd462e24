/*
 * Base async task that first lets the superclass handle an exception, then forwards only
 * AuthLoginException instances to the ErrorListener, and only when a listener is present.
 */
package com.nd.hy.android.auth.task;

import com.nd.hy.android.auth.exception.AuthLoginException;
import com.nd.hy.android.commons.util.SafeAsyncTask2;

public abstract class AuthTask<T> extends SafeAsyncTask2<T> {
    private ErrorListener listener;

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);

        if (e instanceof AuthLoginException) {
            if (listener != null) {
                listener.onError(e);
            }
        }
    }
}
