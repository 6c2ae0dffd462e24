/*
 * Loads Android bitmaps from a URL, byte arrays, resources, files and assets, scales them and
 * keeps them in BitMapCache, and adds small drawing and view helpers. Each public loader builds a
 * cache key and checks the cache. On a miss it decodes bounds only, turns the real size into a
 * target size with getSquare, and derives a sampling factor with calculateInSampleSize. A private
 * overload then does the full decode, hands the result to bmpScale and retries with a larger
 * sampling factor after an OutOfMemoryError. The singleton's width and height ratios are the only
 * shared mutable state; getSquare reads them whenever a caller passes no positive width and
 * height, so set them before loading.
 */
package com.nd.smartcan.commons.util.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

import com.nd.sdp.networkmonitor.urlconnection.UrlConnectionDelegate;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 *  图片辅助类
 */
@Deprecated
public class ImageHelper {

    public final static int SCALE_ENLARGE = 100;
    /**
     * Both values are read only by bmpScale; any other scaleType leaves the decoded bitmap as it
     * came from the decoder. Every cache key includes the scaleType, so the same image loaded in
     * two modes is cached under two keys.
     */
    public final static int SCALE_NARROW = 101;

    /**
     * volatile is what lets getInstance's double-checked locking work: without it another thread
     * could see a non-null reference to an object whose construction it cannot yet see.
     */
    private static volatile ImageHelper mInstance;
    /**
     * Multipliers that getSquare applies to the source size only when the caller gives neither a
     * positive width nor a positive height; the default of 1 keeps the source size. These fields
     * belong to the singleton, so every caller shares them.
     */
    private float mWidthRatio = 1;
    private float mHeightRatio = 1;

    /**
     * private constructor
     */
    private ImageHelper() {

    }

