/*
 * Draws a stroked rounded outline whose first progress percent, measured along the outline, is
 * painted with progressPaint and the rest with emptyPaint. The path starts at the leftmost point
 * and runs clockwise: top-left quarter arc, top edge, right half arc, bottom edge, then
 * bottom-left quarter arc. onDraw picks one of five branches by where the progress length ends,
 * and splits only that segment between the two paints. The size comes from dimension resources,
 * and the progress colour follows the warning flag as it is when setProgress runs.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;

public class RoundRectProgressBar extends View {

	private int width;
	private int height;
	private int radius;
	private int strokeWidth;
	private float padding;

	private Paint progressPaint = new Paint();
	private Paint emptyPaint = new Paint();
	private int progress;

	private int warnProgress = 92; // 进度警戒值
	// 是否处于警告状态
	private boolean warning;

	public RoundRectProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundRectProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Reads all geometry from dimension resources and makes both paints anti-aliased strokes of
	 * the same width. The progress colour set here is replaced by the next setProgress call.
	 */
	void init() {
		width = getResources().getDimensionPixelSize(R.dimen.rrpb_width);
		height = getResources().getDimensionPixelSize(R.dimen.rrpb_height);
		radius = getResources().getDimensionPixelSize(R.dimen.rrpb_radius);
		strokeWidth = getResources().getDimensionPixelSize(R.dimen.rrpb_paintStrokeWidth);
		padding = getResources().getDimensionPixelSize(R.dimen.rrpb_painPadding);
		// 设置进度的颜色
		progressPaint.setColor(ThemeManager.getThemeColor(R.attr.color_question_position));
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		// 设置空进度的颜色
		emptyPaint.setColor(ThemeManager.getThemeColor(R.attr.round_rect_progressbar_empty));
		emptyPaint.setStrokeWidth(strokeWidth);
		emptyPaint.setAntiAlias(true);
		emptyPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		// 圆角矩形的周长
		double length = (width + height) * 2 - radius * 8 + radius * 2 * Math.PI;
		// 1/4圆弧的长度
		double warpNeedLength = radius * Math.PI / 2.0;
		// length is the straight edges plus one full circle of radius, and warpNeedLength is one
		// quarter arc. For example, width 200, height 40 and radius 20 give a length of about
		// 445.7 and a quarter arc of 31.4, so progress 50 reaches 222.8.
		double progressLength = length * progress / 100.0;
		// r1 holds both left-end quarter arcs and r2 holds the right half arc. Both are inset by
		// padding, matching the edges drawn at y = padding and y = height - padding.
		RectF r1 = new RectF(padding, padding, radius * 2 - padding, radius * 2 - padding);
		RectF r2 = new RectF(width - radius * 2 + padding, padding, width - padding, height - padding);
		// 1/4圆弧长
		if (progressLength <= warpNeedLength) {
			// Progress ends in the first quarter arc, so its 90 degrees are split by the fraction
			// reached and every later segment is drawn empty.
			double progressRate = progressLength / warpNeedLength;
			canvas.drawArc(r1, -180, (float) progressRate * 90, false, progressPaint);
			canvas.drawArc(r1, -180 + (float) progressRate * 90, (float) (1 - progressRate) * 90, false, emptyPaint);
			// top
			canvas.drawLine(radius, padding, width - radius, padding, emptyPaint);

			// 2/4圆弧长
			canvas.drawArc(r2, -90, 180, false, emptyPaint);
			// bottom
			canvas.drawLine(width - radius, height - padding, radius, height - padding, emptyPaint);
			// 3/4圆弧长
			canvas.drawArc(r1, 90, 90f, false, emptyPaint);
		} // 2/4圆弧长
		else if (progressLength <= width - radius * 2 + warpNeedLength) {
			canvas.drawArc(r1, -180, 90, false, progressPaint);
			// Progress ends on the top edge, which starts at x = radius. The filled part covers
			// the length left after the first quarter arc.
			canvas.drawLine(radius, padding, (float) (radius + (progressLength - warpNeedLength)), padding,
			        progressPaint);
			// top
			canvas.drawLine((float) (radius + (progressLength - warpNeedLength)), padding, width - radius,
			        padding, emptyPaint);
			// 2/4圆弧长
			canvas.drawArc(r2, -90, 180, false, emptyPaint);

			// bottom
			canvas.drawLine(width - radius, height - padding, radius, height - padding, emptyPaint);
			// 3/4圆弧长
			canvas.drawArc(r1, 90, 90f, false, emptyPaint);
		} // 右上圆弧长的长度
		else if (progressLength <= (width - radius * 2) + warpNeedLength * 3) {
			// Progress ends in the right half arc, which is two quarter arcs long. In the example,
			// 222.8 minus 31.4 and minus 160 of top edge leaves 31.4, half of 62.8, so 90 of its
			// 180 degrees are filled.
			canvas.drawArc(r1, -180, 90, false, progressPaint);
			// top
			canvas.drawLine(radius, padding, width - radius, padding, progressPaint);
			// 2/4圆弧长
			canvas.drawArc(r2, -90, (float) ((progressLength - warpNeedLength - (width - radius * 2)) / (warpNeedLength * 2))
			        * 180, false, progressPaint);
			canvas.drawArc(r2, -90 + (float) ((progressLength - warpNeedLength - (width - radius * 2)) / (warpNeedLength * 2))
			        * 180, (float) (1 - (progressLength - warpNeedLength - (width - radius * 2)) / (warpNeedLength * 2)) * 180,
			        false, emptyPaint);
			// bottom
			canvas.drawLine(width - radius, height - padding, radius, height - padding, emptyPaint);
			// 3/4圆弧长
			canvas.drawArc(r1, 90, 90f, false, emptyPaint);
		} // 3/4圆弧长
		else if (progressLength <= width * 2 - radius * 4 + warpNeedLength * 3) {
			// Progress ends on the bottom edge, which is drawn right to left from width - radius,
			// so the filled end moves left by the length past the right arc.
			canvas.drawArc(r1, -180, 90, false, progressPaint);
			// top
			canvas.drawLine(radius, padding, width - radius, padding, progressPaint);
			// 右上圆弧长的长度
			canvas.drawArc(r2, -90, 180, false, progressPaint);
			// bottom
			canvas.drawLine(width - radius, height - padding, (float) (width - radius
			        - (progressLength - (width - radius * 2 + warpNeedLength * 3))), height - padding, progressPaint);
			canvas.drawLine((float) (width - radius
			        - (progressLength - (width - radius * 2 + warpNeedLength * 3))), height - padding, radius, height
			        - padding, emptyPaint);

			// 3/4圆弧长
			canvas.drawArc(r1, 90, 90f, false, emptyPaint);
		} else {
			canvas.drawArc(r1, -180, 90, false, progressPaint);
			// top
			canvas.drawLine(radius, padding, width - radius, padding, progressPaint);
			// 右上圆弧长的长度
			canvas.drawArc(r2, -90, 180, false, progressPaint);
			// bottom
			canvas.drawLine(width - radius, height - padding, radius, height - padding, progressPaint);
			// The last quarter arc starts at 90 degrees, the bottom, and is filled by the leftover
			// length as a share of one quarter arc.
			canvas.drawArc(r1, 90, (float) (((progressLength - (width * 2 - radius * 4 + warpNeedLength * 3)) * 90) / warpNeedLength),
			        false, progressPaint);
			canvas.drawArc(r1, 90 + (float) (((progressLength - (width * 2 - radius * 4 + warpNeedLength * 3)) * 90) / warpNeedLength),
			        (float) ((1 - (progressLength - (width * 2 - radius * 4 + warpNeedLength * 3)) / warpNeedLength) * 90),
			        false, emptyPaint);
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are not consulted; the measured size is always the resource
		// size.
		width = getResources().getDimensionPixelSize(R.dimen.rrpb_width);
		height = getResources().getDimensionPixelSize(R.dimen.rrpb_height);
		setMeasuredDimension(width, height);
	}

	public void setProgress(int progress) {
		// Keeps progress modulo 100, so 100 wraps to 0 and 150 to 50, while a negative value keeps
		// its sign. The colour follows the warning flag as it stands now, so setWarning must be
		// called first to take effect.
		this.progress = progress % 100;
		if (isWarning()) {
			progressPaint.setColor(ThemeManager.getThemeColor(R.attr.round_rect_progressbar_warning));
		} else {
			progressPaint.setColor(ThemeManager.getThemeColor(R.attr.round_rect_progressbar_normal));
		}
		invalidate();
	}

	public void setWarnProgress(int warnProgress) {
		this.warnProgress = warnProgress;
	}

	/**
	 * 获取进度条颜色
	 */
	public int getProgressColor() {
		return ThemeManager.getThemeColor(isWarning() ? R.attr.round_rect_progressbar_warning : R.attr.round_rect_progressbar_normal);
	}

	/**
	 * 有警告?
	 */
	private boolean isWarning() {
		return warning;
	}

	/**
	 * 设置警告
	 */
	public void setWarning(boolean warning) {
		// Only stores the flag; nothing is recoloured or redrawn until the next setProgress.
		this.warning = warning;
	}
}
