/*
 * Custom view that fills a single cubic curve whose bend is set by one movable control point.
 * setOffset places that point directly and halts any running spring. reset animates the point from
 * wherever it is back to mid-width at y = 0, where the curve lies flat along the top edge.
 */
package com.nd.sdp.android.common.res.widget.ptr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.nd.sdp.android.common.res.R;

/**
 * Wave shape drawn below the refresh header; springs back to flat on reset.
 */
public class WaveView extends View {

    private int mWidth;
    private Paint mPaint;
    private Path mPath;
    private float mCurrentOffsetX;
    private float mCurrentOffsetY;

    private Spring mSpring;

    public WaveView(Context context) {
        super(context);
        initView();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPath = new Path();

        int color = ContextCompat.getColor(getContext(), R.color.common_ptr_background);
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        // The curve runs from (0,0) to (width,0) and bulges toward mCurrentOffsetY; when the
        // offset Y is 0, all control points lie on the top edge and the filled shape has no area.
        mPath.cubicTo(0, 0, mCurrentOffsetX, mCurrentOffsetY, getWidth(), 0);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        invalidate();
    }

    public void setOffset(float offsetX, float offsetY) {
        if(mSpring != null) {
            // Stops the return animation so that spring updates do not overwrite the position set
            // by a new drag.
            mSpring.setAtRest();
        }
        mCurrentOffsetY = offsetY;
        mCurrentOffsetX = offsetX;
        invalidate();
    }

    public void reset() {
        final float startY = mCurrentOffsetY;
        final float startX = mCurrentOffsetX;

        // A new spring is created on each call, with tension 100 and friction 2, so the shape
        // oscillates before settling.
        mSpring = SpringSystem.create().createSpring();
        mSpring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(100, 2));
        mSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // value falls toward 0 as the spring reaches 1: with startX 300 and width 400, X
                // moves from 300 toward 200 while Y shrinks to 0. Overshoot makes value briefly
                // negative, which bows the curve the other way.
                float value = 1 - (float) spring.getCurrentValue();
                mCurrentOffsetX = startX + (mWidth / 2 - startX) * value;
                mCurrentOffsetY = startY * value;
                ViewCompat.postInvalidateOnAnimation(WaveView.this);
            }
        });
        mSpring.setEndValue(1);

    }
}
