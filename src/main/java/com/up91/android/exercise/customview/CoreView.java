/*
 * Draws a horizontal bar of five segments, each cut from its own themed bitmap, whose widths split
 * the view width by each value over the total. initBitmaps decodes the five bitmaps and sets the
 * cap width once. setSegments stores four values and derives the fifth, and onDraw lays the
 * segments from left to right, stretching each bitmap into its slot and drawing a divider line at
 * each of the four joins. The first and last segments are drawn in pieces so that their end caps
 * keep their shape.
 */
package com.up91.android.exercise.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;

public class CoreView extends View {

    private Context context;

    private int paintColor;
    private int areaColor;
    private int textColor;
    private int borderColor;
    private int trackColor;
    private int lineColor;

    private int total;
    private int firstValue;
    private int secondValue;
    private int thirdValue;
    private int fourthValue;
    private int fifthValue;

    private Bitmap area1Bitmap;
    private Bitmap area2Bitmap;
    private Bitmap area3Bitmap;
    private Bitmap area4Bitmap;
    private Bitmap area5Bitmap;

    /**
     * 18dp in pixels; each segment gets this fixed width on top of its share, so even a zero value
     * shows.
     */
    private int capWidth;
    private int scrollX;
    private int topOffset;
    private int bitmapHeight;

    private Rect srcRect;
    private Rect dstRect;

    public CoreView(Context context) {
        super(context);
        this.context = context;
        initBitmaps();
    }