    /**
     * 获取ImageHelper对象
     *
     * @return ImageHelper对象
     */
    public static ImageHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner check, made while
        // holding the class lock, stops two threads that both saw null from creating two
        // instances.
        if (mInstance == null) {
            synchronized (ImageHelper.class) {
                if (mInstance == null) {
                    mInstance = new ImageHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Only later getSquare calls see the new value. Cache keys hold the width and height as passed
     * (for example 0), not the ratio, so a cached entry made with the old ratio is still returned
     * for the same key.
     */
    public void setWidthRatio(float widthRatio) {
        mWidthRatio = widthRatio;
    }

    public void setHeightRatio(float heightRatio) {
        mHeightRatio = heightRatio;
    }

    /**
     * 获取某个bitmap带圆角的 bitmap
     *
     * @param bitmap 某个bitmap
     * @param radius 圆角的角度
     * @return 带圆角的 bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        // A null input returns null at once, before any allocation.
        if (bitmap == null)
            return null;
        // The output has the input's size and ARGB_8888, so the corners outside the rounded
        // rectangle can stay fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = (float) radius;
        paint.setAntiAlias(true);
        // The canvas is cleared to alpha 0 so that everything outside the mask painted next stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this colour's alpha matters: the rounded rectangle serves purely as a mask for the
        // SRC_IN draw that follows.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha. With radius 10
        // on a 100x100 bitmap, each corner is cut along a 10-pixel arc and the rest shows the
        // original pixels.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 获取某个bitmap圆形 bitmap
     * @param bitmap 位图
     * @param borderColor 边框颜色
     * 
     * @return circularBitmap
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap, int borderColor) {
        // The side length comes from the width alone. A 100x150 bitmap gives a 100x100 output, and
        // its lower 50 rows fall outside the canvas and are dropped.
        int size = bitmap.getWidth();
        Bitmap output = Bitmap.createBitmap(size, size, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setColor(0xff424242);
        // Integer division sets the centre and radius: for a side of 101 both are 50.
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect1, rect1, paint);
        // The same paint, still carrying the SRC_IN mode, draws the border. An 8-pixel stroke is
        // centred on the circle's edge, which touches the bitmap bounds, so about half of it lies
        // outside and is clipped.
        paint.setColor(borderColor);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(8);
        canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        return output;
    }

    /**
     * 从 url 生成 bitmapKey
     *
     * @param path
     * @param scaleType
     * @return bitmapKey
     */
    private static String getBitmapKeyFromUrl(String path, int scaleType) {
        // Produces path, an underscore and the scale type; for example "img" with SCALE_NARROW
        // gives "img_101".
        return path + "_" + String.valueOf(scaleType);
    }

    /**
     * 从URL获取bitmap 100为等比放大
     *
     * @param path 图片的url
     * @return 成功返回bitmap(强制转化)
     */
    @Deprecated
    public Bitmap getBitmapFromUrl(String path, int scaleType) {
        // The lookup and the later store use the raw path, so the scaleType does not separate
        // entries: a second call with another scaleType returns the bitmap cached by the first.
        Bitmap bitmap = BitMapCache.getInstance().getBitmapCacheByKey(path);
        if (null == bitmap) {
            InputStream is = null;
            try {
                Logger.i(ImageHelper.class, "start image download");
                URL url = new URL(path);
                // The URLConnection is passed through UrlConnectionDelegate.openConnection, and
                // the returned object is cast to HttpURLConnection before use.
                HttpURLConnection conn = (HttpURLConnection) UrlConnectionDelegate.openConnection(url.openConnection());
                int code = conn.getResponseCode();
                // Only status 200 is read and decoded; any other status leaves bitmap null.
                if (code == 200) {
                    is = conn.getInputStream();
                    byte[] data = getBytes(is);
                    // Width and height of 0 make getSquare fall back to the source size multiplied
                    // by the singleton's ratios.
                    bitmap = getBitmapFromByte(data, 0, 0, scaleType);
                }
                Logger.i(ImageHelper.class, "end image download");
                // This store runs whatever the response code, so bitmap may be null here.
                BitMapCache.getInstance().addBitmapCache(path, bitmap);
            } catch (MalformedURLException e) {
                // Failures are only logged, so the caller receives whatever bitmap held at that
                // point, null when the failure came before decoding.
                Logger.w(getClass(), "APF" + e.getMessage());
            } catch (IOException e) {
                Logger.w(getClass(), "APF" + e.getMessage());
            } finally {
                // The stream is closed on success and on failure; a failed close is only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.w(getClass(), "APF" + e.getMessage());
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 计算图片采样 如果不在采样范围之类则采样为1，不进行图片压缩
     *
     * @param options   参数
     * @param reqWidth  采样后的长
     * @param reqHeight 采样后的宽
     * @return 采样值
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 实际宽高
        final int height = options.outHeight;
        // These are the real pixel dimensions filled in by an earlier bounds-only decode, not the
        // requested ones.
        final int width = options.outWidth;
        int inSampleSize;
        // 如果超出配置则进行压缩
        if (height > reqHeight || width > reqWidth) {
            // The larger of the two rounded ratios is kept. For a 2000x1000 source and a 500x400
            // request, the height ratio is round(2.5) = 3 and the width ratio is 4, so 4 is used.
            // Rounding can go down, so a ratio of 1.4 samples at 1 and leaves the image slightly
            // above the request.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 取较大的比率来计算
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        } else {
            // When neither side exceeds the request the image is decoded at full size, since
            // bmpScale does any later scaling.
            inSampleSize = 1;
        }
        return inSampleSize;
    }

    /**
     * 获取来自于R文件资源图片的大小
     *
     * @param res     资源
     * @param resId   来自R文件的资源id
     * @return 有来自于R文件资源图片的大小BitMapFactory.Options对象
     */
    public static BitmapFactory.Options getBitmapSizeFromRes(Resources res, int resId) {
        // inJustDecodeBounds makes the decoder fill only outWidth and outHeight without allocating
        // pixels, so the returned Options carries the size alone.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        return options;
    }

    /**
     * 获去来自于R文件资源图片的大小
     *
     * @param res    资源
     * @param resId  来自R文件的资源
     * @param width  new width
     * @param height new height
     * @return 资源的长宽
     */
    public BitmapFactory.Options getBitmapSizeFromRes(Resources res, int resId, int width, int height) {
        // The real size is converted into a target size by getSquare. The returned Options is a
        // fresh one holding only the target outWidth and outHeight, with no decode settings.
        BitmapFactory.Options options = getSquare(getBitmapSizeFromRes(res, resId), width, height);
        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;
        return options;
    }

    /**
     * 获去来自于Assets资源图片的大小
     *
     * @param context 运行环境
     * @param path    来自Assets的path
     * @return 来自Assets的图片的大小BitMapFactory.Options对象
     * @throws IOException 读取错误异常抛出
     */
    public static BitmapFactory.Options getBitmapSizeFromAssets(Context context, String path) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final AssetManager am = context.getAssets();
        // A missing asset makes am.open throw an IOException, which reaches the caller.
        BitmapFactory.decodeStream(am.open(path), null, options);
        return options;
    }

    /**
     * 获取来自于文件资源图片的大小
     *
     * @param file 图片资源文件
     * @return 来自于文件资源图片的大小BitMapFactory.Options对象
     * @throws FileNotFoundException 找不到文件异常抛出
     */
    public static BitmapFactory.Options getBitmapSizeFromFlie(File file) throws FileNotFoundException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A missing file makes the FileInputStream constructor throw FileNotFoundException before
        // any decoding.
        BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        return options;
    }

    /**
     * 获取来自于文件资源图片的大小
     *
     * @param file   图片资源文件
     * @param width  the new width
     * @param height the new height
     * @return 计算后的大小BitMapFactory.Options对象
     * @throws FileNotFoundException 找不到文件异常抛出
     */
    public BitmapFactory.Options getBitmapSizeFromFile(File file, int width, int height) throws FileNotFoundException {
        // A bounds-only decode reads the file's real size first, which getSquare needs for its
        // aspect-ratio arithmetic.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(file), null, options);
        // The bounds Options is replaced by the getSquare result, so the caller gets the target
        // size, not the file's real size.
        options = getSquare(options, width, height);
        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;
        return options;
    }

    /**
     * 根据长宽进行图片缩放
     *
     * @param bmp
     * @param newWidth
     * @param newHeight
     * @param scaleType
     * @return bitmap
     */
    private static Bitmap bmpScale(Bitmap bmp, int newWidth, int newHeight, int scaleType) {
        // A failed decode arrives here as null and is returned unchanged, so callers see null
        // rather than an exception.
        if (bmp == null) {
            return bmp;
        }
        // Enlarging never resamples pixels: it lowers the bitmap's density so that density-aware
        // drawing shows it larger. A density of 0 is treated as 160.
        if (scaleType == SCALE_ENLARGE) {
            if (bmp.getWidth() < newWidth || bmp.getHeight() < newHeight) {
                float scaleX = (float) newWidth / bmp.getWidth();
                float scaleY = (float) newHeight / bmp.getHeight();
                final int originDensity = bmp.getDensity() == 0 ? 160 : bmp.getDensity();

                // The larger factor is used so that both sides reach the target. For 50x50 at
                // density 160 and a 100x80 target, scaleX is 2 and scaleY is 1.6, so the density
                // becomes 80 and the bitmap draws at twice its size.
                if (scaleX >= scaleY) {
                    bmp.setDensity((int) (originDensity / scaleX));
                } else {
                    bmp.setDensity((int) (originDensity / scaleY));
                }
            }
        } else if (scaleType == SCALE_NARROW) {
            // 当前宽或高比期望的长或宽的要大才进行截取
            float scaleX = (float) newWidth / bmp.getWidth();
            // Both factors are computed before the size check because both branches below compare
            // them.
            float scaleY = (float) newHeight / bmp.getHeight();
            // If either side is larger than the target, the bitmap is resampled to fit the side
            // with the smaller factor while keeping its aspect ratio. A 400x200 bitmap with a
            // 100x100 target has scaleX 0.25 and scaleY 0.5, so it becomes 100 x (200*100/400) =
            // 100x50. The integer division truncates the other side.
            if (bmp.getWidth() > newWidth || bmp.getHeight() > newHeight) {
                if (scaleX <= scaleY) {
                    bmp = Bitmap.createScaledBitmap(bmp, newWidth, bmp.getHeight() * newWidth / bmp.getWidth(), true);
                } else {
                    bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * newHeight / bmp.getHeight(), newHeight, true);
                }
            } else {
                //期望图形为圆形，以较窄的宽高来制定圆形的标准
                final int originDensity = bmp.getDensity() == 0 ? 160 : bmp.getDensity();
                if (scaleX >= scaleY) {
                    bmp.setDensity((int) (originDensity / scaleY));
                } else {
                    bmp.setDensity((int) (originDensity / scaleX));
                }
            }
        }
        return bmp;
    }

    /**
     * 根据资源key获取图片缓存的key
     *
     * @param resId     来自于R文件的资源id
     * @param width     new width
     * @param height    new height
     * @param scaleType 缩放类型
     * @return 图片缓存的Key bitmapKey
     */
    private static String getBitmapKeyFromRes(int resId, int width, int height, int scaleType) {
        // The key uses the width and height as the caller passed them, before getSquare, so a
        // request for 0x0 is cached under "_0_0_" whatever the ratios were.
        return String.valueOf(resId) + "_" + String.valueOf(width) + "_" + String.valueOf(height) + "_" + String.valueOf(scaleType);
    }

    /**
     * 根据一系列参数去创建一个Bitmap
     *
     * @param res       源Bitmap
     * @param resId     来自R文件的资源id
     * @param width     new width
     * @param height    new height
     * @param scaleType 缩放类型
     * @return the one bitmap from the res file and params
     */
    public Bitmap getBitmapFromRes(Resources res, int resId, int width, int height, int scaleType) {
        // A cache hit skips all decoding, so any change to the ratios made after the first load
        // does not affect this key.
        final String key = getBitmapKeyFromRes(resId, width, height, scaleType);
        Bitmap bitmap = BitMapCache.getInstance().getBitmapCacheByKey(key);
        if (null == bitmap) {
            // 第一次进行采样，这次采样不进行bitmap
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The first decode fills only the real size; no pixel memory is allocated yet.
            BitmapFactory.decodeResource(res, resId, options);
            // 保证长或宽小至一定的范围
            BitmapFactory.Options square = getSquare(options, width, height);
            final int outWidth = square.outWidth;
            final int outHeight = square.outHeight;
            // 如果大则得到压缩的参数
            options.inSampleSize = calculateInSampleSize(options, outWidth, outHeight);
            // 不改bit的读取方式
            options.inJustDecodeBounds = false;
            bitmap = getBitmapFromRes(res, resId, outWidth, outHeight, scaleType, options);
            // The result is stored under the key built from the requested size, even though it was
            // decoded at the target size.
            BitMapCache.getInstance().addBitmapCache(key, bitmap);
        }
        return bitmap;
    }

    /**
     * 获取来自R文件的bitmap
     *
     * @param res     相关资源
     * @param resId   来自R文件的资源id
     * @param width   new width
     * @param height  new height
     * @param options 采样系数等相关配置参数
     * @return bitmap
     */
    private static Bitmap getBitmapFromRes(Resources res, int resId, int width, int height, int scaleType, BitmapFactory.Options options) {
        // inScaled is turned off so the decoder does not rescale for screen density; all sizing is
        // left to inSampleSize and bmpScale.
        final Bitmap bitmap;
        try {
            options.inScaled = false;
            // 解码为bitmap
            bitmap = bmpScale(BitmapFactory.decodeStream(res.openRawResource(resId), null, options), width, height, scaleType);
        } catch (OutOfMemoryError e) {
            Logger.e(ImageHelper.class, "OutOfMemoryError");
            // After an OutOfMemoryError, a decode that failed at a factor of exactly 4 gives up
            // with null. Otherwise memory is collected, the factor grows by one and the method
            // calls itself. Starting at 1, it tries factors 1, 2, 3 and 4 before returning null.
            if (options.inSampleSize == 4) {
                return null;
            } else {
                System.gc();
                System.runFinalization();
                options.inSampleSize++;
            }
            return getBitmapFromRes(res, resId, width, height, scaleType, options);
        }
        return bitmap;
    }

    /**
     * 获取来自于byte[]的bitmap
     *
     * @param data   the byte array
     * @param width  new width
     * @param height new height
     * @return bitmap
     */
    public Bitmap getBitmapFromByte(byte[] data, int width, int height, int scaleType) {
        // 第一次进行采样，不进行bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不改bit的读取方式
        options.inJustDecodeBounds = true;
        // The same bounds-then-decode steps as the resource loader, but there is no cache lookup
        // or store, so every call decodes the bytes again.
        BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
        // 考虑大图，对和指定大小进行匹配
        BitmapFactory.Options square = getSquare(options, width, height);
        // 如果大则得到压缩的参数
        width = square.outWidth;
        // The parameters are overwritten with the target size, and the final decode and bmpScale
        // receive that size, not the one requested.
        height = square.outHeight;
        // 对读取大小进行压缩
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // 不改bit的读取方式
        options.inJustDecodeBounds = false;
        return getBitmapFromByte(data, width, height, scaleType, options);
    }

    /**
     * 获取来自于byte[]的bitmap
     *
     * @param data    byte的数据
     * @param width   new width
     * @param height  new height
     * @param options 采样系数等相关配置参数
     * @return bitmap
     */
    private static Bitmap getBitmapFromByte(byte[] data, int width, int height, int scaleType, BitmapFactory.Options options) {
        final Bitmap bitmap;
        try {
            // Each attempt, including every retry, reads the byte array from the start through a
            // new stream.
            options.inScaled = false;
            // 通过采样获取所需小bitmap
            bitmap = bmpScale(BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options), width, height, scaleType);
        } catch (OutOfMemoryError e) {
            Logger.e(ImageHelper.class, "OutOfMemoryError");
            if (options.inSampleSize == 4) {
                return null;
            } else {
                System.gc();
                System.runFinalization();
                // The enlarged factor is kept in the shared Options, so the recursive call decodes
                // with fewer pixels; a failure at factor 4 ends with null.
                options.inSampleSize++;
            }
            return getBitmapFromByte(data, width, height, scaleType, options);
        }
        return bitmap;
    }

    /**
     * @param path   图片缓存key
     * @param width  new width
     * @param height new height
     * @return bitmap
     */
    public static Bitmap getCacheBitmap(String path, int width, int height) {
        // The width and height are appended with no separators: "img" with 12 and 34 gives
        // "img1234". It therefore matches only entries stored under that exact concatenation,
        // while the loaders in this class use underscore-separated keys.
        path += String.valueOf(width) + String.valueOf(height);
        final Bitmap bitmap = BitMapCache.getInstance().getBitmapCacheByKey(path);
        return bitmap;
    }

    /**
     * @param file      资源文件
     * @param width     new width
     * @param height    new height
     * @param scaleType 缩放系数
     * @return bitmapKey
     */
    public static String getBitmapKeyFromFile(File file, int width, int height, int scaleType) {
        // The absolute path is used, so relative and absolute File objects for the same file share
        // one cache entry.
        String path = file.getAbsolutePath() + "_" + String.valueOf(width) + "_" + String.valueOf(height) + "_" + String.valueOf(scaleType);
        return path;
    }

    /**
     * @param file   资源文件
     * @param width  new width
     * @param height new height
     * @return bitmap
     */
    public Bitmap getBitmapFromFile(File file, int width, int height, int scaleType) throws FileNotFoundException {
        final String path = getBitmapKeyFromFile(file, width, height, scaleType);
        Bitmap bitmap = BitMapCache.getInstance().getBitmapCacheByKey(path);
        if (null == bitmap) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A missing file throws FileNotFoundException here, before anything is cached.
            BitmapFactory.decodeStream(new FileInputStream(file), null, options);
            BitmapFactory.Options square = getSquare(options, width, height);
            width = square.outWidth;
            height = square.outHeight;
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            bitmap = getBitmapFromFile(file, width, height, scaleType, options);
            // The store happens only after a decode attempt, and the result is null when all
            // retries ran out of memory.
            BitMapCache.getInstance().addBitmapCache(path, bitmap);
        }
        return bitmap;
    }

