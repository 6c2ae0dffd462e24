/*
 * Ties video playback to an activity's lifecycle. On pause it pauses the shared player, but only
 * if it is playing; on destroy it drops the activity's tracker and then tells the player manager
 * the page is gone.
 */
package com.nd.android.bk.video.lifecycle;

import android.app.Activity;

import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.android.bk.video.utils.LogUtil;
import com.nd.android.bk.video.videomanager.VideoPlayerManager;
import com.nd.sdp.android.lifecycle.manager.DefaultLifecycleTracker;

public class VideoPageLifecycleTracker extends DefaultLifecycleTracker {

    private final  String tag = "VideoPageLifecycleTracker";
    private final Activity activity;

    public VideoPageLifecycleTracker(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onDestroy() {
        LogUtil.debug(tag,"onDestroy");

        // Removes this activity's tracker from the manager's map and exits full screen on it,
        // before the player manager handles the page destroy.
        VideoTrackerManager.release(activity);

        VideoPlayerManager.getInstance().onPageDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        LogUtil.debug(tag,"onPause");

        if (VideoPlayerManager.getInstance().isPlaying()) {
            VideoTrackerManager.pausePlayer();
        }

        super.onPause();
    }
}
