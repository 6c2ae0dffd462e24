/*
 * Extends the single-pointer detector to follow one active pointer through multi-touch events.
 * Before each event it updates the active pointer id and turns it into an index with
 * findPointerIndex. Only then does it hand the event to the base class, whose coordinate reads go
 * through the overridden getActiveX/getActiveY. When the active pointer lifts while another stays
 * down, the other pointer takes over and the drag anchor moves to it, so the next move does not
 * produce a sudden jump.
 */
package com.nd.hy.android.reader.image.widget.photoview.gesture;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;

import com.nd.hy.android.reader.image.widget.photoview.MotionEventHelper;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class MultiPointerGestureDetector  extends BaseGestureDetector {

	private int activePointerIndex = 0;
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	
	public MultiPointerGestureDetector(Context context) {
		super(context);
	}

	@Override
	float getActiveX(MotionEvent ev) {
		// If the stored index does not fit this event the call throws, and the first pointer's
		// coordinate is used instead.
		try {
			return ev.getX(activePointerIndex);
		} catch (Exception ex) {
			return ev.getX();
		}
	}
	
	@Override
	float getActiveY(MotionEvent ev) {
		try {
			return ev.getY(activePointerIndex);
		} catch (Exception ex) {
			return ev.getY();
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            activePointerId = ev.getPointerId(0);
	            break;
	            
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	            activePointerId = MotionEvent.INVALID_POINTER_ID;
	            break;
	            
	        case MotionEvent.ACTION_POINTER_UP:
	            final int pointerIndex = MotionEventHelper.getPointerIndex(ev.getAction());
	            final int pointerId = ev.getPointerId(pointerIndex);
	            if (pointerId == activePointerId) {
	                // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
	                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	                activePointerId = ev.getPointerId(newPointerIndex);
	                lastX = ev.getX(newPointerIndex);
	                lastY = ev.getY(newPointerIndex);
	            }
	            break;
        }
        
        // This must run before the base class handles the event, since its coordinate reads use
        // this index; with no active pointer, pointer id 0 is looked up.
        activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);
        return super.onTouchEvent(ev);
	}

}
