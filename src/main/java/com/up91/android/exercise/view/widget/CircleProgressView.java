/*
 * Draws a circular progress arc: a full-length background arc, a shorter arc over it whose sweep
 * is the progress percentage of the total angle, and an optional line of text. Colours, angles,
 * stroke width and texts come from the CircleProgress styled attributes, which are read once in
 * the constructor before the paints are built from them. The public setProgress starts a
 * ProgressAnimation whose frames call the private float setProgress, which clamps to 0–100,
 * rebuilds the gradient shader and redraws. The view and the running animation share the animating
 * flag, so a new target can cancel the old animation.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.up91.android.exercise.R;

/**
 * 圆形的ProgressBar
 */
public class CircleProgressView extends View {

    /*
     * 默认参数
     */
    private static final int DEFAULT_PROGRESS = 0; // 默认进度值
    private static final boolean DEFAULT_WITH_TEXT = true; // 默认显示进度值
    private static final boolean DEFAULT_IS_GRADIENT = false; // 默认显示渐变
    /**
     * 进度条颜色
     */
    private int progressColor;
    /**
     * 进度条背景颜色
     */

    private int backgroundColor;
    /**
     * 开始颜色
     */
    private int startColor;
    /**
     * 结束颜色
     */
    private int endColor;
    /**
     * 圆圈宽度
     */
    private float strokeWidth;
    /**
     * 开始的角度 正右边为0度，顺时针增大
     */
    private float startAngle;
    /**
     * 总共的角度
     */
    private float sweepAngle;
    /**
     * 当前的进度
     */
    private float progress;
    /**
     * 最初的进度
     */
    private int initialProgress = -1;
    /**
     * 进度条及进度条背景的Paint
     */
    private Paint progressPaint, backgroundPaint;
    /**
     * 制定了进度Arc的范围
     */
    RectF arcBounds = new RectF();
    private boolean withText = DEFAULT_WITH_TEXT;
    private Paint textPaint;
    private String upText;
    private String downText;
    private float upFontSize;
    private float downFontSize;
    private boolean isGradient = DEFAULT_IS_GRADIENT;
    private Bitmap backgroundBitmap;
    private boolean animating = false;

