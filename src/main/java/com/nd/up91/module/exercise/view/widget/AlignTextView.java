/*
 * A TextView subclass whose constructors and setText only pass their arguments to TextView, so it
 * behaves like a plain TextView apart from its type.
 */
package com.nd.up91.module.exercise.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlignTextView extends TextView {
	public AlignTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AlignTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
	
}
