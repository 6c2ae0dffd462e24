/*
 * Draws one filled dot centred in the view, whose colour and diameter encode a status code.
 * setColor maps codes 0 to 3 to theme colours with an 8dp diameter and any other code to a default
 * theme colour with 4dp, then redraws. The constructors run it once with the styled
 * circle_color_type, or with 4 when there are no attributes.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;

public class CircleView extends View {
	private Paint paint;
	private int circleWidth;
	/**
	 * setColor uses this for dp conversion, so every constructor assigns it before initView runs.
	 */
	private Context context;

	public CircleView(Context context) {
		super(context);
		this.context = context;
		initView(context, null);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context, attrs);
	}
	
	public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context, attrs);
    }
	
	private void initView(Context context,AttributeSet attrs) {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
			// setColor below sets circleWidth again, so the final diameter follows the colour type
			// rather than this attribute.
			circleWidth = typedArray.getDimensionPixelSize(R.styleable.CircleView_circleWidth, CommonUtils.convertDpToPx(this.context,4));
			int colorType = typedArray.getInteger(R.styleable.CircleView_circle_color_type, 4);
			setColor(colorType);
		} else {
			circleWidth = CommonUtils.convertDpToPx(this.context,4);
			setColor(4);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// circleWidth is a diameter in pixels, so the radius is half of it; for example, 8dp at
		// density 2 is 16px, giving radius 8.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleWidth / 2,	paint);
	}

	public void setColor(int colorType) {
		switch (colorType) {
		// 未作答
		case 0:
			circleWidth = CommonUtils.convertDpToPx(context,8);
			paint.setColor(ThemeManager.getThemeColor( R.attr.un_defined_bg));
			break;
		// 未掌握
		case 1:
			circleWidth = CommonUtils.convertDpToPx(context,8);
			paint.setColor(ThemeManager.getThemeColor( R.attr.no_master));
			break;
		// 待加强
		case 2:
			circleWidth = CommonUtils.convertDpToPx(context,8);
			paint.setColor(ThemeManager.getThemeColor( R.attr.stay_intensify));
			break;
		// 已掌握
		case 3:
			circleWidth = CommonUtils.convertDpToPx(context,8);
			paint.setColor(ThemeManager.getThemeColor(  R.attr.has_master));
			break;
		// 默认
		default:
			circleWidth = CommonUtils.convertDpToPx(context,4);
			paint.setColor(ThemeManager.getThemeColor(  R.attr.default_circle_view));
			break;
		}
		invalidate();
	}
}
