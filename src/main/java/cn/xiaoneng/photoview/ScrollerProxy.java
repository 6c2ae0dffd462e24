/*
 * Wraps the platform fling scroller behind one API: create returns an OverScroller-backed
 * implementation on API 9 and later and a Scroller-backed one before that. Callers start a fling,
 * then on each frame call computeScrollOffset and read getCurrX and getCurrY while it returns
 * true, or stop early with forceFinished. Every method forwards straight to the wrapped scroller.
 */
package cn.xiaoneng.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.OverScroller;
import android.widget.Scroller;

public abstract class ScrollerProxy {
	// Scroller before API 9, OverScroller from API 9 on
	public static ScrollerProxy create(Context context) {
		if (Build.VERSION.SDK_INT < 9) {
			return new ScrollerLegacy(context);
		}
		return new OverScrollerImpl(context);
	}

	/**
	 * Returns true while the animation is still running and updates the current position that
	 * getCurrX and getCurrY report.
	 */
	public abstract boolean computeScrollOffset();

	/**
	 * minX to maxX and minY to maxY bound where the fling may end; overX and overY let the
	 * OverScroller version run that far past the bounds.
	 */
	public abstract void fling(int startX, int startY, int velocityX,
			int velocityY, int minX, int maxX, int minY,
			int maxY, int overX, int overY);

	public abstract void forceFinished(boolean finished);

	public abstract int getCurrX();

	public abstract int getCurrY();

	@TargetApi(9)
	private static class OverScrollerImpl extends ScrollerProxy {
		/**
		 * One scroller per proxy, created in the constructor and kept for its lifetime.
		 */
		private OverScroller scroller;

		public OverScrollerImpl(Context context) {
			scroller = new OverScroller(context);
		}

		@Override
		public boolean computeScrollOffset() {
			return scroller.computeScrollOffset();
		}

		@Override
		public void fling(int startX, int startY, int velocityX,
				int velocityY, int minX, int maxX, int minY,
				int maxY, int overX, int overY) {
			scroller.fling(startX, startY, velocityX, velocityY,
					minX, maxX, minY, maxY, overX,
					overY);
		}

		@Override
		public void forceFinished(boolean finished) {
			scroller.forceFinished(finished);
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

	private static class ScrollerLegacy extends ScrollerProxy {
		private Scroller scroller;

		public ScrollerLegacy(Context context) {
			scroller = new Scroller(context);
		}

		@Override
		public boolean computeScrollOffset() {
			return scroller.computeScrollOffset();
		}

		// Scroller has no overscroll, so overX and overY are ignored
		@Override
		public void fling(int startX, int startY, int velocityX,
				int velocityY, int minX, int maxX, int minY,
				int maxY, int overX, int overY) {
			scroller.fling(startX, startY, velocityX, velocityY,
					minX, maxX, minY, maxY);
		}

		@Override
		public void forceFinished(boolean finished) {
			scroller.forceFinished(finished);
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
}
