/*
 * Draws a water level with a moving wave. A horizontal slice of a wide wave bitmap is stretched
 * into the lower part of the view, with its height set by the master rate, and the slice slides
 * sideways to animate. setMasterRate computes the destination rectangle; on its first call it
 * creates a WaveHandler, which starts a WaveThread that sends a message every 50 ms. Each message
 * advances offsetX by stepPx and invalidates the view. onSizeChanged recomputes the same
 * rectangle, so the rate may be set before or after the view is sized.
 */
package com.hy.up91.android.edu.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.up591.android.R;

import java.lang.ref.WeakReference;

public class PorterDuffXfermodeView extends View {

    private Bitmap waveBitmap;

    /**
     * src selects the slice of waveBitmap to show, and dst is where that slice lands in the view.
     */
    private Rect src = new Rect();
    private Rect dst = new Rect();
    private Paint paint;
    private PorterDuffXfermode xfermode;
    private int viewWidth;
    private int viewHeight;

    /**
     * Horizontal advance per tick, 3dp.
     */
    private int stepPx;

    //波浪宽度
    private static int waveWidth;
    //掌握度 水位的高低
    private int masterRate;
    /**
     * Static, so shared by all instances: a new WaveHandler starts a thread only while no
     * WaveThread has this flag set.
     */
    private static boolean waveRunning;

    private WaveHandler handler;

    /**
     * Extra height above the water line for the wave crest. It becomes 20dp once a non-zero rate
     * is seen.
     */
    private int waveMargin;


    public PorterDuffXfermodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        loadBitmap();
        //src 与dst的相交区域
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        stepPx = DensityUtil.dip2px(getContext(), 3.0F);
        waveWidth = DensityUtil.dip2px(getContext(), 260.0F);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    //波浪距离
    public int offsetX;

    /**
     * Example with a 1000 px bitmap, waveWidth 780 px and stepPx 9 px: offsetX runs 0, 9, 18 and
     * so on, and returns to 0 at 225, the first value of at least 220. The slice therefore never
     * passes the bitmap's right edge.
     */
    public void scrollWave() {
        offsetX += stepPx;
        if (offsetX >= waveBitmap.getWidth() - waveWidth) {
            offsetX = 0;
        }
    }


    private PaintFlagsDrawFilter drawFilter;


    /**
     * Rates strictly between 0 and 20 are raised to 20 so that some water always shows; 0 stays 0.
     * Example: with viewHeight 300 and rate 50, the dst top is 300 − 150 − waveMargin.
     */
    public void setMasterRate(int rate) {
        if (rate > 0 && rate < 20) {
            rate = 20;
        }
        this.masterRate = rate;
        if (rate != 0) {
            waveMargin = DensityUtil.dip2px(getContext(), 20.0F);
        }

        dst.set(0, viewHeight - viewHeight * rate / 100 - waveMargin, viewWidth, viewHeight);

        // Only the first call creates a handler, and with it at most one thread for this view.
        if (null == handler) {
            handler = new WaveHandler(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        canvas.drawColor(Color.TRANSPARENT);
        // Drawing goes into an offscreen layer, which restoreToCount below composites back.
        int count = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // The slice height, the rate's share of viewHeight plus waveMargin, equals the dst height,
        // so the bitmap is stretched only horizontally, from waveWidth to viewWidth. The slice is
        // always taken from the top of the bitmap.
        src.set(offsetX, 0, offsetX + waveWidth, viewHeight * masterRate / 100 + waveMargin);
        canvas.drawBitmap(waveBitmap, src, dst, paint);
        paint.setXfermode(null);

        canvas.restoreToCount(count);
    }

    private void loadBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        waveBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_wave);
    }

    private void initPaint() {
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        if (masterRate != 0) {
            waveMargin = DensityUtil.dip2px(getContext(), 20.0F);
        }
        dst.set(0, viewHeight - viewHeight * masterRate / 100 - waveMargin, viewWidth, viewHeight);
    }


    /**
     * Holds the view weakly, so a queued message does not keep the view alive. Each message moves
     * the wave one step and requests a redraw.
     */
    private static class WaveHandler extends Handler {

        private final WeakReference<PorterDuffXfermodeView> viewRef;

        public WaveHandler(PorterDuffXfermodeView view) {
            viewRef = new WeakReference<PorterDuffXfermodeView>(view);
            if (!waveRunning) {
                new WaveThread(this).start();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            PorterDuffXfermodeView view = viewRef.get();
            if (view != null) {
                view.scrollWave();
                view.invalidate();
            }
        }
    }

    /**
     * 掌握度大于0时每50ms发送一次刷新消息
     */
    private static class WaveThread extends Thread {

        /**
         * Held weakly, so the loop stops once the handler has been collected.
         */
        private final WeakReference<Handler> handlerRef;


        public WaveThread(Handler handler) {
            handlerRef = new WeakReference<Handler>(handler);
        }

        @Override
        public void run() {
            super.run();
            try {
                // Reads the view's own rate each pass; setting it to 0 or the view being collected
                // ends the loop.
                while (true) {
                    // The flag is set on every pass, so it stays true for as long as this loop
                    // runs.
                    waveRunning = true;
                    Thread.sleep(50);
                    Handler handler = handlerRef.get();
                    PorterDuffXfermodeView view = handler == null ? null : ((WaveHandler) handler).viewRef.get();
                    if (view == null || view.masterRate <= 0) {
                        break;
                    }
                    handler.sendEmptyMessage(0);
                }
                waveRunning = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
