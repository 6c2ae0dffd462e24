/*
 * Sizes the VideoView inside its container by the chosen ScaleType: fill the container, fit a 16:9
 * or 4:3 box, or scale the visible size to fit.
 */
package com.nd.hy.android.video.engine.render;

import android.graphics.Color;
import android.view.ViewGroup;

import com.nd.hy.android.video.engine.widget.VideoView;

/**
 * ScaleFitSizer 基本拉伸器
 */

public class ScaleFitSizer extends FitSizer {

    public ScaleFitSizer(VideoView videoView, ViewGroup container) {
        super(videoView, container);
    }

    @Override
    public void applyFit(int videoWidth, int videoHeight, int visibleWidth, int visibleHeight) {
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();

        int realWidth = videoWidth;
        int realHeight = videoHeight;
        // A zero video or container dimension leaves the view untouched, since no ratio can be
        // drawn from it.
        if (realWidth * realHeight == 0) {
            return;
        }

        if (containerWidth * containerHeight == 0) {
            return;
        }
        videoView.setBackgroundColor(Color.TRANSPARENT);

        // The surface buffer is fixed to the video's own size, separate from the display size
        // chosen below.
        videoView.getHolder().setFixedSize(realWidth, realHeight);
        switch (getScaleType()) {
            case FitFill:
                fitFill();
                break;

            case Fit4_3:
                fitFourThree();
                break;

            case Fit16_9:
                fitSixteenNine();
                break;

            case FitOriginal:
                fitOriginal(visibleWidth, visibleHeight);
                break;
        }

    }

    private void fitSixteenNine() {
        float dar = 16f / 9f;
        fitByRatio(dar);
    }

    private void fitFourThree() {
        float dar = 4f / 3f;
        fitByRatio(dar);
    }

    /**
     * Takes the full container width and derives the height; if that is too tall, it takes the
     * full height instead. For example, a 1920x1080 container at 4:3 gives a height of 1440, which
     * is over 1080, so the result is 1440x1080.
     */
    private void fitByRatio(float dar) {
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        int desWidth = containerWidth;
        int desHeight = (int) (desWidth / dar);
        if (desHeight > containerHeight) {
            desHeight = containerHeight;
            desWidth = (int) (desHeight * dar);
        }
        videoView.setDisplaySize(desWidth, desHeight);
    }

    /**
     * Scales the visible size by the smaller of the two container ratios, which keeps its aspect.
     * For example, 640x360 in a 1280x1000 container gives scales of 2.0 and 2.78, so the result is
     * 1280x720.
     */
    private void fitOriginal(int videoWidth, int videoHeight) {
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();

        float wScale = containerWidth / (float) videoWidth;
        float hScale = containerHeight / (float) videoHeight;

        int desWidth = (int) (videoWidth * Math.min(wScale, hScale));
        int desHeight = (int) (videoHeight * Math.min(wScale, hScale));

        videoView.setDisplaySize(desWidth, desHeight);
    }

    private void fitFill() {
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();

        int desWidth = containerWidth;
        int desHeight = containerHeight;

        videoView.setDisplaySize(desWidth, desHeight);
    }

}