    /**
     * @param file    资源文件
     * @param width   new width
     * @param height  new height
     * @param options 采样系数等相关配置参数
     * @return bitmap
     * @throws FileNotFoundException 文件没找到的异常
     */
    private static Bitmap getBitmapFromFile(File file, int width, int height, int scaleType, BitmapFactory.Options options) throws FileNotFoundException {
        Bitmap bitmap;
        try {
            options.inScaled = false;
            bitmap = bmpScale(BitmapFactory.decodeStream(new FileInputStream(file), null, options), width, height, scaleType);
        } catch (OutOfMemoryError e) {
            Logger.e(ImageHelper.class, "OutOfMemoryError");
            if (options.inSampleSize == 4) {
                return null;
            } else {
                System.gc();
                System.runFinalization();
                options.inSampleSize++;
            }
            // The result of the retry is assigned rather than returned directly, so the method
            // still ends at the single return below.
            bitmap = getBitmapFromFile(file, width, height, scaleType, options);
        }
        return bitmap;
    }

    /**
     * @param path      资源文件的路径
     * @param width     new width
     * @param height    new height
     * @param scaleType 缩放系数
     * @return bitmapKey
     */
    public static String getBitmapKeyFromAssets(String path, int width, int height, int scaleType) {
        // Same layout as the file and resource keys: path, width, height and scaleType joined by
        // underscores.
        return path + "_" + String.valueOf(width) + "_" + String.valueOf(height) + "_" + String.valueOf(scaleType);
    }

