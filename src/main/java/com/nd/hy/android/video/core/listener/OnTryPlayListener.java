package com.nd.hy.android.video.core.listener;

import com.nd.hy.android.video.core.model.Video;

/**
 * Decides whether a finished or failed video replays by itself, and hears the try.
 */
public interface OnTryPlayListener {

    boolean onBeforeTryPlay(Video video, long position);

    void onTryPlay(Video video, long position, boolean isAutoTry);
}
