package com.nd.hy.android.hermes.assist.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture helpers for the camera and gallery picks.
 */
public class CameraUtils {

    private static final int MAX_SIDE = 1280;

    /**
     * Scales the picture at the path down to at most 1280 pixels a side and writes it as a JPEG
     * next to the original ("_c" before the extension). A picture that can't be decoded is
     * returned as it is.
     */
    public static File getimage(String path) throws IOException {
        File source = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return source;
        }
        int sample = 1;
        while ((side + sample - 1) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return source;
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(source.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_c.jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        return out;
    }
}
