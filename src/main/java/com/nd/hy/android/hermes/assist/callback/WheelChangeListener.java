package com.nd.hy.android.hermes.assist.callback;

import com.nd.hy.android.hermes.assist.view.widget.WheelView;

/**
 * Wheel changing listener 滚轮变换监听
 */
public interface WheelChangeListener {

	/**
	 * 滚动开始
	 * 
	 * @param wheelView the wheel view
	 */
	public void onScrollStart(WheelView wheelView);

	/**
	 * 滚动结束
	 * 
	 * @param wheelView the wheel view
	 */
	public void onScrollEnd(WheelView wheelView);
}
