/*
 * Reacts to every broadcast it is registered for by asking TimeCorrector to re-fetch provider time
 * in the background.
 */
package com.nd.hy.android.commons.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 系统时间修改广播接收器
 */
public class SystemTimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TimeCorrector.syncTime();
    }
}
