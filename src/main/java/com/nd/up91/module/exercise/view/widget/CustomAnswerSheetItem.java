/*
 * Draws one square answer-sheet cell on top of its ImageView content. The cell shows a centered
 * text label, an optional bitmap in the bottom-right corner and an optional small flag bitmap near
 * the top-right corner. Callers set the label, color and bitmaps through setters, and onDraw reads
 * them on each draw. The default text color and the margins live in static fields filled by
 * initResources. onDraw calls initResources itself whenever the cell has no text color, so all
 * cells share one color default, one set of margins and one Paint.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.utils.DensityUtils;

/**
 * 答题卡的每一项
 * 
 */
public class CustomAnswerSheetItem extends ImageView {
	private static float suffixMargin;
	
	private static int defaultTextColor;
	/**
	 * Shared by every cell, so onDraw sets color and size before each use instead of relying on
	 * values left by another cell.
	 */
	private static final Paint paint = new Paint();
	static {
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}
	
	private Context context;
	private final float textSize;
	
	private String text;
	private int textColor;
	
	private Bitmap suffixBitmap;
	private Bitmap flagBitmap;
	
	private static float flagMargin;
	
	
	public CustomAnswerSheetItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		this.context = context;
		
		// The text size falls back to the exercise_card_index_txtsize dimension when the XML gives
		// no itemTextSize.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomAnswerSheetItem);
		textSize = ta.getDimension(R.styleable.CustomAnswerSheetItem_itemTextSize, getResources().getDimension(R.dimen.exercise_card_index_txtsize));
		
		int side = getResources().getDimensionPixelSize(R.dimen.exercise_card_item_width);
		// Fixes the cell to a square whose side is exercise_card_item_width pixels; AbsListView
		// params match a parent grid or list.
		setLayoutParams(new AbsListView.LayoutParams(side, side));
		
	}
	
	public static void initResources(Resources mResources) {
		defaultTextColor = mResources.getColor(R.color.exercise_card_item_txtcolor);
		DensityUtils densityUtils = DensityUtils.getInstance(mResources.getDisplayMetrics().densityDpi);
		suffixMargin = densityUtils.dp2px(0.5f);
	}

	/**
	 * A resource id of 0 or less clears the flag. Otherwise the drawable must be a BitmapDrawable,
	 * and the shared flag margin becomes 4 dp.
	 */
	public void setFlagBitmap(int resource) {
		if(resource > 0){
			flagBitmap = ((BitmapDrawable)getResources().getDrawable(resource)).getBitmap();
			DensityUtils densityUtils = DensityUtils.getInstance(context.getResources().getDisplayMetrics().densityDpi);
			flagMargin = densityUtils.dp2px(4f);
		} else {
			this.flagBitmap = null;
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// A zero color means none was set, so the shared defaults are loaded here; a color whose
		// int value is 0 is treated the same way.
		if(textColor == 0){
			initResources(getResources());
			textColor = defaultTextColor;
		}
		// 绘制文字
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		if(suffixBitmap != null) {
			canvas.drawBitmap(suffixBitmap, getWidth()-suffixBitmap.getWidth()-suffixMargin, getHeight()-suffixBitmap.getHeight()-suffixMargin, paint);
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// This shifts the baseline so the glyphs center vertically. For example, ascent -20 and
		// descent 5 give 7.5, so the baseline sits 7.5 px below the cell's center.
		float baseLineY =  -(fm.ascent + fm.descent) / 2;
		canvas.drawText(this.text, getWidth()/ 2f, getHeight() / 2f+baseLineY, paint);

		// 绘制状态小图标
		if(flagBitmap!=null){
			canvas.drawBitmap(flagBitmap, getWidth()-flagBitmap.getWidth()-flagMargin, suffixMargin, null);
		}
	}
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setSuffixResource(int suffixRes) {
		if(suffixBitmap != null){
			suffixBitmap.recycle();
		}
		if(suffixRes == 0){
			suffixBitmap = null;
		} else {
			suffixBitmap = BitmapFactory.decodeResource(getResources(), suffixRes);
		}
	}
}
