package com.nd.hy.android.video.engine.model;

/**
 * Kinds of playback errors (PlaybackErrorHandler picks retry, reload or finish by kind).
 */
public enum PlayErrorType {
    UNKNOWN, NETWORK_ERROR, IO_ERROR, UNSUPPORTED_MEDIA, UNDECODE_MEDIA, MEDIA_PLAYER_DEATH,
    SYSTEM_ERROR, EARLY_COMPLETE, HW_ACC_ERROR
}
