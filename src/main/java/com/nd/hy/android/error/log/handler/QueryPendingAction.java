/*
 * flatMap step of the pending-upload stream that turns the trigger item into an Observable of
 * every stored error record, each filled with current device and app details.
 */
package com.nd.hy.android.error.log.handler;

import android.app.Activity;

import rx.functions.Func1;

final class QueryPendingAction implements Func1 {

    private final ErrorUploader uploader;

    private final Activity activity;

    private QueryPendingAction(ErrorUploader uploader, Activity activity) {
        this.uploader = uploader;
        this.activity = activity;
    }

    public static Func1 create(ErrorUploader uploader, Activity activity) {
        return new QueryPendingAction(uploader, activity);
    }

    @Override
    public Object call(Object t) {
        return uploader.queryPendingErrors(activity, (String) t);
    }
}
