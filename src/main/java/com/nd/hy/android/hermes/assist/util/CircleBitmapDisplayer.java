/*
 * Turns a loaded bitmap into a circular image for Universal Image Loader. display checks that the
 * target wraps an ImageView, and roundCorners picks the dimensions to work from.
 * getRoundedCornerBitmap copies the bitmap, cuts the largest centred square and draws it through a
 * white circle with SRC_IN compositing onto a fresh ARGB_8888 bitmap. With needBound the circle is
 * inset 3px, and a second pass redraws the result over a white circle with SRC_ATOP. Intermediate
 * bitmaps are recycled, and memory or creation failures fall back to an earlier bitmap.
 */
package com.nd.hy.android.hermes.assist.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.L;

public class CircleBitmapDisplayer implements BitmapDisplayer {

    /**
     * When true, the circle is inset 3px on every side and the second white-backed pass runs; the
     * no-arg constructor leaves it false.
     */
    private boolean needBound = false;

    public CircleBitmapDisplayer() {
        needBound = false;
    }

    public CircleBitmapDisplayer(boolean needBound) {
        this.needBound = needBound;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware targets are accepted; any other ImageAware throws before any bitmap
        // work is done.
        if (!(imageAware instanceof ImageViewAware))
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        imageAware.setImageBitmap(roundCorners(bitmap, imageAware));
    }

    /**
     * Returns the circular bitmap, or the input unchanged when the crop runs out of memory. The
     * bitmap's own size takes precedence; the view size is used only when the bitmap reports a
     * zero width or height.
     */
    public Bitmap roundCorners(Bitmap bitmap, ImageAware imageAware) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int vw = imageAware.getWidth();
        int vh = imageAware.getHeight();
        Log.e("HYK", "bw = " + bw + " , bh = " + bh + " , vw = " + vw + " , vh = " + vh);
        ImageSize targetSize = new ImageSize(bw, bh);
        ImageSizeUtils.defineTargetSizeForView(imageAware, targetSize);
        // When the view is not yet measured (width or height zero or negative), the size
        // ImageSizeUtils computes for this view replaces vw and vh.
        if (vw <= 0 || vh <= 0) {
            ImageSize is = ImageSizeUtils.defineTargetSizeForView(imageAware, targetSize);
            vw = is.getWidth();
            vh = is.getHeight();
        }

        try {
            // Arguments are width then height, so a 200x300 bitmap is passed as (200, 300) and
            // ends up as a 200x200 circle.
            if (bw != 0 && bh != 0) {
                bitmap = getRoundedCornerBitmap(bitmap, bw, bh);
            } else {
                bitmap = getRoundedCornerBitmap(bitmap, vw, vh);
            }
        } catch (OutOfMemoryError e) {
            Log.e("HYK", "getRoundedCornerBitmap OutOfMemoryError");
            L.e(e, "Can't create bitmap with rounded corners. Not enough memory.");
        }
        return bitmap;
    }

    /**
     * pixels is the width and rectPixels the height to crop from; returns a new width x width
     * circular bitmap, an earlier bitmap on failure, or null straight back for null input.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels, int rectPixels) {
        if (bitmap == null) {
            return bitmap;
        }

        // The square side is the shorter dimension, so the circle fits inside the image without
        // scaling.
        int width = Math.min(pixels, rectPixels);

        int left = 0;
        int top = 0;
        // The offset is applied only along the longer side to centre the square; the division is
        // integer before 0.5f is added and truncated, so width 100 and height 151 give top = 51/2
        // = 25, 25.5, cast to 25.
        boolean isWidth = pixels < rectPixels;
        boolean isWidthEqualHeight = pixels == rectPixels;
        if (!isWidthEqualHeight) {
            if (isWidth) {
                left = 0;
                top = (int) ((rectPixels - pixels) / 2 + 0.5f);
            } else {
                top = 0;
                left = (int) ((pixels - rectPixels) / 2 + 0.5f);
            }
        }

        // A mutable ARGB_8888 copy gives the crop an alpha channel and keeps drawing off the
        // caller's bitmap.
        Bitmap target = bitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.saveLayer(left, top, width, width, paint, Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        paint.reset();

        // Cuts the centred square from the copy, e.g. a 150x100 image gives left 25, top 0 and a
        // 100x100 square.
        Bitmap squareBitmap = Bitmap.createBitmap(target, left, top, width, width);
        if (squareBitmap == null) {
            return bitmap;
        }

        Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setStyle(Paint.Style.FILL);
        paint2.setColor(Color.WHITE);

        try {
            // Transparent canvas for the mask; if it cannot be created the square crop is returned
            // without the circle.
            bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException e) {
            Log.e("HYK", "create clipBitmap IllegalArgumentException");
            L.e(e, "Can't create bitmap with rounded corners. IllegalArgumentException.");
            return squareBitmap;
        }

        Drawable drawable = new BitmapDrawable(squareBitmap);
        Canvas canvas2 = new Canvas(bitmap);

        RectF rectF1 = new RectF(0.0f, 0.0f, width, width);
        RectF rectF2;
        // With needBound a 100px square holds a 94px circle with a transparent ring around it.
        if (needBound) {
            rectF2 = new RectF(3, 3, width - 3, width - 3);// 内缩 3px 留出边框
        } else {
            rectF2 = new RectF(0.0f, 0.0f, width, width);
        }
        Path path = new Path();
        // Two 180-degree arcs over the same square rect close into a full circle, filled white as
        // the mask.
        path.arcTo(rectF2, 0, 180.0f);
        path.arcTo(rectF2, 180.0f, 180.0f);
        path.close();
        canvas2.drawPath(path, paint2);
        // On restore, the layer saved with this SRC_IN paint keeps only the image pixels covered
        // by the white circle; everything outside becomes transparent.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Bounds equal the square, so the drawable draws 1:1 without scaling.
        drawable.setBounds(0, 0, width, width);
        canvas2.saveLayer(rectF1, paint2, Canvas.ALL_SAVE_FLAG);
        drawable.draw(canvas2);
        canvas2.restore();

        if (needBound) {
            // The circled image goes onto a new bitmap that first gets the same white circle;
            // SRC_ATOP keeps the image on the white area, and translucent pixels inside the circle
            // show white beneath.
            Drawable drawable2 = new BitmapDrawable(bitmap);
            Bitmap clipBitmap = bitmap;
            bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
            Canvas canvas3 = new Canvas(bitmap);

            RectF rect = new RectF(0.0f, 0.0f, width, width);
            paint2.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint2.setColor(Color.WHITE);
            // path was not reset after the first pass, so these arcs are appended to it; both sets
            // trace the same inset circle, so the filled area is unchanged.
            path.arcTo(rectF2, 0, 180.0f);
            path.arcTo(rectF2, 180.0f, 180.0f);
            path.close();
            canvas3.drawPath(path, paint2);
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            drawable2.setBounds(0, 0, width, width);
            canvas3.saveLayer(rect, paint2, Canvas.ALL_SAVE_FLAG);
            drawable2.draw(canvas3);
            canvas3.restore();
            paint2.reset();
            path.reset();
            // The first clipped bitmap and the square crop are recycled once drawn; the bitmap
            // passed in is left alone.
            clipBitmap.recycle();
            squareBitmap.recycle();
            return bitmap;
        } else {
            paint2.reset();
            path.reset();
            // The square crop is already drawn into bitmap, so it can be recycled before
            // returning.
            squareBitmap.recycle();
            return bitmap;
        }


    }
}
