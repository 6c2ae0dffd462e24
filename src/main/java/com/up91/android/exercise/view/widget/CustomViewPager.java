/*
 * ViewPager whose paging can be switched off, and which records the x position of the last down,
 * move and up events it sees. With scanScroll false it never intercepts or handles touches, so
 * swipes don't change pages while children still receive events. With canClick false, each up
 * event posts MOCK_EXAM_NO_START on EventBus2 and is intercepted.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nd.hy.android.commons.bus.EventBus2;

/**
 * 可禁止滑动的ViewPager
 */
public class CustomViewPager extends ViewPager {
	private float downX;
	private float moveX;
	private float upX;
	private boolean scanScroll = true;
	/**
	 * 是否可以点击（模拟考试）
	 */
	private boolean canClick=true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * up时的x坐标
	 * 
	 * @return x坐标
	 */
	public float getUpX() {
		return upX;
	}

	/**
	 * move时的x坐标
	 * 
	 * @return x坐标
	 */
	public float getMoveX() {
		return moveX;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The coordinates are only recorded while events pass through interception. Once the pager
		// takes over a gesture, later events go to onTouchEvent instead.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			upX = event.getX();
			if (!canClick) {
				EventBus2.post("MOCK_EXAM_NO_START");
				return true;
			}
			break;
		default:
			break;
		}
		if (scanScroll && super.onInterceptTouchEvent(event)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (scanScroll && super.onTouchEvent(event)) {
			return true;
		}
		return false;
	}

	public float getDownX() {
		return downX;
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	public void setCanClick(boolean canClick) {
		this.canClick = canClick;
	}
	
	
}