    public CircleProgressView(Context context) {
        this(context, null);
    }


    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes must be read first because initPaints copies their colours and stroke width
        // into the Paint objects.
        initAttrs(context, attrs);
        initPaints();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        progressColor = a.getColor(R.styleable.CircleProgress_forColor, Color.rgb(10, 20, 220));
        backgroundColor = a.getColor(R.styleable.CircleProgress_bacColor, Color.rgb(200, 200, 200));
        startColor = a.getColor(R.styleable.CircleProgress_startColor, context.getResources().getColor(R.color.gradient_green_start));
        endColor = a.getColor(R.styleable.CircleProgress_endColor, context.getResources().getColor(R.color.gradient_green_end));
        startAngle = a.getFloat(R.styleable.CircleProgress_startAngle, 160.0f);
        // Reads the startAngle set on the line above. The default sweep of 540 − 2·startAngle
        // keeps the open gap centred at the bottom (90°): with the default start of 160 the sweep
        // is 220°, ending at 20°, which leaves 140° open around 90°.
        sweepAngle = a.getFloat(R.styleable.CircleProgress_sweepAngle, (360.0f * 3) / 2 - (startAngle * 2));
        upFontSize = a.getDimension(R.styleable.CircleProgress_up_fontSize, 0);
        downFontSize = a.getDimension(R.styleable.CircleProgress_down_fontSize, 0);
        strokeWidth = a.getDimension(R.styleable.CircleProgress_stroke_width, getResources().getDimension(R.dimen.strokeWidth));
        // Read as an int and stored in the float progress without clamping.
        progress = a.getInt(R.styleable.CircleProgress_default_progress, DEFAULT_PROGRESS);
        upText = a.getString(R.styleable.CircleProgress_up_text);
        downText = a.getString(R.styleable.CircleProgress_down_text);
        withText = a.getBoolean(R.styleable.CircleProgress_with_text, DEFAULT_WITH_TEXT);
        isGradient = a.getBoolean(R.styleable.CircleProgress_is_gradient, DEFAULT_IS_GRADIENT);
        a.recycle();
    }

    private void initPaints() {
        progressPaint = new Paint();
        backgroundPaint = new Paint();
        textPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        // Round caps give both arcs semicircular ends, and both paints share one stroke width so
        // the progress arc lies exactly over the background.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(strokeWidth);

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setStrokeWidth(strokeWidth);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_circle_progress_view_bg);

    }

    public int getProgress() {
        // Rounds half up to a whole percent: for example 42.6 + 0.5 = 43.1, which truncates to 43.
        return (int) (progress + 0.5f);
    }

    public void setProgress(int progress) {
        // This int setter always animates; for an instant jump, call animateToProgress with
        // animate false.
        animateToProgress(progress, true);

    }

    /**
     * Called on every animation frame, and clamps to 0–100 so the drawn sweep never exceeds the
     * full arc.
     */
    private void setProgress(float progress) {
        if (progress >= 100.0f) {
            progress = 100.0f;
        } else if (progress <= 0.0f) {
            progress = 0.0f;
        }
        this.progress = progress;
        updateShader();
        invalidate();
    }


    public void animateToProgress(float progress, boolean animate) {
        if (animate) {
            // Stops the previous animation before the new one starts from the current value.
            if (animating) {
                clearAnimation();
            }
            if (progress >= 100.0f) {
                progress = 100.0f;
            } else if (progress <= 0.0f) {
                progress = 0.0f;
            }
            // The animation captures the current rounded progress as its start when it is
            // constructed.
            ProgressAnimation animation = new ProgressAnimation(progress);
            startAnimation(animation);
            animating = true;
        } else {
            // Without animation, negative targets are ignored rather than clamped to 0, while
            // values above 100 become 100.
            if (progress >= 0.0f) {
                if (progress >= 100.0f) {
                    progress = 100.0f;
                }
                this.progress = progress;
                updateShader();
                invalidate();
            }
        }
    }


    private void updateShader() {
        if (isGradient) {
            // offset is the fraction of a full turn that the progress arc covers. For example,
            // sweep 220 at 50% gives 110/360 ≈ 0.31, so the colour runs from startColor to
            // endColor along the arc and back to startColor around the rest of the circle.
            float offset = (sweepAngle * progress / 100.0f) / 360.0f;
            float[] positions = new float[]{0.0f, offset, 1.0f};
            SweepGradient sweepGradient = new SweepGradient(getWidth() / 2, getHeight() / 2, new int[]{startColor, endColor, startColor}, positions);
            Matrix gradientMatrix = new Matrix();
            // SweepGradient starts at 0° (the right side), so rotating it by startAngle about the
            // centre moves the gradient's start to the arc's start.
            gradientMatrix.setRotate(startAngle, getWidth() / 2, getHeight() / 2);
            sweepGradient.setLocalMatrix(gradientMatrix);
            progressPaint.setShader(sweepGradient);
        }
    }

    public void setWithText(boolean withText) {
        this.withText = withText;
    }

    float textWidth;
    float textHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        // The background arc is drawn before the progress arc so that the progress covers it. For
        // example, sweep 220 at 25% draws a 55° arc from startAngle.
        super.onDraw(canvas);
        // 绘制背景
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, backgroundPaint);
        // 绘制进度
        canvas.drawArc(arcBounds, startAngle, sweepAngle * progress / 100, false, progressPaint);
        // 绘制文字
        if (withText && upText != null) {
            // upText is drawn horizontally centered with its baseline fixed at 62dp from the top;
            // nothing is drawn while it is null.
            textPaint.setColor(getResources().getColor(R.color.white_38));
            textPaint.setTextSize(upFontSize);
            textWidth = textPaint.measureText(upText);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // ascent is negative, so descent minus ascent is the full line height, rounded up to
            // whole pixels.
            textHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            canvas.drawText(upText, (getWidth() - textWidth) / 2,  DisplayUtil.dip2px(getContext(), 62), textPaint);
        }
    }

    public void setDownTextStr(String downText) {
        this.downText = downText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass gives the measured width. When the height is only bounded, a second pass
        // sets the height exactly to that width so the view becomes square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        if (hMode == MeasureSpec.AT_MOST) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Skips zero sizes and repeated calls with an unchanged size, which keeps the last bounds.
        if (w > 0 && h > 0 && (w != oldW || h != oldH)) {
            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();
            // 以宽度作为边长，保持圆形
            arcBounds.set(paddingLeft, paddingTop, w - paddingRight, w - paddingBottom);
        }
    }


    public class ProgressAnimation extends Animation {
        /**
         * Set when the animation is created, from the rounded progress, so the animation starts at
         * the nearest whole percent.
         */
        float startValue = getProgress();
        float targetValue;

        public ProgressAnimation(float targetValue) {
            this.targetValue = targetValue;
            // Changes of less than one percent keep Animation's default duration instead of 800
            // ms.
            if (Math.abs(targetValue - startValue) >= 1.0f) {
                setDuration(800);
            }
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            super.applyTransformation(interpolatedTime, transformation);
            // Linear blend between start and target using the interpolated time; for example,
            // 20→80 at 0.5 gives 50.
            float progress = startValue + (targetValue - startValue) * interpolatedTime;
            setProgress(progress);
            // animating is cleared only on the exact final frame; cancel clears it when the
            // animation stops early.
            if (interpolatedTime == 1.0f) {
                animating = false;
            }
        }

        @Override
        public void start() {
            super.start();
            animating = true;
        }

        @Override
        public void cancel() {
            super.cancel();
            animating = false;
        }

        @Override
        public boolean willChangeBounds() {
            // The animation only changes progress, never the view's bounds.
            return false;
        }
    }


}
