/*
 * Drawable for inline images that shrinks a bitmap to a target width while keeping its aspect
 * ratio. It wraps an inner BitmapDrawable, and that drawable's bounds define the size. Until
 * setImage is called the intrinsic width and height are 0 and draw paints nothing. When drawn, it
 * fills its whole intrinsic area with translucent white and then draws the bitmap inside the inner
 * bounds.
 */
package com.nd.hy.android.hermes.assist.view.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.util.MixedUtils;

import java.lang.ref.WeakReference;

/**
 * 按宽度缩放图片的Drawable
 */

public class ScaledImageDrawable extends BitmapDrawable {

    private WeakReference<TextView> textViewRef = new WeakReference<>(null);

    /**
     * Half-transparent white (alpha 127 of 255), drawn as a backdrop behind the image.
     */
    private Paint paint;

    private BitmapDrawable bitmapDrawable;

    private boolean scaled;

    public ScaledImageDrawable() {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(127);
    }

    protected void setImage(Context context, Bitmap bitmap, int imgWidth) {
        this.bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        int imgRealWidth = MixedUtils.dpToPx(context, bitmap.getWidth());
        int imgRealHeight = MixedUtils.dpToPx(context, bitmap.getHeight());
        int adjustedWidth = 0;
        int adjustedHeight = 0;
        if (imgWidth > 0) {
            adjustedWidth = imgWidth;
        } else {
            adjustedWidth = imgRealWidth;
        }
        // The image is only ever shrunk. With converted size 600x300 and imgWidth 300, the scale
        // is 0.5 and gives 300x150. A converted width of 200 keeps its own size instead of
        // stretching to 300.
        if (imgRealWidth > adjustedWidth) {
            float sampleScale = (float) adjustedWidth / imgRealWidth;
            adjustedHeight = (int) (imgRealHeight * sampleScale);
            scaled = true;
        } else {
            adjustedWidth = imgRealWidth;
            adjustedHeight = imgRealHeight;
        }
        // The top offset of 4 makes the bounds height adjustedHeight minus 4. For example,
        // adjustedHeight 150 gives a bounds height of 146 and an intrinsic height of 154.
        bitmapDrawable.setBounds(0, 4, adjustedWidth, adjustedHeight);
    }

    public Bitmap getImageBitmap() {
        if (bitmapDrawable != null) {
            return this.bitmapDrawable.getBitmap();
        }
        return null;
    }

    public boolean isScaled() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // The backdrop covers the full intrinsic area, including the extra rows that
                // getIntrinsicHeight adds.
                canvas.drawRect(new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight()), paint);
                this.bitmapDrawable.draw(canvas);
            }
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns 0 before setImage, so a span laid out earlier takes up no space.
        if (bitmapDrawable == null) return 0;
        return bitmapDrawable.getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        if (bitmapDrawable == null) return 0;
        return bitmapDrawable.getBounds().height() + 8;
    }

}
