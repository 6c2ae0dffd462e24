/*
 * Paints a pulsing ripple inside given bounds of a host view. While it runs, four circles in black
 * of decreasing alpha expand from the center in a 2-second cycle over a background tint that
 * changes with the phase. After stop, it keeps drawing for one second inside an alpha-0 layer
 * whose rectangle widens from the center, and then ends. The host must call setBounds and call
 * draw from its own onDraw; start, stop and setProgress only change state and request a redraw.
 * draw keeps requesting frames while the ripple runs and during the second after stop.
 */
package com.hy.up91.android.edu.view.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

final class RippleAnimator
{

	private final android.graphics.Paint paint = new android.graphics.Paint();
	private static final Interpolator interpolator = InterpolatorFactory.create();

	private int colorA;
	private int colorB;
	private int colorC;
	private int colorD;

	private final RectF rect = new RectF();
	/**
	 * Clock time of start; each cycle's phase is measured from it.
	 */
	private long startTime;
	private float progress;
	/**
	 * Clock time of stop. It stays non-zero during the one-second end phase and is reset to 0 when
	 * that phase ends.
	 */
	private long stopTime;
	private boolean running;
	private Rect bounds = new Rect();
	private View view;

	public RippleAnimator(View view)
	{
		this.view = view;
		colorA = 0xB3000000;
		colorB = 0x80000000;
		colorC = 0x4D000000;
		colorD = 0x1A000000;
	}

	/**
	 * This also clears startTime. The progress appears as a center circle of radius progress ×
	 * half the bounds width.
	 */
	void setProgress(float progress)
	{
		this.progress = progress;
		startTime = 0;
		ViewCompat.postInvalidateOnAnimation(view);
	}

	void start()
	{
		if (!running)
		{
			progress = 0;
			startTime = AnimationUtils.currentAnimationTimeMillis();
			running = true;
			view.postInvalidate();
		}
	}

	void stop()
	{
		if (running)
		{
			progress = 0;
			stopTime = AnimationUtils.currentAnimationTimeMillis();
			running = false;
			view.postInvalidate();
		}
	}

	void draw(Canvas canvas)
	{
		// x is half the width measured from 0, not from bounds.left; y is the vertical middle of
		// the bounds.
		int width = bounds.width();
		int height = bounds.height();
		int x = width / 2;
		int y = bounds.bottom - height / 2;
		int count = canvas.save();
		canvas.clipRect(bounds);
		if (running || stopTime > 0L)
		{
			long time = AnimationUtils.currentAnimationTimeMillis();
			// Example: 4500 ms after start gives drawTimes 2 and innerTime 500, so
			// inner_input_radio is 25. The background uses colorA, and the first three ripple
			// checks pass, with v of 1.0, 0.5 and 0.
			long innerTime = (time - startTime) % 2000;
			long drawTimes = (time - startTime) / 2000;
			// This phase runs from 0 to 100 over each 2000 ms cycle.
			float inner_input_radio = (innerTime / 20f);
			boolean end = false;
			if (!running)
			{
				// One second after stop, the end phase is over; clearing stopTime ends the effect.
				if (time - stopTime >= 1000)
				{
					stopTime = 0;
					return;
				}

				// v is the fraction of the second since stop, from 0 to 1, so the layer rectangle
				// widens from nothing to the full half width on both sides of x.
				float v = ((time - stopTime) % 1000 / 10f) / 100f;
				float f = interpolator.getInterpolation(v) * x;
				rect.set(x - f, 0, x + f, height);
				canvas.saveLayerAlpha(rect, 0, 0);
				end = true;
			}

			// Throughout the first cycle the background stays colorA.
			if (drawTimes == 0)
			{
				canvas.drawColor(colorA);
			} else
			{
				if (inner_input_radio >= 0 && inner_input_radio < 25)
				{
					canvas.drawColor(colorD);
				} else if (inner_input_radio >= 25 && inner_input_radio < 50)
				{
					canvas.drawColor(colorA);
				} else if (inner_input_radio >= 50 && inner_input_radio < 75)
				{
					canvas.drawColor(colorB);
				} else
				{
					canvas.drawColor(colorC);
				}
			}

			// Each ripple's input is its phase, shifted by a quarter cycle, times 2/100, so every
			// ripple grows over half a cycle. A new ripple starts every quarter cycle, and the
			// colorA ripple spans the end and start of the cycle.
			if (inner_input_radio >= 0 && inner_input_radio <= 25)
			{
				float tx = innerTime / 20f + 25f;
				float v = tx * 2f / 100.0f;
				drawRipple(canvas, x, y, colorA, v);
			}
			if (inner_input_radio >= 0 && inner_input_radio <= 50)
			{
				float tx = innerTime / 20f;
				float v = tx * 2f / 100.0f;
				drawRipple(canvas, x, y, colorB, v);
			}
			if (inner_input_radio >= 25 && inner_input_radio <= 75)
			{
				float tx = innerTime / 20f - 25f;
				float v = tx * 2f / 100.0f;
				drawRipple(canvas, x, y, colorC, v);
			}
			if (inner_input_radio >= 50 && inner_input_radio <= 100)
			{
				float tx = innerTime / 20f - 50f;
				float v = tx * 2f / 100.0f;
				drawRipple(canvas, x, y, colorD, v);
			}
			if (inner_input_radio >= 75 && inner_input_radio <= 100)
			{
				float tx = innerTime / 20f - 75f;
				float v = tx * 2f / 100.0f;
				drawRipple(canvas, x, y, colorA, v);
			}
			// When stop has happened and progress is positive, the layer is dropped and the center
			// circle is drawn under a fresh clip.
			if (progress > 0 && end)
			{
				canvas.restoreToCount(count);
				count = canvas.save();
				canvas.clipRect(bounds);
				drawCenter(canvas, x, y);
			}
			ViewCompat.postInvalidateOnAnimation(view);
		} else
		{
			// 未运行时按当前进度画中心圆
			if (progress > 0 && progress <= 1.0)
			{
				drawCenter(canvas, x, y);
			}
		}
		canvas.restoreToCount(count);
	}

	private void drawCenter(Canvas canvas, int x, int y)
	{
		paint.setColor(colorA);
		float radius = progress * x;
		canvas.drawCircle(x, y, radius, paint);
	}

	/**
	 * The circle has radius x and is scaled by the interpolated v around (x, y), so at scale 1 it
	 * reaches half the bounds width.
	 */
	private void drawRipple(Canvas canvas, float x, float y, int color, float v)
	{
		paint.setColor(color);

		canvas.save();
		canvas.translate(x, y);
		float scale = interpolator.getInterpolation(v);
		canvas.scale(scale, scale);
		canvas.drawCircle(0, 0, x, paint);
		canvas.restore();
	}

	/**
	 * With the initial empty bounds, the clip in draw hides all drawing, so this must be called
	 * before the first draw.
	 */
	void setBounds(int l, int t, int r, int b)
	{
		bounds.left = l;
		bounds.top = t;
		bounds.right = r;
		bounds.bottom = b;
	}
}