    public CoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBitmaps();
    }

    public CoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBitmaps();
    }

    /**
     * Runs from every constructor, so the bitmaps follow the theme that is active when the view is
     * created.
     */
    private void initBitmaps() {
        area1Bitmap = BitmapFactory.decodeResource(context.getResources(), ThemeManager.getThemeResourceId(R.attr.ic_area1));
        area2Bitmap = BitmapFactory.decodeResource(context.getResources(), ThemeManager.getThemeResourceId(R.attr.ic_area2));
        area3Bitmap = BitmapFactory.decodeResource(context.getResources(), ThemeManager.getThemeResourceId(R.attr.ic_area3));
        area4Bitmap = BitmapFactory.decodeResource(context.getResources(), ThemeManager.getThemeResourceId(R.attr.ic_area4));
        area5Bitmap = BitmapFactory.decodeResource(context.getResources(), ThemeManager.getThemeResourceId(R.attr.ic_area5));
        srcRect = new Rect();
        dstRect = new Rect();
        // All five bitmaps are drawn at the first bitmap's height.
        bitmapHeight = area1Bitmap.getHeight();
        capWidth = CommonUtils.convertDpToPx(context, 18);
    }

    /**
     * 设置颜色值
     */
    public void setColors(int paintColor, int areaColor, int textColor, int borderColor, int trackColor, int lineColor) {
        this.paintColor = paintColor;
        this.areaColor = areaColor;
        this.textColor = textColor;
        this.borderColor = borderColor;
        this.trackColor = trackColor;
        this.lineColor = lineColor;
    }

    public void setSegments(int total, int value1, int value2, int value3, int value4) {
        this.total = total;
        this.firstValue = value1;
        this.secondValue = value2;
        this.thirdValue = value3;
        this.fourthValue = value4;
        // The fifth value is the remainder: a total of 10 with values 4, 3, 2 and 1 leaves 0, and
        // values summing above the total make it negative.
        this.fifthValue = total - value1 - value2 - value3 - value4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(paintColor);

        float scale;
        scrollX = (int) this.getX();
        topOffset = 8;
        int leftPos = scrollX;
        int rightPos = 0;
        // Five caps come off the width first, and the rest is shared by value. A width of 500 with
        // capWidth 36 leaves 320; values 4, 3, 2, 1 and 0 out of 10 give 164, 132, 100, 68 and 36,
        // summing to 500.
        int middleWidth = getWidth() - capWidth * 5;
        // With a total of 0, as before setSegments, 0f / 0f is NaN, which casts to 0, so each
        // segment is only capWidth wide.
        scale = (float) this.firstValue / (float) this.total;
        rightPos += (int) (middleWidth * scale) + capWidth;

        // The first segment's left cap is taken from source x 3 to capWidth + 3 and drawn 3 px
        // narrower at the view's left edge.
        int leftSrc = 3;
        int leftDst = 0;
        int rightSrc = capWidth + 3;
        int rightDst = capWidth - 3;

        // draw first area
        if (capWidth > area1Bitmap.getWidth() - 3) {
            // A cap too wide for the bitmap instead takes the bitmap's left half.
            rightSrc = area1Bitmap.getWidth() / 2;
            rightDst = area1Bitmap.getWidth() / 2 - 3;
        }
        srcRect.set(leftSrc, 0, rightSrc, bitmapHeight);
        dstRect.set(leftDst, topOffset, rightDst, topOffset + bitmapHeight);
        canvas.drawBitmap(area1Bitmap, srcRect, dstRect, new Paint());

        leftSrc = rightSrc;
        leftDst = rightDst;
        // The rest of the first bitmap is stretched from the cap's end to the segment's right
        // edge.
        if (rightPos >= capWidth) {
            srcRect.set(leftSrc, 0, area1Bitmap.getWidth(), bitmapHeight);
            dstRect.set(leftDst, topOffset, rightPos, topOffset + bitmapHeight);
            canvas.drawBitmap(area1Bitmap, srcRect, dstRect, new Paint());
        }

        // draw a line as a divider between first and second area
        paint.setColor(lineColor);
        // Each divider spans y 0 to 24, from the view's top to 16 px below the segments' top.
        canvas.drawLine(leftPos + rightPos, topOffset - 8, leftPos + rightPos, topOffset + 16, paint);

        // draw second area
        scale = (float) this.secondValue / (float) this.total;
        int secondWidth = (int) (middleWidth * scale) + capWidth;
        // The middle segments stretch their whole bitmap into their slot, each starting where the
        // previous one ends.
        srcRect.set(0, 0, area2Bitmap.getWidth(), bitmapHeight);
        dstRect.set(rightPos, topOffset, rightPos + secondWidth, topOffset + bitmapHeight);
        canvas.drawBitmap(area2Bitmap, srcRect, dstRect, new Paint());

        // draw a line as a divider between second and third area
        paint.setColor(lineColor);
        canvas.drawLine(leftPos + rightPos + secondWidth, topOffset - 8, leftPos + rightPos + secondWidth,
                topOffset + 16, paint);

        // draw third area
        scale = (float) this.thirdValue / (float) this.total;
        int thirdWidth = (int) (middleWidth * scale) + capWidth;
        srcRect.set(0, 0, area3Bitmap.getWidth(), bitmapHeight);
        dstRect.set(rightPos + secondWidth, topOffset, rightPos + secondWidth + thirdWidth, topOffset + bitmapHeight);
        canvas.drawBitmap(area3Bitmap, srcRect, dstRect, new Paint());

        // draw a line as a divider between third and fourth area
        paint.setColor(lineColor);
        canvas.drawLine(leftPos + rightPos + secondWidth + thirdWidth, topOffset - 8, leftPos + rightPos + secondWidth + thirdWidth,
                topOffset + 16, paint);

        // draw fourth area
        scale = (float) this.fourthValue / (float) this.total;
        int fourthWidth = (int) (middleWidth * scale) + capWidth;
        srcRect.set(0, 0, area4Bitmap.getWidth(), bitmapHeight);
        dstRect.set(rightPos + secondWidth + thirdWidth, topOffset, rightPos + secondWidth + thirdWidth + fourthWidth, topOffset + bitmapHeight);
        canvas.drawBitmap(area4Bitmap, srcRect, dstRect, new Paint());

        // draw a line as a divider between fourth and fifth area
        paint.setColor(lineColor);
        canvas.drawLine(leftPos + rightPos + secondWidth + thirdWidth + fourthWidth, topOffset - 8, leftPos + rightPos + secondWidth + thirdWidth + fourthWidth,
                topOffset + 16, paint);

        // draw fifth area
        scale = (float) this.fifthValue / (float) this.total;
        int fifthWidth = (int) (middleWidth * scale) + capWidth;
        // When the fifth segment has width beyond its cap, or the cap is wider than the bitmap,
        // the bitmap splits at its half: the left half stretches over all but the last half-bitmap
        // width, and the right half is drawn at its own width to finish the bar.
        if (fifthWidth > capWidth || capWidth > area5Bitmap.getWidth()) {
            srcRect.set(0, 0, area5Bitmap.getWidth() / 2, bitmapHeight);
            dstRect.set(rightPos + secondWidth + thirdWidth + fourthWidth, topOffset, rightPos + secondWidth + thirdWidth + fourthWidth + fifthWidth - area5Bitmap.getWidth() / 2, topOffset + bitmapHeight);
            canvas.drawBitmap(area5Bitmap, srcRect, dstRect, new Paint());

            srcRect.set(area5Bitmap.getWidth() / 2, 0, area5Bitmap.getWidth(), bitmapHeight);
            dstRect.set(rightPos + secondWidth + thirdWidth + fourthWidth + fifthWidth - area5Bitmap.getWidth() / 2, topOffset, rightPos + secondWidth + thirdWidth + fourthWidth + fifthWidth, topOffset + bitmapHeight);
            canvas.drawBitmap(area5Bitmap, srcRect, dstRect, new Paint());
        } else {
            // Otherwise the segment is just the cap, as with a zero fifth value: the whole bitmap
            // is used if it is exactly capWidth wide, or else its rightmost capWidth pixels,
            // keeping the right end.
            leftDst = rightPos + secondWidth + thirdWidth + fourthWidth;
            rightDst = rightPos + secondWidth + thirdWidth + fourthWidth + capWidth;
            if (capWidth == area5Bitmap.getWidth()) {
                srcRect.set(0, 0, area5Bitmap.getWidth(), bitmapHeight);
                dstRect.set(leftDst, topOffset, rightDst, topOffset + bitmapHeight);
                canvas.drawBitmap(area5Bitmap, srcRect, dstRect, new Paint());
            }
            if (capWidth < area5Bitmap.getWidth()) {
                srcRect.set(area5Bitmap.getWidth() - capWidth, 0, area5Bitmap.getWidth(), bitmapHeight);
                dstRect.set(leftDst, topOffset, rightDst, topOffset + bitmapHeight);
                canvas.drawBitmap(area5Bitmap, srcRect, dstRect, new Paint());
            }
        }
    }


}
