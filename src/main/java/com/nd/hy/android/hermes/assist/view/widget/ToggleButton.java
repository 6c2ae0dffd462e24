/*
 * Draws a two-state switch from bitmaps: a background stretched to a fixed 56dp width, and a thumb
 * that rests at the left or the right end or follows the finger while pressed. Touch events record
 * the finger's x position and the pressed flag. On release, the half of the view that contains the
 * release point sets the checked state. The BooleanCallback is called only when that state
 * changes. Setting the state from code redraws the view but does not call the callback.
 */
package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.view.c.BooleanCallback;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

/**
 * 1.宽度56dp，左右边缘5dp。
 * 2.上方位置有5dp的偏移量。
 */
public class ToggleButton extends View {

    private Bitmap backgroundBitmap;
    private Bitmap thumbBitmap;
    private boolean checked = false;

    private boolean pressed = false;
    /**
     * 当前触摸点距离最左端的位置
     */
    private int touchX;

    /**
     * Width of the unstretched slice taken from each end of the background bitmap.
     */
    private int edgeWidth;

    /**
     * Vertical shift applied to the background only; the thumb is drawn at the top.
     */
    private int offsetY;

    /**
     * Distance the thumb may pass beyond either side edge at its resting positions.
     */
    private int thumbInset;

    private BooleanCallback toggleListener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();

        edgeWidth = DensityUtil.dpToPx(context, 5.0F);
        offsetY = DensityUtil.dpToPx(context, 5.0F);

        thumbInset = DensityUtil.dpToPx(context, 2.0F);
    }

    private void loadBitmaps() {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_refresh_question_toggle_bg);
        thumbBitmap = BitmapFactory.decodeResource(getResources(),
                ThemeManager.getThemeResourceId(R.attr.ic_refresh_question_toggle));
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The layout's measure specs do not affect the final size: the width is always 56dp and
        // the height is the thumb bitmap's height.
        setMeasuredDimension(DensityUtil.dpToPx(getContext(), 56.0F), thumbBitmap.getHeight());
    }

    /**
     * The two end slices are copied at their own size and the middle slice is stretched to fill
     * the rest. Example at a density of 2: edge 10 px, view 112 px, middle drawn from 10 to 102.
     */
    @Override protected void onDraw(Canvas canvas) {

        //draw three bitmaps, use clip bitmap and resizing.
        //draw left
        canvas.drawBitmap(backgroundBitmap, new Rect(0, 0, edgeWidth, backgroundBitmap.getHeight()),
                new Rect(0, offsetY, edgeWidth, backgroundBitmap.getHeight() + offsetY), new Paint());

        //draw middle
        canvas.drawBitmap(backgroundBitmap,
                new Rect(edgeWidth, 0, backgroundBitmap.getWidth() - edgeWidth, backgroundBitmap.getHeight()),
                new Rect(edgeWidth, offsetY, getWidth() - edgeWidth, backgroundBitmap.getHeight() + offsetY),
                new Paint());

        //draw right
        canvas.drawBitmap(backgroundBitmap,
                new Rect(backgroundBitmap.getWidth() - edgeWidth, 0, backgroundBitmap.getWidth(),
                        backgroundBitmap.getHeight()),
                new Rect(getWidth() - edgeWidth, offsetY, getWidth(), backgroundBitmap.getHeight() + offsetY),
                new Paint());

        if (pressed) {
            // The thumb is centred on the finger and clamped to the same end positions used at
            // rest. Example: width 112, thumb 60, inset 4 gives a range of -4 to 56. A touch at x
            // 20 gives -10, which is clamped to -4.
            int left = touchX - thumbBitmap.getWidth() / 2;
            if (left < -thumbInset) {
                left = -thumbInset;
            } else if (left > getWidth() - thumbBitmap.getWidth() + thumbInset) {
                left = getWidth() - thumbBitmap.getWidth() + thumbInset;
            }

            canvas.drawBitmap(thumbBitmap, left, 0, null);
        } else if (checked) {
            int left = getWidth() - thumbBitmap.getWidth() + thumbInset;
            canvas.drawBitmap(thumbBitmap, left, 0, null);
        } else {
            canvas.drawBitmap(thumbBitmap, -thumbInset, 0, null);
        }

        super.onDraw(canvas);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchX = (int) event.getX();
            pressed = true;
            break;
        case MotionEvent.ACTION_MOVE:
            touchX = (int) event.getX();
            break;
        // A cancel drops the press without changing the checked state, so the thumb returns to its
        // resting position.
        case MotionEvent.ACTION_CANCEL:
            pressed = false;
            break;
        case MotionEvent.ACTION_UP:
            pressed = false;
            touchX = (int) event.getX();

            // Only the release point counts, so a plain tap on one half sets that state. With a
            // width of 112, x 57 is checked and x 56 is not.
            boolean currentChecked = touchX > getWidth() / 2;
            if (checked != currentChecked && toggleListener != null) {
                toggleListener.onResult(currentChecked);
            }

            checked = currentChecked;
            break;
        }

        invalidate();
        return true;
    }

    /**
     * Does not call the toggle callback.
     */
    public void setToggleState(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnToggleStateChangeListener(BooleanCallback toggleListener) {
        this.toggleListener = toggleListener;
    }
}
