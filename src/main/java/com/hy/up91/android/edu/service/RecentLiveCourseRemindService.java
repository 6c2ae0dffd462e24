package com.hy.up91.android.edu.service;

import android.app.IntentService;
import android.content.Intent;

/**
 * 近期直播课程提醒
 */
public class RecentLiveCourseRemindService extends IntentService {
    /**
     * This channel id is never used; the service handles intents without doing anything.
     */
    private final String channelId = "LIVE_NOTIFY_ID";
    public RecentLiveCourseRemindService() {
        super("RecentLiveCourseRemindService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
