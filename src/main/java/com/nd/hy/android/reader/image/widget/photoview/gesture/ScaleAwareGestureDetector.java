/*
 * Each touch event goes first to a ScaleGestureDetector and then to the inherited multi-pointer
 * drag handling. Pinch steps reach the listener as onScale with a factor and a focus point, and
 * isScaling reports whether a pinch is under way, so drag handling such as
 * PhotoViewAttacher.onDrag can step aside.
 */
package com.nd.hy.android.reader.image.widget.photoview.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch scaling (ScaleGestureDetector) to the multi-pointer drag detection.
 */
public class ScaleAwareGestureDetector extends MultiPointerGestureDetector {

    private final ScaleGestureDetector scaleDetector;

    public ScaleAwareGestureDetector(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // Returning false leaves the step unconsumed, so ScaleGestureDetector keeps
                // measuring from the last accepted span instead of passing a broken factor on.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The scale detector runs first, so isScaling already reflects this event when the drag
        // handling runs.
        scaleDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
