/*
 * Adapts android.widget.OverScroller to BaseScroller by forwarding each call to a single
 * OverScroller made in the constructor. Unlike the plain Scroller adapter, fling passes overX and
 * overY through, so content can travel past its bounds by up to those distances before it springs
 * back.
 */
package com.nd.hy.android.reader.image.widget.photoview.scroller;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OverScrollerWrapper extends BaseScroller {
	/**
	 * Protected so subclasses can drive the same OverScroller directly.
	 */
	protected final OverScroller scroller;
	
	private boolean scrollerStarted = false; 
	
	public OverScrollerWrapper(Context context) {
		scroller = new OverScroller(context);
	}
	
	@Override
	public boolean computeScrollOffset() {
		if(this.scrollerStarted) {
			scroller.computeScrollOffset();
			this.scrollerStarted = false;
		}
		
	    return scroller.computeScrollOffset();
	}
	
	@Override
	public void fling(int startX, int startY, int velocityX, int velocityY,
			int minX, int maxX, int minY, int maxY, int overX, int overY) {
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, overX, overY);
	}
	
	@Override
	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}
	
	@Override
	public boolean isFinished() {
		return scroller.isFinished();
	}
	
	@Override
	public int getCurrX() {
		return scroller.getCurrX();
	}

	@Override
	public int getCurrY() {
		return scroller.getCurrY();
	}
}