    /**
     * @param application assets资源所在来源
     * @param path        文件的路径
     * @param width       new width
     * @param height      new height
     * @return bitmap
     */
    public Bitmap getBitmapFromAssets(Application application, String path, int width, int height, int scaleType) {
        // Any exception while decoding, including the IOException from a missing asset, returns
        // the current value (null) without touching the cache.
        final String bitmapKey = getBitmapKeyFromAssets(path, width, height, scaleType);
        Bitmap bitmap = BitMapCache.getInstance().getBitmapCacheByKey(bitmapKey);
        if (null == bitmap) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                final AssetManager am = application.getAssets();
                BitmapFactory.decodeStream(am.open(path), null, options);
                Options newOptions = getSquare(options, width, height);
                width = newOptions.outWidth;
                height = newOptions.outHeight;
                options.inSampleSize = calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                bitmap = getBitmapFromAssets(application, path, width, height, scaleType, options);
            } catch (Exception e) {
                return bitmap;
            }
            try {
                // A failing cache store is swallowed, so a decoded bitmap is still returned.
                BitMapCache.getInstance().addBitmapCache(bitmapKey, bitmap);
            } catch (Exception e) {

            }
        }
        return bitmap;
    }

    /**
     * @param application assets资源所在来源
     * @param path        文件的路径
     * @param width       new width
     * @param height      new height
     * @param options     采样系数等相关配置参数
     * @return bitmap
     */
    private static Bitmap getBitmapFromAssets(Application application, String path, int width, int height, int scaleType,
                                              BitmapFactory.Options options) throws IOException {
        final Bitmap bitmap;
        try {
            options.inScaled = false;
            final AssetManager am = application.getAssets();
            // The asset is reopened for each attempt because the stream from the bounds-only
            // decode has already been read.
            bitmap = bmpScale(BitmapFactory.decodeStream(am.open(path), null, options), width, height, scaleType);
        } catch (OutOfMemoryError e) {
            Logger.e(ImageHelper.class, "OutOfMemoryError");
            if (options.inSampleSize == 4) {
                return null;
            } else {
                System.gc();
                System.runFinalization();
                // The same retry rule as the other decoders: a failure at factor 4 returns null;
                // otherwise the factor grows by one and the decode is retried.
                options.inSampleSize++;
            }
            return getBitmapFromAssets(application, path, width, height, scaleType, options);
        }
        return bitmap;
    }

    /**
     * 根据期望宽高计算输出尺寸：只指定一边时另一边按原图比例补齐，均未指定时按宽高比例系数计算
     *
     * @param source         原图的尺寸
     * @param expectedWidth  期望的宽
     * @param expectedHeight 期望的高
     * @return 输出尺寸
     */
    private BitmapFactory.Options getSquare(BitmapFactory.Options source, int expectedWidth, int expectedHeight) {
        // A fresh Options is returned with only outWidth and outHeight set. For an 800x600 source,
        // 0x300 gives 800*300/600 = 400x300; 200x0 gives 200x150; 0x0 gives the source size times
        // the ratios. Two positive values are returned unchanged, even if they do not match the
        // source aspect ratio.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (expectedWidth <= 0 && expectedHeight > 0) {
            expectedWidth = source.outWidth * expectedHeight / source.outHeight;
        } else if (expectedWidth > 0 && expectedHeight <= 0) {
            expectedHeight = source.outHeight * expectedWidth / source.outWidth;
        } else if (expectedWidth <= 0 && expectedHeight <= 0) {
            expectedWidth = (int) (source.outWidth * mWidthRatio);
            expectedHeight = (int) (source.outHeight * mHeightRatio);
        }
        options.outHeight = expectedHeight;
        options.outWidth = expectedWidth;
        return options;
    }

    /**
     * 将数据流转化成二进制数据
     *
     * @param inStream 网络流
     * @return 图片数据
     * @throws IOException 读取失败抛出异常
     */
    public static byte[] getBytes(InputStream inStream) throws IOException {
        // The stream is read in chunks of up to 1024 bytes until read returns -1. The input stream
        // is not closed here; the caller owns it.
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int count;
        while ((count = inStream.read(data, 0, data.length)) != -1) {
            outSteam.write(data, 0, count);
            outSteam.flush();
        }
        data = outSteam.toByteArray();
        outSteam.close();
        return data;
    }

    /**
     * 将Bitmap保存到文件系统
     *
     * @param bitmap   图片
     * @param filePath 目标文件
     * @throws IOException 抛出io异常
     */
    public static void saveBitmapToFile(Bitmap bitmap, String filePath) throws IOException {
        // A null bitmap is ignored and no file is created.
        if (bitmap == null) {
            return;
        }
        File dest = new File(filePath);
        // If the file already exists, FileOutputStream truncates it, so its contents are replaced.
        // A missing parent directory causes an IOException.
        dest.createNewFile();
        FileOutputStream out = new FileOutputStream(dest);

        CompressFormat compressFormat = CompressFormat.JPEG;
        // Only a path ending in lowercase ".png" is saved as PNG; every other ending, including
        // ".PNG", is saved as JPEG at quality 100.
        if (filePath.endsWith(".png")) {
            compressFormat = CompressFormat.PNG;
        }

        bitmap.compress(compressFormat, 100, out);

        out.flush();
        out.close();
    }

    /**
     * 获取某个资源的bitmapkey
     *
     * @param key key
     * @param width 宽度
     * @param height 高度
     * @param scaleType 缩放类型 
     * 
     * @return bitmapKey
     */
    private static String getBitmapKeyFromRes(String key, int width, int height, int scaleType) {
        // Same layout as the numeric overload, so a string key equal to a resource id's decimal
        // form yields the same cache key.
        return key + "_" + String.valueOf(width) + "_" + String.valueOf(height) + "_" + String.valueOf(scaleType);
    }

    /**
     * 设定显示的bitmap 此方法为 view 保留足够的空间，避免加载过程中的尺寸变化导致的抖动不爽
     *
     * @param view      图片控件
     * @param bitmap    图片
     * @param defWidth  默认的宽度
     * @param defHeight 默认的高度
     */
    private static void setBitmap(ImageView view, Bitmap bitmap, int defWidth, int defHeight) {
        // Each maximum is the larger of the bitmap size and the default size. With
        // adjustViewBounds on, the view can keep the default space instead of resizing to the
        // bitmap.
        view.setMaxWidth(bitmap.getWidth() >= defWidth ? bitmap.getWidth() : defWidth);
        view.setMaxHeight(bitmap.getHeight() >= defHeight ? bitmap.getHeight() : defHeight);
        view.setAdjustViewBounds(true);
        view.setImageBitmap(bitmap);
    }

    // 通过颜色矩阵调整图片亮度
    public static void changeLight(ImageView imageview, int brightness) {
        ColorMatrix cMatrix = new ColorMatrix();
        // In this 4x5 colour matrix, brightness is the offset column for red, green and blue,
        // while alpha passes through unchanged. Brightness 30 turns (100,100,100) into
        // (130,130,130); channel values are clamped at 255.
        cMatrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0,
                brightness, 0, 0, 0, 1, 0});

        imageview.setColorFilter(new ColorMatrixColorFilter(cMatrix));
    }

    // 变灰色
    public static void focusOn(ImageView imageview) {
        // MULTIPLY with gray scales every channel down, darkening the image while it is pressed.
        imageview.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
    }

    // 变白色
    public static void focusMove(ImageView imageview) {
        // Multiplying by white leaves every channel as it is. Because it replaces the gray filter,
        // it undoes the darkening rather than adding a white tint.
        imageview.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
    }

    public static void changeImageViewLight(View view, final ImageView image) {
        // Returning true consumes every touch event, so the view's own onTouchEvent does not run
        // and its click handling is bypassed.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    focusOn(image);
                }
                if (event.getAction() == MotionEvent.ACTION_UP
                        //焦点受干扰时（如通知），高亮未取消
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    focusMove(image);
                }
                return true;
            }
        });
    }

    /**
     * ALPHA_8 stores only coverage, so the blue paint colour has no effect on the result. The
     * stroke is as thick as the bitmap but centred on the top edge, so only its lower half falls
     * inside the bitmap.
     */
    public static Bitmap getDottedBitmap(int width, int height) {// 宽和高自己看着办吧

        // alpha picture
        Bitmap bufDottedLine = Bitmap.createBitmap(width, height,
                Config.ALPHA_8);

        Canvas cacheCanvas = new Canvas(bufDottedLine);
        Paint dashPaint = new Paint(); // 画笔

        dashPaint.setStyle(Style.STROKE); // 设置画笔样式

        dashPaint.setColor(Color.BLUE); // 设置画笔颜色
        dashPaint.setStrokeWidth(height);// 设置画笔宽度

        Path pathDash = new Path();// 路径

        pathDash.moveTo(0, 0);// 将点移动(0, 0)

        pathDash.lineTo(width, 0);// 沿着直线连到某个点，也就是画直线

        // The dashes are 5 pixels on and 5 off, starting 1 pixel into the pattern.
        PathEffect effectDash = new DashPathEffect(new float[]{5, 5, 5, 5},
                1);

        dashPaint.setPathEffect(effectDash);

        // 将其绘制到 cacheCanvas 上
        cacheCanvas.drawPath(pathDash, dashPaint);

        cacheCanvas.save();
        cacheCanvas.restore();

        return bufDottedLine;
    }

    /**
     * 通用的圆角图片生成类
     * 通用的圆角图片生成类<br>
     * frontColor  图片颜色(背景色)<br>
     * borderWidth 边框宽度<br>
     * borderColor 边框颜色<br>
     * corners     圆角大小<br>
     *
     * @return drawable 最终图片
     */
    public static GradientDrawable createGradientDrawable(
            String frontColor, int borderWidth, String borderColor, int corners) {
        // Both colour strings are turned into ints by UIHelper.getColor. A border is added only
        // for a positive width, and corners are rounded only for a positive radius.
        int fillColor = UIHelper.getColor(frontColor);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(fillColor);
        //设置边框
        if (borderWidth > 0) {
            int borders = UIHelper.getColor(borderColor);//设置4边宽度和边框颜色
            gradientDrawable.setStroke(borderWidth, borders);
        }
        // 设置4个角的弧度
        if (corners > 0) {
            gradientDrawable.setCornerRadius(corners);
        }
        return gradientDrawable;
    }

    /**
     * 创建Ndutil库所需要的默认的Bitmap
     *
     * @param w  宽
     * @param h  高
     * @return bitmap
     */
    public static Bitmap createBitmap(int w, int h) {
        // null is returned to the caller when both the first allocation and its retry run out of
        // memory.
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // After a failed allocation, memory is collected and finalized and the allocation is
            // tried once more. If that also fails, null is returned.
            while (bitmap == null) {
                System.gc();
                System.runFinalization();
                try {
                    bitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
                } catch (OutOfMemoryError retryError) {
                    Logger.e(ImageHelper.class, "OutOfMemoryError");
                    break;
                }
            }
        }
        return bitmap;
    }

    /**
     * 视图截屏
     *
     * @param v 需要截取的视图
     * @return 截取屏幕得到的bitmap
     */
    public static Bitmap viewShot(View v) {
        // Focus and pressed state are cleared so the capture does not show a highlighted view.
        v.clearFocus();
        v.setPressed(false);
        // 能画缓存就返回false
        boolean willNotCache = v.willNotCacheDrawing();
        // Caching is switched on for the capture; the original setting is saved and restored once
        // the copy has been made.
        v.setWillNotCacheDrawing(false);
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);
        // A background colour of 0 makes the cache transparent. If the view had another colour,
        // the old cache is destroyed so it is rebuilt with the new background.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        // Measuring with UNSPECIFIED gives the view its own preferred size, and layout then places
        // it at 0,0 with that size before the cache is drawn.
        v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        // The cache bitmap is copied so the result stays valid after destroyDrawingCache below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * 获取缩略图
     *
     * @param imagePath 图片路径
     * @return 缩略图
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;

        // The width and height must be positive, since they divide here. The factor is the smaller
        // integer ratio, so at least one side stays at or above the target: 4000x3000 for 200x200
        // gives 20 and 15, so 15. A ratio of 0 becomes 1.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;

        bitmap = BitmapFactory.decodeFile(imagePath, options);
        // extractThumbnail centre-crops to exactly width by height, and OPTIONS_RECYCLE_INPUT
        // recycles the intermediate decoded bitmap.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 创建图片的选择器
     *
     * @param normal normal drawable
     * @param highlight highlight drawable
     * 
     * @return            Drawable
     */
    public static StateListDrawable createSelector(
            Context context,
            Drawable normal,
            Drawable highlight) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // StateListDrawable picks the first state set the view's state satisfies, in the order
        // added. Focused or pressed states therefore come before the plain enabled entry;
        // otherwise an enabled, pressed view would match normal first. The empty set matches any
        // state and serves as the fallback.
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, highlight);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, highlight);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, highlight);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, highlight);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normal);
        stateListDrawable.addState(new int[]{}, normal);
        return stateListDrawable;
    }
}
