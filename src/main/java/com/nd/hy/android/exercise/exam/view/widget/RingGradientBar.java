/*
 * Draws a circular progress ring: a thin back circle plus a thick front arc filled with a sweep
 * gradient, starting at 12 o'clock and growing clockwise. Geometry and shader are computed on the
 * first onDraw, when the view has a size. startAnimation posts a runnable on a Handler bound to
 * the constructing thread. The runnable raises progress by 4 every 50 ms until it reaches
 * maxValue, converts progress to an angle over 100 units, notifies the listener and redraws.
 * setMaxProgress and setPerCent both set this animation target.
 */
package com.nd.hy.android.exercise.exam.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.exercise.R;

public class RingGradientBar extends View {

    private Context context;

    private int backColor;
    private int frontStartColor, frontEndColor;

    private int viewWidth;
    private int viewHeight;

    private float centerX;
    private float centerY;

    private float ringRadius;

    private float top;
    private float left;
    private float right;
    private float bottom;

    private float strokeRadius;

    private RectF arcRect = new RectF();

    private Shader sweepShader;

    private int ringPadding = 5;

    private int backStrokeWidth = 2;
    private int frontStrokeWidth = 10;

    private Paint backPaint = new Paint();
    private Paint frontPaint = new Paint();

    /**
     * Sweep of the front arc in degrees, kept in the range 0..360.
     */
    private int sweepAngle = 0;

    /**
     * In canvas angles, 270 degrees points straight up, so the arc starts at the top.
     */
    private int startAngle = 270;

    /**
     * The number of progress units that make a full circle; for example, progress 25 gives 90
     * degrees.
     */
    private int totalUnits = 100;

    private int progress = 0;

    private int maxValue = 100;

    /**
     * Bounds and shader are computed once, so they keep the size seen on the first draw.
     */
    private boolean initialized = false;

    private int frameDelay = 50;
    /**
     * 播放动画的handler
     * */
    Handler handler = new Handler();

    /**
     * 播放动画的Runnable
     * */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Example with maxValue 50: progress steps 4, 8, ..., 48, then 52 is clamped to 50.
            // That gives a sweep of 50/100*360 = 180. The next run fails this check and stops
            // reposting.
            if (progress < maxValue && sweepAngle < 360) {
                progress+=4;
                if(progress>=maxValue){
                    progress=maxValue;
                }
                // The float cast is needed because integer division would give 0 for any progress
                // below 100.
                sweepAngle = (int)((float)progress / totalUnits * 360);
                if(sweepAngle >= 360){
                    sweepAngle = 360;
                }
                notifyListener();
                invalidate();

                handler.postDelayed(this, frameDelay);
            }
        }
    };

    /**
     * 滑动进度变化监听者
     */
    private OnSeekChangeListener seekListener;

    public RingGradientBar(Context context) {
        super(context);
        init(context, null);
    }

    public RingGradientBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RingGradientBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * 设置监听者
     *
     * @param listener
     */
    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.seekListener = listener;
    }

    /**
     * 设置最大进度
     *
     * @param maxProgress 最大进度
     */
    public void setMaxProgress(int maxProgress) {
        maxValue = maxProgress;
    }

    /**
     * 设置当前进度
     *
     * @param percent 进度百分比
     */
    public void setPerCent(int percent) {
        // This sets the same target as setMaxProgress; with 100 total units, the value reads as a
        // percentage of the ring.
        maxValue = percent;
    }

    /**
     * 开始动画
     */
    public void startAnimation(){
        // The first step runs after one frame delay; each later step is reposted by the runnable
        // itself.
        handler.postDelayed(progressRunnable, frameDelay);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!initialized) {
            computeBounds();

            initShader();

            initialized = true;
        }

        // The back circle sits on strokeRadius, while the front arc uses arcRect, which is sized
        // by ringRadius.
        canvas.drawCircle(centerX, centerY, strokeRadius, backPaint);

        canvas.drawArc(arcRect, startAngle, sweepAngle, false, frontPaint);

        ExceptionLogger.debug(getClass().getName(), "StartAngle = " + startAngle + "  endAngle = " + sweepAngle);

        super.onDraw(canvas);
    }

    private void computeBounds() {
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Example for a 200x300 view: length is 200 and the centre is (100,150). ringRadius is 95,
        // strokeRadius is 94 (2/2 = 1), and arcRect is (5,55,195,245).
        int length = viewWidth > viewHeight ? viewHeight : viewWidth;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;

        ringRadius = length / 2 - ringPadding;

        strokeRadius = ringRadius - backStrokeWidth / 2;

        left = centerX - ringRadius;
        right = centerX + ringRadius;
        top = centerY - ringRadius;
        bottom = centerY + ringRadius;

        arcRect.set(left, top, right, bottom);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        readAttributes(attrs);

        initPaints();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RingGradientBar);
        // A default of 0 marks the colour as unset. initPaints then substitutes its defaults, so
        // an explicitly transparent colour is replaced as well.
        backColor = ta.getColor(R.styleable.RingGradientBar_rgb_backColor, 0);
        frontStartColor = ta.getColor(R.styleable.RingGradientBar_rgb_frontStartColor, 0);
        frontEndColor = ta.getColor(R.styleable.RingGradientBar_rgb_frontEndColor, 0);
        ta.recycle();
    }

    private void initPaints() {
        if (backColor == 0) {
            backColor = Color.parseColor("#6cbcf1");
        }

        backPaint.setColor(backColor);

        if (frontStartColor == 0) {
            frontStartColor = Color.parseColor("#ffff0000");
        }

        if (frontEndColor == 0) {
            frontEndColor = Color.parseColor("#ff0000ff");
        }

        backPaint.setAntiAlias(true);
        frontPaint.setAntiAlias(true);
        backPaint.setStrokeWidth(backStrokeWidth);
        frontPaint.setStrokeWidth(frontStrokeWidth);

        backPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStyle(Paint.Style.STROKE);
        frontPaint.setStrokeCap(Paint.Cap.SQUARE);
    }

    private void initShader() {
        // A SweepGradient starts at 3 o'clock. Rotating its matrix by startAngle about the centre
        // makes the start colour line up with the arc's start at the top.
        sweepShader = new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2,
                frontStartColor, frontEndColor);

        Matrix matrix = new Matrix();
        sweepShader.getLocalMatrix(matrix);
        matrix.setRotate(startAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        sweepShader.setLocalMatrix(matrix);

        frontPaint.setShader(sweepShader);

        // Adds a soft, low-alpha black shadow with an 8 px blur, offset 6 px downward.
        frontPaint.setShadowLayer(8, 0, 6, 0x0f000000);
    }

    /**
     * 通知监听者发生变化
     */
    private void notifyListener() {
        if (seekListener != null) {
            seekListener.onProgressChanged(this, progress);
        }
    }


    /**
     * 进度更新事件监听器
     */
    public interface OnSeekChangeListener {
        void onProgressChanged(RingGradientBar seekBar, int progress);
    }
}
