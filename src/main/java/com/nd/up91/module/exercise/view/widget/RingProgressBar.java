/*
 * Draws a circular progress ring behind centered text children. A gray full circle is drawn first
 * and a colored arc over it, starting at the top. The arc length comes from drawPerCent rather
 * than the target perCent. Setting a percent posts a runnable that moves drawPerCent toward the
 * target every 30 ms, updates the text and invalidates until the two match. The text shows either
 * the animated percent, or a current/total layout of values with labels.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;

/**
 * 圆环形进度条
 * 
 */
public class RingProgressBar extends RelativeLayout {
	private int perCent; // 百分比
	private String percentLabel, percentTotalLabel; // 百分比提示
	private float valueTextSize = 37, labelTextSize = 11; // 数值与标签的字体大小
	private float strokeWidth, perTextSize; // 圆环宽度，字体大小
	private int fgColor, bgColor, perTextColor;
	private boolean showTxtAnim;
	private boolean showPercent = false;
	private boolean onlyShowCurrent = false;
	private TextView perText, topValue, topLabel, bottomValue, bottomLabel;
	private LinearLayout percentLayout, currentLayout;
	/**
	 * True while the animation runnable is scheduled; it keeps setPerCent from posting a second
	 * copy.
	 */
	private boolean playing;
	/**
	 * Percent currently drawn; it trails perCent during animation.
	 */
	private int drawPerCent;
	private Paint paint;

	/**
	 * 进度动画
	 */
	private final Runnable progressAnimator = new Runnable() {
		@Override
		public void run() {
			Log.i("DDDD", "mDrawPerCent=" + drawPerCent + ",mPerCent="
					+ perCent);
			// Each step covers an eighth of the remaining gap plus one, so the ring eases out:
			// going from 0 to 80 gives 11, then 20, 28, and so on, until the clamp lands it
			// exactly on 80.
			if (drawPerCent < perCent) {
				drawPerCent += ((perCent - drawPerCent) >> 3) + 1;
				if (drawPerCent > perCent)
					drawPerCent = perCent;
			} else if (drawPerCent > perCent) {
				drawPerCent -= ((drawPerCent - perCent) >> 3) + 1;
				if (drawPerCent < perCent)
					drawPerCent = perCent;
			}
			Log.i("DDDD", "isShowTxtAnim=" + showTxtAnim + ",mDrawPerCent="
					+ drawPerCent + ",mPerCent=" + perCent);
			// 该显示动画才显示
			setPerText(showTxtAnim ? drawPerCent : perCent);
			invalidate();
			if (drawPerCent != perCent) {
				// 间隔30毫秒
				postDelayed(this, 30);
			} else {
				playing = false;
				Log.i("DDDD", "isPlaying = false,,,==" + playing);
			}
		}

	};
	
	public RingProgressBar(Context context) {
		this(context, null, 0);
	}
	
