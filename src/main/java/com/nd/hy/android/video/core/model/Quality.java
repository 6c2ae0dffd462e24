package com.nd.hy.android.video.core.model;

/**
 * Video quality; the server gives it as a number (see map).
 */
public enum Quality {
    Standard(0), Smooth(1), HD(2), Low(3), SD(4);

    private final int value;

    Quality(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The quality for a server number; unknown or null numbers give Standard. */
    public static Quality map(Integer value) {
        if (value != null) {
            for (Quality quality : values()) {
                if (quality.value == value) {
                    return quality;
                }
            }
        }
        return Standard;
    }
}
