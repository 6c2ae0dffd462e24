/*
 * Glide 3 transformation that blurs a bitmap through an int pixel array. transform copies the
 * pixels out and runs a box-blur pass over every row, then another over every column. It writes
 * the result into a new ARGB_8888 bitmap of the source size.
 */
package com.nd.hy.android.blur.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 transformation that blurs a bitmap with a box blur of the given radius (rows, then
 * columns).
 */
public class BlurTransformation extends BitmapTransformation {

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        int[] pixels = new int[w * h];
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
        // For rows, each line is w pixels long, neighbours are 1 apart and lines start w apart.
        // The second call swaps these values to walk columns, so it blurs the values the row pass
        // already blurred.
        blur(pixels, w, h, 1, w);
        blur(pixels, h, w, w, 1);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** One box-blur pass over lines of the given length; step is the pixel distance within a line. */
    private void blur(int[] pixels, int length, int lines, int step, int lineStep) {
        // Each line is copied first, so every average reads neighbours this pass has not yet
        // overwritten.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends, so edge pixels average fewer samples.
                // With radius 1 and reds 10, 20 and 60, integer division gives 15, 30 and 40.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String getId() {
        // Glide 3 puts this id in its cache key, so each radius is cached separately.
        return "BlurTransformation(radius=" + radius + ")";
    }
}
