/*
 * Callback that AuthTask invokes with the exception whenever a task fails with an
 * AuthLoginException.
 */
package com.nd.hy.android.auth.task;

public interface ErrorListener {
    void onError(Exception e);
}
