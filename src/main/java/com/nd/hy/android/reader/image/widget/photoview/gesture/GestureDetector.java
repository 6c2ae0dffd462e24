/*
 * Contract for touch gesture detectors: feed events, query drag or scale state, set the listener.
 */
package com.nd.hy.android.reader.image.widget.photoview.gesture;

import android.view.MotionEvent;

public interface GestureDetector {

	boolean isScaling();
	
	boolean isDragging();
	
	boolean onTouchEvent(MotionEvent event);
	
	void setListener(OnGestureListener listener);
	
}
