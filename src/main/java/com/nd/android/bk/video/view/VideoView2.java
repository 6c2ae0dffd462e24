/*
 * Gives a tracker the view to show, plus hooks to receive that tracker and to release.
 */
package com.nd.android.bk.video.view;

import android.view.View;

import com.nd.android.bk.video.tracker.VideoTracker;

public interface VideoView2 {

    View getView();

    void setTracker(VideoTracker videoTracker);

    void release();
}
