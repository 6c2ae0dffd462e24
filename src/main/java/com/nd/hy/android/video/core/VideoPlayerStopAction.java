/*
 * A single shared, stateless Action1 that casts each item it receives to VideoPlugin and calls
 * onVideoPlayerStop on it. Items of other types throw ClassCastException.
 */
package com.nd.hy.android.video.core;

import com.nd.hy.android.video.VideoPlugin;

import rx.functions.Action1;

final class VideoPlayerStopAction implements Action1 {

    private static final VideoPlayerStopAction instance = new VideoPlayerStopAction();

    private VideoPlayerStopAction() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public void call(Object o) {
        ((VideoPlugin) o).onVideoPlayerStop();
    }
}
