/*
 * Shows a loading overlay with two states. While waiting, the progress bar is visible and clicks
 * are off. On failure, the bar is hidden, a message is shown and the whole view is clickable. A
 * click in the failure state shows the progress bar again, calls the retry listener and counts the
 * attempt. Every constructor runs init, so each instance starts in the waiting state.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;

public class LoadingView extends RelativeLayout implements View.OnClickListener {

	private Context context;

	
	private View rootView;
	private ProgressBar progressBar;
	private TextView titleView;
	
	/**
	 * Called on each click; it is replaced only by setRetryListener or by a non-null listener
	 * given to showFailure.
	 */
	OnClickListener retryListener;

	private int retryTimes = 0;
	
	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		init(context);
	}

	public LoadingView(Context context) {
		super(context);
	
		init(context);
	}

	/**
	 * 设置重新请求的回调方法
	 * @param listener 点击事件listener
	 */
	public void setRetryListener(OnClickListener listener) {
		this.retryListener = listener;
	}

	/**
	 * 默认开始等待显示
	 */
	public void showWait() {
		setWait(null);
	}

	
	/**
	 * 开启进度条显示
	 * @param msg 提示文本
	 */
	public void setWait(String msg) {
		setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		if(msg == null){
			msg = this.context.getString(R.string.wait_for_loading);
		}
		titleView.setText(msg);
		// Turning clickable off stops taps while waiting. init depends on this running after
		// setOnClickListener, because setting a click listener makes the view clickable.
		rootView.setClickable(false);
	}

	/**
	 * 请求失败设置
	 * @param listener 点击事件listener
	 */
	public void setFail(OnClickListener listener) {
		showFailure(null, listener);
	}
	
	/**
	 * 显示文本信息
	 * @param msg 文本内容
	 */
	public void setText(String msg){
		// Goes through showFailure, so besides showing msg it hides the progress bar, makes the
		// view tappable and keeps the current retry listener.
		showFailure(msg, null);
	}
	
	/**
	 * 设置请求失败的显示内容及事件
	 * @param msg 提示信息
	 * @param listener 保存或设置重试请求的Listener回调事件 
	 */
	public void showFailure(String msg, OnClickListener listener) {
		progressBar.setVisibility(View.GONE);
		if(msg == null){
			msg = this.context.getString(R.string.request_fail_retry);
		}
		titleView.setText(msg);
		rootView.setClickable(true);
		if (listener != null) {
			this.retryListener = listener;
		}
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	private void init(Context context) {
		this.context = context;
		
		rootView = LayoutInflater.from(context)
								 .inflate(R.layout.include_loadingview, this);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
		titleView = (TextView) rootView.findViewById(R.id.tv_loading_title);
		
		rootView.setOnClickListener(this);
		
		showWait();
	}

	@Override
	public void onClick(View v) {
		// Without a retry listener the click does nothing. The message text is not changed here;
		// only the progress bar comes back.
		if (retryListener != null) {
			setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			retryListener.onClick(v);
			// The count goes up after the listener returns, so getRetryTimes read inside the
			// listener still shows the earlier count.
			retryTimes += 1;
		}
	}
	
	

}
