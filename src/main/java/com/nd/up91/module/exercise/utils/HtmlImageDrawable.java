/*
 * Drawable for an image in parsed HTML that wraps a BitmapDrawable, shrinks it to fit a maximum
 * width keeping its aspect, and remembers whether it shrank. HtmlImageGetter returns it empty
 * first and fills it through setImage once a bitmap is available; until then it draws nothing and
 * reports zero size.
 */
package com.nd.up91.module.exercise.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Html解析后的图片Drawable封装
 * 
 */
public class HtmlImageDrawable extends BitmapDrawable { 
    
    private BitmapDrawable bitmapDrawable;
    private WeakReference<TextView> textViewRef = new WeakReference<TextView>(null);
    /**
     * Set when setImage shrinks the image; ClickableImageSpan opens the lightbox only then.
     */
    private boolean scaled;
    
    protected void setImage(Context context, Bitmap bitmap, int maxWidth) {
        bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
        int drawW = DimenUtils.toPixels(context, bitmap.getWidth());
        int drawH = DimenUtils.toPixels(context, bitmap.getHeight());
        
        // A width of zero or less means no limit, so the image keeps its converted size.
        if (maxWidth <= 0) {
            maxWidth = drawW;
        }
        // Scales both sides by the same ratio: 800 by 400 with maxWidth 600 becomes 600 by 300.
        if (drawW > maxWidth) {
            drawH = (int) (drawH * ((float) maxWidth/drawW));
            drawW = maxWidth;
            scaled = true;
        }
        // The top edge sits 4 pixels down, so the bounds height is drawH minus 4.
        bitmapDrawable.setBounds(0, 4, drawW, drawH);
        
    }

    protected Bitmap getSourceBitmap() {
        if (bitmapDrawable != null) {
            return bitmapDrawable.getBitmap();
        }
        return null;
    }
    public boolean isScaled() {
        return scaled;
    }
    
    protected boolean onStateChange(int[] state) {
        return super.onStateChange(state);
    }

    public void draw(Canvas canvas) {
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // A null or recycled bitmap is skipped, since drawing a recycled bitmap throws.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            bitmapDrawable.draw(canvas);
        }
    }
    
    public int getIntrinsicWidth() {
        if (bitmapDrawable == null) {
            return 0;
        }
        return bitmapDrawable.getBounds().width();
    }

    public int getIntrinsicHeight() {
        if (bitmapDrawable == null) {
            return 0;
        }
        // Adds 8 to the bounds height, which started 4 down, so the reported height is drawH plus
        // 4.
        return bitmapDrawable.getBounds().height() + 8;
    }
}
