/*
 * A LinearLayout subclass that only forwards its XML constructor and adds no behavior of its own.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 填空题的选项控件
 */
public class CompletionOptionView extends LinearLayout {

	public CompletionOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
