package com.nd.hy.android.video;

import com.nd.hy.android.video.core.listener.ContentLoadingListener;

/**
 * Supplies a player's video list: it reports start, then the loaded videos or the failure.
 */
public abstract class VideoContentSource {

    public abstract void requestContent(ContentLoadingListener contentLoadingCallback);
}