	public RingProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * setTypedArray runs before initViews and already calls setPerCent, but post only queues the
	 * runnable, so perText exists by the time the runnable calls setPerText.
	 */
	public RingProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false); // 加了这条语句后运行onDraw方法
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingProgressBar);
		setTypedArray(typedArray);
		initViews(context);
	}
	
	protected void initViews(Context context) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		percentLayout = new LinearLayout(context);
		percentLayout.setLayoutParams(layoutParams);
		percentLayout.setOrientation(LinearLayout.VERTICAL);
		perText = new TextView(context); // 初始化百分比显示TextView
		perText.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/OpenSans-CondLight.ttf"));
		perText.setLayoutParams(getDefaultLayoutParams());
		// perTextSize is read as a raw dimension, so it is applied in pixels, while the other text
		// sizes use setTextSize's default scaled-pixel unit.
		perText.setTextSize(TypedValue.COMPLEX_UNIT_PX, perTextSize);
		perText.setTextColor(perTextColor);
		percentLayout.addView(perText);
		addView(percentLayout);
		
		currentLayout = new LinearLayout(context);
		currentLayout.setLayoutParams(layoutParams);
		currentLayout.setOrientation(LinearLayout.VERTICAL);
		topValue = new TextView(context);
		topValue.setTextSize(valueTextSize);
		topValue.setTextColor(getResources().getColor(android.R.color.white));
		topValue.setLayoutParams(getDefaultLayoutParams());
		currentLayout.addView(topValue);
		topLabel = new TextView(context);
		topLabel.setText(percentLabel);
		topLabel.setTextSize(labelTextSize);
		topLabel.setTextColor(getResources().getColor(android.R.color.white));
		topLabel.setLayoutParams(getDefaultLayoutParams());
		currentLayout.addView(topLabel);
		bottomValue = new TextView(context);
		bottomValue.setTextSize(valueTextSize);
		bottomValue.setTextColor(getResources().getColor(android.R.color.white));
		bottomValue.setLayoutParams(getDefaultLayoutParams());
		currentLayout.addView(bottomValue);
		bottomLabel = new TextView(context);
		bottomLabel.setText(percentTotalLabel);
		bottomLabel.setTextSize(labelTextSize);
		bottomLabel.setTextColor(getResources().getColor(android.R.color.white));
		bottomLabel.setLayoutParams(getDefaultLayoutParams());
		RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		bparams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
		// currentLayout holds topValue, topLabel and bottomValue; bottomLabel is added directly.
		currentLayout.setVisibility(showPercent ? View.GONE : View.VISIBLE);
		addView(currentLayout);
		addView(bottomLabel, bparams);
	}
	
	private void setTypedArray(TypedArray typedArray) {
		fgColor = typedArray.getColor(R.styleable.RingProgressBar_rpb_fgColor, 0xffffb819);
		bgColor = typedArray.getColor(R.styleable.RingProgressBar_rpb_bgColor, 0x4dd9d9d9);
		strokeWidth = typedArray.getDimension(R.styleable.RingProgressBar_rpb_strokeWidth, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getContext().getResources().getDisplayMetrics()));
		showPercent = typedArray.getBoolean(R.styleable.RingProgressBar_rpb_showPercent, true);
		perTextSize = typedArray.getDimension(R.styleable.RingProgressBar_rpb_perTextSize, 10); // 以像素为单位;
		perTextColor = typedArray.getColor(R.styleable.RingProgressBar_rpb_perTextColor, fgColor);
		percentLabel = typedArray.getString(R.styleable.RingProgressBar_rpb_percent_label);
		percentTotalLabel = typedArray.getString(R.styleable.RingProgressBar_rpb_percent_total_label);
		showTxtAnim = typedArray.getBoolean(R.styleable.RingProgressBar_rpb_showTxtAnim, true); // 是否显示字体动画
		setPerCent(typedArray.getInteger(R.styleable.RingProgressBar_rpb_per, 0));
		typedArray.recycle();
	}
	
	private LinearLayout.LayoutParams getDefaultLayoutParams() {
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparams.gravity = Gravity.CENTER;
		return lparams;
	}
	
	public void setShowPercent(boolean show) {
		showPercent = show;
		percentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		currentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * Hides the total value and its label, so only the current value remains.
	 */
	public void setOnlyShowCurrentProgress(boolean only) {
		onlyShowCurrent = only;
		bottomValue.setVisibility(onlyShowCurrent ? View.GONE : View.VISIBLE);
		bottomLabel.setVisibility(onlyShowCurrent ? View.GONE : View.VISIBLE);
	}
	
	private void setPerText(int per) { // 设置百分比字符串方法
		String str = String.valueOf(per)+"%";
		Spannable span = new Spannable.Factory().newSpannable(str);
		// The span stops one character short of the end, so the digits are drawn twice as large
		// and the "%" keeps the base size.
		span.setSpan(new RelativeSizeSpan(2.0f), 0, str.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		perText.setText(span);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint;
		// The Paint is created on the first draw and reused afterwards, so each frame skips the
		// allocation.
		if (this.paint == null) {
			this.paint = new Paint();
			paint = this.paint;
			paint.setAntiAlias(true); // 消除锯齿
			paint.setStyle(Paint.Style.STROKE); // 设置paint为空心
			paint.setFilterBitmap(true);
		} else
			paint = this.paint;
		drawRing(canvas, paint);
		// The ring is drawn before super.onDraw, so it sits under the view's own drawing.
		super.onDraw(canvas);
	}
	
	private void drawRing(Canvas canvas, Paint paint) {
		// Integer math truncates: 45 percent gives 45 * 360 / 100 = 162 degrees.
		int angle = drawPerCent * 360 / 100;
		int width = (int) strokeWidth;
		// The stroke is centered on the rectangle's edge, so insetting by the full stroke width
		// leaves a margin of half a stroke between the ring and the view bounds.
		RectF rectF = new RectF(width, width, getWidth() - width, getHeight() - width); // 设定扇形的大小
		paint.setStrokeWidth(width); // 设置圆环的宽度
		// /////画后面那一圈/////////////////
		paint.setColor(bgColor); // 设置后面那一圈的颜色
		int newoffset = width >> 1;
		// A start angle of -90 puts the arc's start at twelve o'clock, and it sweeps clockwise
		// from there.
		drawArc(rectF, -90, 360, newoffset, canvas, paint); // 画后面那一圈
		// ///画前面那一圈//////
		paint.setColor(fgColor); // 设置前面那一圈颜色
		drawArc(rectF, -90, angle, newoffset, canvas, paint); // 画前面那一圈
	}
	
	private void drawArc(RectF rectF, float startAngle, float sweepAngle, int newOffset, Canvas canvas, Paint paint) {
		canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);
	}

	public void setPerCent(int per) {
		this.perCent = per;
		// 启动动画
		Log.e("DDDD", "isPlaying=" + playing + ",per=" + per);
		// While an animation is running, only the target changes, and the runnable already queued
		// picks up the new perCent on its next step.
		if (!playing) {
			// A target of zero or less leaves playing false, although the runnable is still posted
			// once to draw and label that value.
			if (per > 0)
				playing = true;
			post(progressAnimator);
		}
	}
}
