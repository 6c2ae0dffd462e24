package com.nd.android.bk.video.lifecycle;

import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.android.bk.video.utils.LogUtil;
import com.nd.android.bk.video.videomanager.VideoPlayerManager;
import com.nd.sdp.android.lifecycle.manager.DefaultLifecycleTracker;

public class VideoPageLifecycleTracker extends DefaultLifecycleTracker {

    private final  String tag = "VideoPageLifecycleTracker";


    @Override
    public void onDestroy() {
        LogUtil.debug(tag,"onDestroy");

        VideoTrackerManager.releaseAll();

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
