/*
 * Stacks option views vertically and, in single mode, keeps at most one OptionItemView checked.
 * During onLayout it registers itself as each OptionItemView's checked-change listener. It also
 * gives any child with a negative id its child index, so children join single-choice handling only
 * after a layout pass. Every child needs MarginLayoutParams, which addOptionItemView and
 * generateLayoutParams supply, because measuring and layout cast to that type.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * 选项容器
 * 
 */

public class OptionItemGroup extends ViewGroup implements CompoundButton.OnCheckedChangeListener {

	private Boolean singleMode = true;

	public OptionItemGroup(Context context) {
		super(context);
	}

	public OptionItemGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptionItemGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(this.singleMode){
			int count = this.getChildCount();
			for(int i=0;i<count;i++){
				View child = this.getChildAt(i);
				if(child instanceof OptionItemView){
					OptionItemView optionItemView = (OptionItemView) child;
					// The button's tag must be an Integer equal to its child index; a missing tag
					// fails on unboxing. Unchecking does nothing here, so single mode still allows
					// no option to be checked.
					if(isChecked && i != (Integer)(buttonView.getTag())){
						// In single mode, checking one option unchecks all the others.
						optionItemView.setChecked(false);
					}
				}
			}
		}
	}

	public void setSingleMode(boolean singleMode){
		this.singleMode = singleMode;
		
		// Only the children present now get the new mode; views added later keep their own.
		int count = this.getChildCount();
		for(int i=0;i<count;i++){
			View child = this.getChildAt(i);
			if(child instanceof OptionItemView){
				OptionItemView optionItemView = (OptionItemView) child;
				optionItemView.setSingleMode(this.singleMode);
			}
		}
	}
	
	public void addOptionItemView(OptionItemView optionItemView) {
		// Zero margins; the MarginLayoutParams type is needed for the casts in onMeasure and
		// onLayout.
		this.addView(optionItemView, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public LayoutParams generateLayoutParams(
			AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int count = this.getChildCount();
		
		int width = 0;
		int height = 0;
		for(int i=0;i<count;i++){
			View child = this.getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
			
			// Heights and widths both add up over all children plus margins; widths 100 and 80
			// with no margins give 180. An EXACTLY spec overrides either sum.
			height = height + childHeight + params.topMargin + params.bottomMargin;
			width = width + childWidth + params.leftMargin + params.rightMargin;
		}
		
		setMeasuredDimension((widthMode == MeasureSpec.EXACTLY) ? sizeWidth : width, 
				(heightMode == MeasureSpec.EXACTLY) ? sizeHeight : height);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
		int parentTop = 0;
		for(int i=0;i<count;i++){
			View child = this.getChildAt(i);
			if(child instanceof OptionItemView){
				OptionItemView optionItemView = (OptionItemView) child;
				// A negative id means unassigned. An existing id is kept, so ids stay stable
				// across relayouts.
				if(optionItemView.getOptionItemViewId() < 0){
					optionItemView.setOptionItemViewId(i);
				}
				optionItemView.setOnCheckedChangeListener(this);
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
			int left = params.leftMargin;
			// Both margins of a child go above it, but parentTop grows by the child height only.
			// With heights 40 and 50, and top 4 and bottom 2 on each, the first child sits at 6
			// and the second at 40 + 6 = 46.
			int top = parentTop + params.topMargin + params.bottomMargin;
			child.layout(left, top, left+childWidth, top+childHeight);
			
			parentTop = parentTop + childHeight;
		}
	}

}
