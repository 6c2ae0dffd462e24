/*
 * Builds and starts an explicit Intent from a host Activity. Callers chain setTargetClass,
 * optionally setExtras and enableFinish, and then call launch, because each setter returns this.
 */
package com.nd.hy.android.hermes.assist.view.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {

    private Activity hostActivity;
    private Class<?> targetClass;
    private Bundle extras;

    private boolean finishOnLaunch;

    public ActivityLauncher(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public ActivityLauncher setTargetClass(Class<?> targetClass) {

        this.targetClass = targetClass;
        return this;
    }

    public ActivityLauncher setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public void launch() {
        Intent intent = new Intent(hostActivity, targetClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        hostActivity.startActivity(intent);

        // finish runs only after startActivity, so the target is already requested when the host
        // closes.
        if (finishOnLaunch) {
            hostActivity.finish();
        }
    }

    public ActivityLauncher enableFinish() {
        this.finishOnLaunch = true;
        return this;
    }
}
