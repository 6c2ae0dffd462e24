/*
 * Draws a circular progress ring behind centred text inside a RelativeLayout. The constructor
 * reads styled attributes, including the starting percent, and then builds two centred text
 * layouts. One shows a percentage with an explain label, the other shows value, label, current and
 * total texts, and showPercent chooses which is visible. setPerCent() posts a runnable that moves
 * currentPercent toward targetPercent, updates the percent text and invalidates, so onDraw()
 * paints a grey full ring and a coloured arc for the current value.
 */
package com.nd.hy.android.platform.course.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spannable;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.util.agent.DensityUtil;
import com.nd.hy.android.platform.course.R;

/**
 * 带动画的下载提示View
 */
public class DownloadProgressBar extends RelativeLayout {

    private int bgColor;
    private int fgColor;
    private float strokeWidth;
    private TextView per;
    private LinearLayout percentLayout;
    /**
     * The value the ring and text show now; the runnable steps it toward targetPercent.
     */
    private int currentPercent;
    private int targetPercent;
    /**
     * True while the progress runnable is posted, so repeated setPerCent() calls do not queue a
     * second copy.
     */
    private boolean animating;
    private Paint paint;

    private boolean showPercent = true;
    private float perTextSize;
    private float valueTextSize;
    private float labelTextSize;
    private String percentLabel;
    private String percentTotalLabel;
    private TextView labelText;
    private TextView valueText;
    private TextView totalLabelText;
    private LinearLayout nopercentLayout;

    /**
     * When false, the text jumps straight to the target while the ring still follows
     * currentPercent.
     */
    private boolean showTextAnim;

    private int perTextColor;

    private TextView explainText;
    private String explainLabel;
    private float explainLabelSize;
    /**
     * When true, the current-value and total-label texts in the no-percent layout are hidden.
     */
    private boolean onlyShowCurrentProgress = true;
    private TextView currentValueText;


    public DownloadProgressBar(Context context) {
        this(context, null, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; without this the ring would never be painted.
        setWillNotDraw(false);
        // Attributes are read before initViews() because the views use the sizes, colours and
        // labels stored here. The percent text that setTypedArray() triggers is written later by
        // the posted runnable, after initViews() has created it.
        setTypedArray(context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressBar));
        initViews(context);
    }

    protected void initViews(Context context) {
        // Both centred layouts share these params, so they overlap and only visibility decides
        // which shows.
        RelativeLayout.LayoutParams pctLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pctLp.addRule(CENTER_IN_PARENT);

        percentLayout = new LinearLayout(context);
        percentLayout.setLayoutParams(pctLp);
        percentLayout.setOrientation(LinearLayout.VERTICAL);
        per = new TextView(context);
        LinearLayout.LayoutParams layoutParams = getDefaultLayoutParams();
        // Plain pixels, not density-scaled.
        layoutParams.topMargin = 16;
        per.setLayoutParams(layoutParams);
        per.setTextSize(perTextSize);
        per.setTextColor(fgColor);
        per.setShadowLayer(8.f, 0.f, 6.f, 0x0f000000);
        percentLayout.addView(per);
        per.setText("-/-");

        explainText = new TextView(context);
        explainText.setText(explainLabel);
        explainText.setTextSize(explainLabelSize);
        explainText.setTextColor(getResources().getColor(android.R.color.white));
        explainText.setLayoutParams(getDefaultLayoutParams());
        percentLayout.addView(explainText);
        addView(percentLayout);



        nopercentLayout = new LinearLayout(context);
        nopercentLayout.setLayoutParams(pctLp);
        nopercentLayout.setOrientation(LinearLayout.VERTICAL);
        valueText = new TextView(context);
        valueText.setTextSize(valueTextSize);
        valueText.setTextColor(getResources().getColor(android.R.color.white));
        valueText.setLayoutParams(getDefaultLayoutParams());
        nopercentLayout.addView(valueText);
        labelText = new TextView(context);
        labelText.setText(percentLabel);

        labelText.setTextSize(labelTextSize);
        labelText.setTextColor(getResources().getColor(android.R.color.white));
        labelText.setLayoutParams(getDefaultLayoutParams());
        nopercentLayout.addView(labelText);

        currentValueText = new TextView(context);
        currentValueText.setTextSize(valueTextSize);
        currentValueText.setTextColor(getResources().getColor(android.R.color.white));
        currentValueText.setLayoutParams(getDefaultLayoutParams());
        nopercentLayout.addView(currentValueText);

        totalLabelText = new TextView(context);
        totalLabelText.setText(percentTotalLabel);
        totalLabelText.setTextSize(labelTextSize);
        totalLabelText.setTextColor(getResources().getColor(android.R.color.white));
        totalLabelText.setLayoutParams(getDefaultLayoutParams());
        nopercentLayout.addView(totalLabelText);

        addView(nopercentLayout);

        // Applies the flag values read from attributes or the field defaults.
        percentLayout.setVisibility(showPercent ? View.VISIBLE : View.GONE);
        nopercentLayout.setVisibility(showPercent ? View.GONE : View.VISIBLE);
        currentValueText.setVisibility(onlyShowCurrentProgress ? View.GONE : View.VISIBLE);
        totalLabelText.setVisibility(onlyShowCurrentProgress ? View.GONE : View.VISIBLE);
    }

