/*
 * Starts another activity from a given one. setTarget and setExtras return the same instance for
 * chaining, and start or launch build an explicit Intent, attach any extras, and start it,
 * optionally for a result.
 */
package com.nd.hy.android.hermes.frame.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nd.hy.android.commons.util.ExceptionLogger;

public class Navigator {

    private Activity activity;
    private Class<?> target;
    private Bundle extras;
    /**
     * When true, launch finishes the source activity right after starting the target.
     */
    private boolean finishAfter;

    public Navigator(Activity activity) {
        this.activity = activity;
    }

    public Navigator setTarget(Class<?> target) {
        this.target = target;
        return this;
    }

    public Navigator setExtras(Bundle bundle) {
        this.extras = bundle;
        return this;
    }

    public void start() {
        // request is false, so the code 0 is never used.
        launch(false, 0);
    }

    public void launch(boolean request, int code) {
        // A null activity or target is logged and nothing starts.
        if (activity == null || target == null) {
            ExceptionLogger.log("Navigator Fail", "Activity or Target is NULL!");
            return;
        }
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            // putExtras copies the bundle's entries, so changing the bundle after launch does not
            // affect the started intent.
            intent.putExtras(extras);
        }
        if (request) {
            activity.startActivityForResult(intent, code);
        } else {
            activity.startActivity(intent);
        }
        if (finishAfter) {
            activity.finish();
        }
    }


}
