/*
 * When the bound fragment is destroyed, runs the default tracker handling and then detaches both
 * the shared player and its view from the video player manager.
 */
package com.nd.android.bk.video.lifecycle;

import com.nd.android.bk.video.tracker.VideoTrackerManager;
import com.nd.sdp.android.lifecycle.manager.DefaultLifecycleTracker;

public class FragmentLifecycleTracker extends DefaultLifecycleTracker {

    @Override
    public void onDestroy() {
        super.onDestroy();
        VideoTrackerManager.detachPlayer();
        VideoTrackerManager.detachView();
    }


}
