package com.nd.hy.android.video.core.listener;

import com.nd.hy.android.video.core.model.Video;

/**
 * Hears that a finished or failed video may be played again (isAutoTry: it replays by itself).
 */
public interface TryPlayListener {

    void onTryPlay(Video video, long position, boolean isAutoTry);
}
