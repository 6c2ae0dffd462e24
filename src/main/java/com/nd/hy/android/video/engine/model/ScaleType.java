package com.nd.hy.android.video.engine.model;

/**
 * How the picture is fitted into the player container.
 */
public enum ScaleType {
    FitOriginal, FitFill, Fit4_3, Fit16_9
}
