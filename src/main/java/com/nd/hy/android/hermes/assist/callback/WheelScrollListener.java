package com.nd.hy.android.hermes.assist.callback;

import com.nd.hy.android.hermes.assist.view.widget.WheelView;

/**
 * 翻滚轮滚动监听
 */
public interface WheelScrollListener {

	/**
	 * 滚动
	 * 
	 * @param wheelView the wheel view
	 * @param oldWheelIndex the old value
	 * @param newWheelIndex the new value
	 */
	public void onScrolled(WheelView wheelView, int oldWheelIndex, int newWheelIndex);
}
