package com.nd.hy.android.video.doc.model;

/**
 * What the player shows: the video alone, the video beside its document pages, or the document alone.
 */
public enum VideoDisplayMode {
    VIDEO, VIDEO_AND_DOC, DOC
}
