/*
 * A centered RelativeLayout button that gives press feedback and click callbacks from its own
 * touch handler, not the framework click path. Events reach onTouch only after setOnTouchListener
 * is called with the view itself. Any other listener passed there is kept as a delegate that takes
 * over onTouch entirely. On release the view calls the parent click listener first and then its
 * own, so a group reorder runs before the caller's handler. Most setters only store values;
 * orderNo is read by ElasticViewGroup for sorting.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ElasticView extends RelativeLayout implements View.OnTouchListener{

	public enum ImagePosition{
		LEFT, RIGHT, TOP, BOTTOM
	};
	
	private Context context;
	
	/**
	 * 图片与文字的位置关系
	 */
	private ImagePosition imagePosition = ImagePosition.LEFT;
	private boolean maxView = true;
	private int evWidth;
	private int evHeight;
	/**
	 * Sort key for ElasticViewGroup, which places higher numbers first.
	 */
	private int orderNo;
	/**
	 * Set by ElasticViewGroup in auto-order mode; it is called before onClickListener on each
	 * release.
	 */
	private View.OnClickListener parentOnClickListener;
	private View.OnClickListener onClickListener;
	private OnTouchListener onTouchListener;
	
	private String title;
	
	private TextView titleView;
	private int titleSize;
	private int imageSelector;
	private int titleColor;
	private int titlePressColor;
	
	private boolean imagePositionRight;
	private boolean imagePositionLeft;
	private boolean textViewSingleLine;
	
	private int imageWidth;
	private int imageHeight;
	private int imgPadding;
	private int titleBackgroundColor;
	private int titleBackgroundPressColor;

	public ElasticView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void setTextViewSingleLine(boolean textViewSingleLine) {
		this.textViewSingleLine = textViewSingleLine;
	}
	public boolean getIamgePositionRight() {
		return imagePositionRight;
	}
	public void setIamgePositionRight(boolean imagePositionRight) {
		this.imagePositionRight = imagePositionRight;
	}
	public boolean getIamgePositionLeft() {
		return imagePositionLeft;
	}
	public void setIamgePositionLeft(boolean imagePositionLeft) {
		this.imagePositionLeft = imagePositionLeft;
	}
	public int getIemgeWidth() {
		return imageWidth;
	}
	public void setIemgeWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}
	public int getIemgeHeigth() {
		return imageHeight;
	}
	public void setIemgeHeigth(int imageHeight) {
		this.imageHeight = imageHeight;
	}
	
	public void setMaxView(boolean maxView) {
		this.maxView = maxView;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public void setEvWidth(int evWidth) {
		this.evWidth = evWidth;
	}
	
	public void setEvHeigth(int evHeight) {
		this.evHeight = evHeight;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImageSelector(int imageSelector) {
		this.imageSelector = imageSelector;
	}
	
	public void setImgPadding(int padding){
		this.imgPadding = padding;
	}
	
	public void setTitleSize(int textSize){
		this.titleSize = textSize;
	}
	
	public void setTitleColor(int color){
		this.titleColor = color;
	}
	
	public void setTitlePressColor(int color){
		this.titlePressColor = color;
	}
	
	public void setTitleBackgroundPressColor(int color){
		this.titleBackgroundPressColor = color;
	}
	
	public void setTitleBackgroundColor(int color){
		this.titleBackgroundColor = color;
	}

	/**
	 * Stores the listener for onTouch to call on release instead of registering it with the
	 * framework. Null is ignored, so once a listener is set it cannot be cleared here.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		if(onClickListener != null){
			this.onClickListener = onClickListener;
		}
	}
	
	public void setParentOnClickListener(OnClickListener parentOnClickListener) {
		if(parentOnClickListener != null){
			this.parentOnClickListener = parentOnClickListener;
		}
	}
	
	/**
	 * Passing the view itself is the only way onTouch gets registered with the framework. Any
	 * other listener, null included, replaces the stored delegate.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		if(onTouchListener == this){
			super.setOnTouchListener(this);
		} else {
			this.onTouchListener = onTouchListener;
		}
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A delegate replaces all built-in handling: no press colors and no click callbacks run,
		// and its return value is passed on.
		if(onTouchListener != null){
			return onTouchListener.onTouch(v, event);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Press colors apply only when set to a nonzero value. DOWN switches to the pressed
			// colors, and UP restores titleColor and titleBackgroundColor.
			if(titlePressColor != 0 && titleView != null)
				titleView.setTextColor(titlePressColor);
			if(titleBackgroundPressColor != 0)
				this.setBackgroundColor(titleBackgroundPressColor);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if(titlePressColor != 0 && titleView != null)
				titleView.setTextColor(titleColor);
			if(titleBackgroundPressColor != 0)
				this.setBackgroundColor(titleBackgroundColor);
		}
		// Each release counts as a click, parent listener first.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if(parentOnClickListener != null){
				parentOnClickListener.onClick(this);
			}
			if(onClickListener != null){
				onClickListener.onClick(this);
			}
		}
		// Returning false lets the view's own onTouchEvent handle the event too. Whether later
		// events such as UP reach this method depends on that handler consuming DOWN.
		return false;
	}
	
	
	/**
	 * Called from the only constructor; centers the child content through RelativeLayout gravity.
	 */
	private void init(Context context, AttributeSet attrs){
		this.context = context;
		setGravity(Gravity.CENTER);
	}

	
}
