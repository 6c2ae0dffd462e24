/*
 * Indeterminate progress widget drawn into a 2×radius square at the view's top-left, redrawn every
 * frame. When animated, a translucent disc first grows to full size. A growing transparent hole
 * then hollows it into a ring, and the rotating arc starts once the hole reaches ring size. After
 * 50 such frames the hole widens to erase the disc, and only the arc keeps drawing. With animation
 * off, only the arc is drawn from the first frame.
 */
package com.nd.hy.android.commons.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 圆形进度条
 *
 */
public class CircularProgressBar extends ProgressBar {

    /**
     * Intro animation state: the disc radius, the cleared hole radius, the frames counted since
     * the hole reached ring size, and whether the intro has finished.
     */
    float currentRadius = 0, currentRingRadius = 0;
    int ringFrames = 0; boolean fillDone = false;

    /**
     * Attribute defaults are raw pixels (ring 2, radius 16) and per-frame angle steps in degrees
     * (rotate 4, sweep 6).
     */
    int ringWidth, radius, progressColor, rotateRate, progressRate;
    int sweepAngle = 1, startAngle = 0;
    boolean shrinking = false, animated;

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar,
                defStyle, 0);
        ringWidth = ta.getDimensionPixelOffset(R.styleable.CircularProgressBar_cui_ring_width, 2);
        radius = ta.getDimensionPixelOffset(R.styleable.CircularProgressBar_cui_radius, 16);
        progressColor = ta.getColor(R.styleable.CircularProgressBar_cui_progress_color, Color.parseColor("#1E88E5"));
        rotateRate = ta.getInteger(R.styleable.CircularProgressBar_cui_rotate_rate, 4);
        progressRate = ta.getInteger(R.styleable.CircularProgressBar_cui_progress_rate, 6);
        animated = ta.getBoolean(R.styleable.CircularProgressBar_cui_progress_animation, true);
        ta.recycle();
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Track is the progress color at half alpha; the default #1E88E5 becomes argb(128, 0x1E, 0x88,
     * 0xE5).
     */
    protected int getTrackColor() {
        return Color.argb(128, (progressColor >> 16) & 0xFF, (progressColor >> 8) & 0xFF, (progressColor >> 0) & 0xFF);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if(animated && !fillDone) drawProgress(c);
        if(!animated || ringFrames > 0) drawRing(c);
        // Redrawing is requested every frame, so every step of the animation advances once per
        // frame rather than by elapsed time.
        invalidate();
    }

    private void drawProgress(Canvas c) {
        if(currentRadius < radius) {
            Paint bgCircle = new Paint();
            bgCircle.setAntiAlias(true);
            bgCircle.setColor(getTrackColor());
            // Grows the disc by one pixel per frame until it reaches radius.
            currentRadius = (currentRadius >= radius) ? radius : currentRadius + 1;
            c.drawCircle(radius, radius, currentRadius, bgCircle);
        } else {
            // 裁剪图像的一部分以达到动画效果
            Bitmap bmp = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint bgCircle = new Paint();
            bgCircle.setAntiAlias(true);
            bgCircle.setColor(getTrackColor());
            canvas.drawCircle(radius, radius, radius, bgCircle);

            Paint clearer = new Paint();
            clearer.setAntiAlias(true);
            clearer.setColor(getResources().getColor(android.R.color.transparent));
            clearer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            // For the first 50 frames the hole stops at radius - ringWidth, leaving a ring; after
            // that it keeps growing to radius and erases the disc.
            if(ringFrames >= 50) {
                currentRingRadius = (currentRingRadius >= radius) ? radius : currentRingRadius + 1;
            } else {
                currentRingRadius = (currentRingRadius >= radius - ringWidth) ? radius - ringWidth :
                        currentRingRadius + 1;
            }
            canvas.drawCircle(radius, radius, currentRingRadius, clearer);
            c.drawBitmap(bmp, 0, 0, new Paint());
            // Counting starts once the ring is formed; a positive count is also what lets onDraw
            // start drawing the arc.
            if(currentRingRadius >= radius - ringWidth) {
                ringFrames++;
            }
            if(currentRingRadius >= radius) {
                fillDone = true;
            }
        }
    }

    private void drawRing(Canvas c) {
        // Keeps startAngle below 360 at the start of each frame so it cannot grow without bound.
        if(startAngle >= 360) startAngle %= 360;
        // With defaults, the sweep grows 1, 7, … 289, 295 and then shrinks back to 1. While it
        // shrinks, the start moves by rotate+progress, so the arc's end still advances by
        // rotateRate while its tail catches up.
        if(sweepAngle < 290 && !shrinking) {
            startAngle += rotateRate;
            sweepAngle += progressRate;
        } else {
            shrinking = true;
            startAngle += (rotateRate + progressRate);
            sweepAngle -= progressRate;
            if(sweepAngle <= progressRate) {
                shrinking = false;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint bgCircle = new Paint();
        bgCircle.setAntiAlias(true);
        bgCircle.setColor(progressColor);
        // useCenter=true draws a filled wedge; clearing the inner circle below leaves only a band
        // ringWidth thick.
        canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), startAngle, sweepAngle, true, bgCircle);

        Paint clearer = new Paint();
        clearer.setAntiAlias(true);
        clearer.setColor(getResources().getColor(android.R.color.transparent));
        clearer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawCircle(radius, radius, radius - ringWidth, clearer);
        c.drawBitmap(bmp, 0, 0, new Paint());
    }

    @Override
    public void setBackgroundColor(int color) {
        // Only the arc color changes, and the track color derived from it; the view's real
        // background is not touched.
        progressColor = color;
    }
}
