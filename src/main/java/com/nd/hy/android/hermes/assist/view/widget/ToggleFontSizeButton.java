/*
 * Draws a four-level slider from the same background and thumb bitmaps, with levels 0 to 3. The
 * view keeps the width its layout measures. While pressed, the thumb follows the finger. On
 * release, the x position is clamped to the view and rounded to the nearest third of the width to
 * choose a level. The IntCallback is called only when the level changes. setCurrentState sets a
 * level without calling it.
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
import com.nd.hy.android.hermes.assist.view.c.IntCallback;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

/**
 * 1.左右边缘5dp。 2.上方位置有5dp的偏移量。
 */
public class ToggleFontSizeButton extends View {

    private String tag = "ToggleFontSizeButton";
    private Bitmap backgroundBitmap;
    private Bitmap thumbBitmap;
    /**
     * Levels 0 to 3 have drawing positions; any other value is drawn at the fallback position in
     * onDraw.
     */
    private int fontSizeLevel = 1;

    private boolean pressed = false;
    /**
     * 当前触摸点距离最左端的位置
     */
    private int touchX;

    private int edgeWidth;

    private int offsetY;

    private int thumbInset;

    private IntCallback fontSizeListener;

    public ToggleFontSizeButton(Context context, AttributeSet attrs) {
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
        // Keeps the width from the normal measurement and sets the height to the thumb bitmap's
        // height.
        setMeasuredDimension(getMeasuredWidth(), thumbBitmap.getHeight());
    }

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
            // The finger sits a sixth of the way into the thumb rather than at its centre; the
            // clamps below match the resting positions of levels 0 and 3.
            int left = touchX - thumbBitmap.getWidth() / 6;

            if (left < -thumbInset) {
                left = -thumbInset;
            } else if (left > getWidth() - thumbBitmap.getWidth() + thumbInset) {
                left = getWidth() - thumbBitmap.getWidth() + thumbInset;
            }

            canvas.drawBitmap(thumbBitmap, left, 0, null);
        } else {
            // This value is used only when the level is outside 0 to 3. Example: width 300, inset
            // 4, thumb 60 places levels 0 to 3 at -4, 88, 188 and 244.
            int  fontSizeWidth = (getMeasuredWidth() / 3) - thumbInset - thumbInset ;
            if(fontSizeLevel == 0) {
                fontSizeWidth = -thumbInset;
            } else if(1 == fontSizeLevel) {
                fontSizeWidth =(int)(getMeasuredWidth()*1.0f/3.0f -  thumbInset * 2 - thumbInset);
            } else if(2 == fontSizeLevel) {
                fontSizeWidth =(int)(getMeasuredWidth()*2.0f/3.0f - thumbInset * 2 - thumbInset);
            } else if(3 == fontSizeLevel) {
                fontSizeWidth = getMeasuredWidth() - thumbBitmap.getWidth() + thumbInset;
            }
            canvas.drawBitmap(thumbBitmap, fontSizeWidth, 0, null);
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
        case MotionEvent.ACTION_CANCEL:
            pressed = false;
            break;
        case MotionEvent.ACTION_UP:
            pressed = false;
            touchX = (int) event.getX();
            // Clamping keeps the rounded level within 0 to 3.
            if (touchX < 0) {
                touchX = 0;
            } else if (touchX > getWidth()) {
                touchX = getWidth();
            }

            // Stops fall at 0, 1/3, 2/3 and the full width. With a width of 300, x 40 gives 0, x
            // 60 gives 1, x 160 gives 2 and x 300 gives 3.
            int curState = Math.round(touchX * 3.0f / getWidth());

            if (fontSizeLevel != curState && fontSizeListener != null) {
                fontSizeListener.onValueChanged(curState);
            }

            fontSizeLevel = curState;
            break;
        }

        invalidate();
        return true;
    }

    public void setmOnFontSizeChangeListener(IntCallback fontSizeListener) {
        this.fontSizeListener = fontSizeListener;
    }

    /**
     * No range check and no callback; the view redraws with the given level.
     */
    public void setCurrentState(int currentState) {
        fontSizeLevel = currentState;
        invalidate();
    }
}
