/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on an OnGestureListener.
 * create picks an implementation by platform API level: a single-pointer detector below 5, a
 * variant that follows one active pointer among several below 8, and from 8 on a variant that also
 * feeds each event to a ScaleGestureDetector. Each subclass does its own bookkeeping first and
 * then calls the superclass onTouchEvent, so the base drag and fling logic runs in all three. The
 * listener is assigned by create after construction, so handlers need to come from create before
 * events arrive.
 */
package cn.xiaoneng.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class GestureHandler {
	/**
	 * Set by create right after construction; the nested detectors call it without a null check.
	 */
	OnGestureListener listener;

	public static GestureHandler create(Context context,
			OnGestureListener listener) {
		GestureHandler handler;
		if (Build.VERSION.SDK_INT < 5)
			handler = new BaseGestureDetector(context);
		else if (Build.VERSION.SDK_INT < 8)
			handler = new MultiPointerGestureImpl(context);
		else
			handler = new ScaleGestureImpl(context);
		handler.listener = listener;
		return handler;
	}

	public abstract boolean isScaling();

	public abstract boolean onTouchEvent(MotionEvent event);

	/**
	 * Single-pointer detector; lastX and lastY hold the last point that drag deltas are measured
	 * from, and the velocity tracker lives from a down until the next up or cancel.
	 */
	private static class BaseGestureDetector extends GestureHandler {
		final float minFlingVelocity;
		float lastX, lastY;
		private VelocityTracker velocityTracker;
		private boolean dragging;
		final float touchSlop;

		public BaseGestureDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration
					.get(context);
			this.minFlingVelocity = configuration
					.getScaledMinimumFlingVelocity();
			this.touchSlop = configuration.getScaledTouchSlop();
		}

		/**
		 * Coordinate hooks that the multi-pointer subclass overrides to read the active pointer
		 * instead of the first one.
		 */
		float getEventX(MotionEvent event) {
			return event.getX();
		}

		float getEventY(MotionEvent event) {
			return event.getY();
		}

		@Override
		public boolean isScaling() {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The action is not masked here, so 0, 1, 2 and 3 match MotionEvent down, up, move and
			// cancel, and pointer-down or pointer-up events fall to the default branch.
			switch (event.getAction()) {
			case 0:
				this.velocityTracker = VelocityTracker.obtain();
				this.velocityTracker.addMovement(event);
				this.lastX = getEventX(event);
				this.lastY = getEventY(event);
				this.dragging = false;
				break;
			case 1:
				// A fling is only reported when the gesture became a drag, so a plain tap that
				// ends with an up never flings.
				if ((dragging) && (this.velocityTracker != null)) {
					this.lastX = getEventX(event);
					this.lastY = getEventY(event);
					this.velocityTracker.addMovement(event);
					// 1000 makes the tracker report velocity in pixels per second, the unit of the
					// scaled minimum fling velocity.
					this.velocityTracker.computeCurrentVelocity(1000);
					float velocityX = this.velocityTracker.getXVelocity();
					float velocityY = this.velocityTracker.getYVelocity();
					// Either axis alone can pass the threshold: with minimum 50, vx -120 and vy 30
					// give max 120, so onFling gets (120, -30) because both velocities are
					// negated.
					if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= minFlingVelocity) {
						listener.onFling(this.lastX, this.lastY, -velocityX, -velocityY);
					}
				}
				// The tracker is released on every up, dragging or not, so the next down starts
				// with a fresh one.
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
			case 2: {
				float x = getEventX(event);
				float y = getEventY(event);
				float dx = x - this.lastX;
				float dy = y - this.lastY;
				// a drag starts once the pointer has moved past the touch slop
				if (!dragging) {
					// Until dragging starts lastX and lastY stay at the down point, so the slop is
					// measured from there: with slop 8, dx 5 and dy 6 give about 7.8 and no drag,
					// while the first drag delta covers the whole distance since the down.
					this.dragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
				}
				if (dragging) {
					listener.onDrag(dx, dy);
					this.lastX = x;
					this.lastY = y;
					// Moves before the slop is passed are not fed to the tracker, so fling
					// velocity only reflects the drag.
					if (this.velocityTracker != null) {
						this.velocityTracker.addMovement(event);
					}
				}
				break;
			}
			case 3:
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
			default:
				break;
			}
			// Every event is reported as consumed, whatever its action.
			return true;
		}
	}

	@TargetApi(5)
	private static class MultiPointerGestureImpl extends
			GestureHandler.BaseGestureDetector {
		/**
		 * -1 means no pointer is active; activePointerIndex is that pointer's index within the
		 * current event and is recomputed on every event.
		 */
		private int activePointerId = -1;
		private int activePointerIndex = 0;

		public MultiPointerGestureImpl(Context context) {
			super(context);
		}

		@Override
		float getEventX(MotionEvent event) {
			// When the index is invalid, for example -1 from findPointerIndex, the call throws and
			// the first pointer's coordinate is used instead.
			try {
				return event.getX(activePointerIndex);
			} catch (Exception e) {
				return event.getX();
			}
		}

		@Override
		float getEventY(MotionEvent event) {
			try {
				return event.getY(activePointerIndex);
			} catch (Exception e) {
				return event.getY();
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Masking with 0xFF strips the pointer index bits, so 6 here is MotionEvent
			// pointer-up.
			switch (event.getAction() & 0xFF) {
			case 0:
				this.activePointerId = event.getPointerId(0);
				break;
			case 1:
			case 3:
				this.activePointerId = -1;
				break;
			case 6: {
				// The pointer index sits in bits 8 to 15 of the action: 0x0106 gives index 1.
				int pointerIndex = (event.getAction() & 0xFF00) >> 8;
				// the active pointer went up: continue with the other one
				if (event.getPointerId(pointerIndex) == this.activePointerId) {
					// Only indices 0 and 1 are considered; resetting lastX and lastY to the new
					// pointer keeps the next drag delta from jumping across the gap between
					// fingers.
					int newIndex = pointerIndex == 0 ? 1 : 0;
					this.activePointerId = event.getPointerId(newIndex);
					this.lastX = event.getX(newIndex);
					this.lastY = event.getY(newIndex);
				}
				break;
			}
			default:
				break;
			}
			// When no pointer is active the lookup uses pointer id 0.
			this.activePointerIndex = event
					.findPointerIndex(this.activePointerId != -1 ? this.activePointerId
							: 0);
			return super.onTouchEvent(event);
		}
	}

    @TargetApi(8)
    private static class ScaleGestureImpl extends MultiPointerGestureImpl
    {
        private final ScaleGestureDetector scaleDetector;

        /**
         * onScale forwards the frame's scale factor and focus point; onScaleBegin returns true so
         * the detector carries on with the gesture.
         */
        private final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                listener.onScale2(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {
            }
        };

        public ScaleGestureImpl(Context context)
        {
            super(context);
            this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);
        }

        @Override
        public boolean isScaling()
        {
            return this.scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // The scale detector sees each event first and its result is ignored; the drag logic
            // still runs afterwards, so a pinch can also produce drag callbacks.
            this.scaleDetector.onTouchEvent(event);
            return super.onTouchEvent(event);
        }
    }

    /**
     * onFling receives the release point and the negated tracker velocity; onScale2 receives a
     * per-frame scale factor and focus point.
     */
    public static abstract interface OnGestureListener
    {
        public abstract void onDrag(float dx, float dy);

        public abstract void onFling(float startX, float startY, float velocityX, float velocityY);

        public abstract void onScale2(float scaleFactor, float focusX, float focusY);

    }
}