    private void setTypedArray(TypedArray a) {
        // Dimensions come back in pixels; dividing by scaledDensity turns them into sp, which
        // setTextSize(float) expects. Example: the default 10 * sd divided by sd gives 10 sp.
        final float sd = getResources().getDisplayMetrics().scaledDensity;
        fgColor = a.getColor(R.styleable.DownloadProgressBar_pltdpb_fgColor, 0xff3598db);
        bgColor = a.getColor(R.styleable.DownloadProgressBar_pltdpb_bgColor, 0xffd9d9d9);
        strokeWidth = a.getDimension(R.styleable.DownloadProgressBar_pltdpb_strokeWidth, DensityUtil.dpToPx(getContext(), 6));
        showPercent = a.getBoolean(R.styleable.DownloadProgressBar_pltdpb_showPercent, true);
        perTextSize = a.getDimension(R.styleable.DownloadProgressBar_pltdpb_perTextSize, 10 * sd) / sd;
        valueTextSize = a.getDimension(R.styleable.DownloadProgressBar_pltdpb_nopercent_valueTextSize, 35 * sd) / sd;
        labelTextSize = a.getDimension(R.styleable.DownloadProgressBar_pltdpb_nopercent_labelTextSize, 11 * sd) / sd;
        perTextColor = a.getColor(R.styleable.DownloadProgressBar_pltdpb_perTextColor, fgColor);
        percentLabel = a.getString(R.styleable.DownloadProgressBar_pltdpb_percent_label);
        percentTotalLabel = a.getString(R.styleable.DownloadProgressBar_pltdpb_percent_total_label);
        showTextAnim = a.getBoolean(R.styleable.DownloadProgressBar_pltdpb_showTxtAnim, true);
        explainLabel = a.getString(R.styleable.DownloadProgressBar_pltdpb_percent_explain_label);
        explainLabelSize = a.getDimension(R.styleable.DownloadProgressBar_pltdpb_percent_explain_labelSize, 12 * sd) / sd;
        // Sets the start percent from XML; the resulting text update is deferred by post().
        setPerCent(a.getInteger(R.styleable.DownloadProgressBar_pltdpb_per, 0));
        a.recycle();
    }

    private LinearLayout.LayoutParams getDefaultLayoutParams() {
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER;
        return lp1;
    }

    /**
     * Changes only visibility; the percent text is not refreshed here, since setPerText() only
     * writes it while showPercent is true.
     */
    public void setShowPercent(boolean showPercent) {
        this.showPercent = showPercent;
        percentLayout.setVisibility(showPercent ? View.VISIBLE : View.GONE);
        nopercentLayout.setVisibility(showPercent ? View.GONE : View.VISIBLE);
    }

    public void setOnlyShowCurrentProgress(boolean onlyShowCurrentProgress){
        this.onlyShowCurrentProgress = onlyShowCurrentProgress;
        currentValueText.setVisibility(onlyShowCurrentProgress ? View.GONE : View.VISIBLE);
        totalLabelText.setVisibility(onlyShowCurrentProgress ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing in the no-percent mode. The span doubles the text size relative to perTextSize,
     * so 10 sp shows "45%" at 20 sp.
     */
    private void setPerText(int progress) {
        if (!showPercent) {
            return;
        }
        final String str = progress + "%";
        final Spannable.Factory factory = new Spannable.Factory();
        final Spannable pct = factory.newSpannable(str);
        pct.setSpan(new RelativeSizeSpan(2), 0, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        per.setText(pct);
    }

    public void setPerTextColor(int color) {
        per.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Created lazily on first draw and reused on every later draw.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setFilterBitmap(true);
        }
        // The ring is painted before super.onDraw() and the children, so the centred texts sit on
        // top.
        drawProgress(canvas, paint);
        super.onDraw(canvas);
    }

    private void drawProgress(Canvas canvas, Paint paint) {
        // Integer maths: 50% gives 180 degrees and 33% gives 118.
        int angle = currentPercent * 360 / 100;

        // The rect is inset by the stroke width on each side so the stroke stays inside the view
        // bounds.
        final int save = (int) strokeWidth;
        final RectF rect = new RectF(save, save, getWidth() - save, getHeight() - save);
        paint.setStrokeWidth(save);
        paint.setColor(bgColor);
        // -90 degrees is the top of the circle, so progress sweeps clockwise from 12 o'clock.
        final int start = -90;

        drawArc(rect, start, 360, save >> 1, canvas, paint);

        paint.setColor(fgColor);
        paint.setShadowLayer(8.f, 0.f, 6.f, 0x0f000000);

        drawArc(rect, start, angle, save >> 1, canvas, paint);
    }

    private void drawArc(RectF rect, float startAngle, float sweepAngle, final int save, Canvas canvas, Paint paint) {
        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
    }

    /**
     * Both fields are set to the new value, so when the posted runnable runs it finds them equal,
     * writes the text once, redraws and clears animating.
     */
    public void setPerCent(int perCent) {
        this.targetPercent = perCent;
        this.currentPercent = targetPercent;

        if (!animating) {
            animating = true;
            post(progressRunnable);
        }
    }

    /**
     * Each tick moves one eighth of the remaining gap plus one, clamped to the target, then
     * reposts after 30 ms until the values match. Example from 0 to 80: 11, 20, 28, 35.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentPercent < targetPercent) {
                currentPercent += (targetPercent - currentPercent >> 3) + 1;
                if (currentPercent > targetPercent) {
                    currentPercent = targetPercent;
                }
            } else if (currentPercent > targetPercent) {
                currentPercent -= (currentPercent - targetPercent >> 3) + 1;
                if (currentPercent < targetPercent) {
                    currentPercent = targetPercent;
                }
            }
            setPerText(showTextAnim ? currentPercent : targetPercent);
            invalidate();
            if (currentPercent != targetPercent) {
                postDelayed(this, 30);
            } else {
                animating = false;
            }
        }
    };

}
