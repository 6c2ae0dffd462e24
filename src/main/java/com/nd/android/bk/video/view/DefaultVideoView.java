/*
 * Wraps an existing View as a VideoView2 with no behavior of its own: getView returns the wrapped
 * view, while setTracker and release do nothing, so no tracker link is kept.
 */
package com.nd.android.bk.video.view;

import android.view.View;

import com.nd.android.bk.video.tracker.VideoTracker;

public class DefaultVideoView implements VideoView2 {

    private View view;

    public DefaultVideoView(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return this.view;
    }

    @Override
    public void setTracker(VideoTracker videoTracker) {
        //DO NOTHING
    }

    @Override
    public void release() {
        //DO NOTHING
    }
}
