package com.nd.hy.android.video.doc.listener;

import com.nd.hy.android.video.doc.model.VideoDisplayMode;

/**
 * Hears a switch between video only and video with its document.
 */
public interface DisplayModeListener {
    void onDisplayModeChanged(VideoDisplayMode displayMode);
}
