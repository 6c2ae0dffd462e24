/*
 * Forwards an activity's resume and pause events to Umeng's MobclickAgent so that analytics
 * sessions are recorded; callers should pair each onResume with an onPause.
 */
package com.nd.hy.android.hermes.assist.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsHelper {

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }
}
