/*
 * Measures as an image whose height is a fixed fraction of the width it is offered, 9/16 unless
 * setRatio changes it.
 */
package com.nd.android.bk.video.videomanager.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image (a video's cover) whose height follows its width at 16:9.
 */
public class RatioImageView extends ImageView {

    private float ratio = 9f / 16f;

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The offered width is kept and the height forced EXACTLY to width times ratio, truncated; a
     * 1080 px width at 9/16 gives 607.5, so 607 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * ratio);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /** Height follows width at widthRatio:heightRatio. */
    public void setRatio(int widthRatio, int heightRatio) {
        // widthRatio must be non-zero; setRatio(4, 3) stores 0.75, and requestLayout makes
        // onMeasure apply it.
        ratio = (float) heightRatio / widthRatio;
        requestLayout();
    }
}
