/*
 * Handles the reminder notification's tap broadcast by opening MockDetailActivity with all
 * incoming extras copied over, including MOCK_EXAM_ID. NEW_TASK is required because the receiver's
 * context is not an activity.
 */
package com.up91.android.exercise.mock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.up91.android.exercise.mock.detail.MockDetailActivity;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent detailIntent = new Intent(context, MockDetailActivity.class);
        detailIntent.putExtras(intent);
        detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(detailIntent);
    }
}
