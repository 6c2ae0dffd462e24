package com.nd.hy.android.video.core.model;

/**
 * Whether an engine may decode a video in hardware.
 */
public enum HwAcceleration {
    HW_ACCELERATION_DISABLED, HW_ACCELERATION_DECODING, HW_ACCELERATION_FULL
}
