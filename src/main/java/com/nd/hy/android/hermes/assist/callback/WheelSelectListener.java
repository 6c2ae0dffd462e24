package com.nd.hy.android.hermes.assist.callback;

import com.nd.hy.android.hermes.assist.view.widget.WheelView;

/**
 * 翻滚轮选择监听
 */
public interface WheelSelectListener {

	/**
	 * Callback method to be invoked when current item changed
	 * 
	 * @param wheelView the wheel view
	 * @param index the current item index
	 */
	void onItemSelected(WheelView wheelView, int index);
}
