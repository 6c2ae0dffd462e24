/*
 * Makes an ImageView zoomable with three matrices. baseMatrix fits the drawable into the view,
 * suppMatrix holds the user's zoom and pan, and drawMatrix is their product, set on the view.
 * Touch events go to a tap detector, whose double taps go to PhotoGestureListener, and to a
 * drag/scale detector that calls back onDrag and onScale. Every change passes through applyMatrix,
 * which first clamps the pan with keepInBounds, then sets the matrix on the view and tells the
 * matrix listener. update() rebuilds baseMatrix and clears suppMatrix; it runs on a new drawable,
 * a new fit mode and a new view size.
 */
package com.nd.hy.android.reader.image.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nd.hy.android.reader.image.widget.photoview.gesture.GestureDetector;
import com.nd.hy.android.reader.image.widget.photoview.gesture.GestureDetectorFactory;
import com.nd.hy.android.reader.image.widget.photoview.gesture.OnGestureListener;

/**
 * Zoom and pan for an ImageView: the image is fitted to the view (to its width when fitWidth is
 * set, else centred inside), and pinch, drag and double tap change a user matrix on top of that.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener {

    public interface OnMatrixChangeListener {
        void onMatrixChanged(RectF rect);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private final ImageView imageView;
    /**
     * The fit of the drawable to the view. Only update() rebuilds it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan over the fit. Its X scale is what getScale reports, so 1 means "as
     * fitted".
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Reused on every call: getDisplayRect hands out this same instance, and the next call
     * overwrites it.
     */
    private final RectF displayRect = new RectF();
    private final GestureDetector dragScaleDetector;
    private final android.view.GestureDetector tapDetector;

    /**
     * The scales are relative to the fitted image, so a minimum of 1 keeps the image from
     * shrinking below its fit.
     */
    private float minScale = 1f;
    private float midScale = 1.75f;
    private float maxScale = 3f;
    private boolean fitWidth;
    private OnMatrixChangeListener matrixChangeListener;
    private OnViewTapListener viewTapListener;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // MATRIX is needed for the view to draw with setImageMatrix. Under any other scale type
        // the view would lay out the image itself and ignore these matrices.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        dragScaleDetector = GestureDetectorFactory.create(imageView.getContext(), this);
        // The plain SimpleOnGestureListener does nothing; only the double-tap listener set next
        // acts on taps.
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener());
        tapDetector.setOnDoubleTapListener(new PhotoGestureListener(this));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
        update();
    }

    public OnViewTapListener getOnViewTapListener() {
        return viewTapListener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public OnPhotoTapListener getOnPhotoTapListener() {
        return photoTapListener;
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    public void setOnMatrixChangeListener(OnMatrixChangeListener listener) {
        this.matrixChangeListener = listener;
    }

    public float getMinimumScale() {
        return minScale;
    }

    public float getMediumScale() {
        return midScale;
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maxScale = maximumScale;
        // Keeps the middle scale inside the range. For example, a new maximum of 1.5 moves it to
        // (1 + 1.5) / 2 = 1.25. The current scale is not clamped here.
        if (midScale > maxScale) {
            midScale = (minScale + maxScale) / 2;
        }
    }

    /** The user zoom over the fitted image. */
    public float getScale() {
        // Reading MSCALE_X alone is enough because suppMatrix only ever gets scales and
        // translations.
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale) {
        zoomTo(scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f, false);
    }

    public void zoomTo(float scale, float focusX, float focusY, boolean animate) {
        // The request is clamped first, then turned into a factor relative to the current scale.
        // For example, at scale 2 a request for 5 with a maximum of 3 becomes 3, and the factor is
        // 1.5 around the focus point.
        scale = Math.max(minScale, Math.min(maxScale, scale));
        float factor = scale / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Where the image is drawn now, in view coordinates; null without an image. */
    public RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        // The drawable's intrinsic bounds are mapped through the last applied drawMatrix.
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Fits the image again and drops the user zoom (after a new image or a new view size). */
    public void update() {
        // Both matrices are reset before anything else, so an old zoom never combines with a new
        // fit. If the guard below fails, the image is drawn untransformed.
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable d = imageView.getDrawable();
        int vw = imageView.getWidth();
        int vh = imageView.getHeight();
        // Before layout the view's size is 0 and no fit is computed. onLayoutChange calls update
        // again once the size is known.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Example: a 1080x1920 view and a 540x2000 drawable. With fitWidth the scale is 2, the
            // height becomes 4000, which is more than 1920, so top is 0. Without fitWidth the
            // scale is min(2, 0.96) = 0.96, giving left (1080 - 518.4) / 2 = 280.8 and top 0.
            float scale = fitWidth ? vw / dw : Math.min(vw / dw, vh / dh);
            // In fitWidth mode an image taller than the view starts at its top; otherwise the
            // image is centred vertically.
            float top = fitWidth && dh * scale > vh ? 0 : (vh - dh * scale) / 2;
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((vw - dw * scale) / 2, top);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        // keepInBounds changes suppMatrix, so it must run before drawMatrix is built from it.
        keepInBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
        RectF rect = getDisplayRect();
        if (matrixChangeListener != null && rect != null) {
            matrixChangeListener.onMatrixChanged(rect);
        }
    }

    /** Keeps the image from leaving gaps at the view's edges (centred where it is smaller). */
    private void keepInBounds() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return;
        }
        Matrix m = new Matrix(baseMatrix);
        m.postConcat(suppMatrix);
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        m.mapRect(r);
        int vw = imageView.getWidth();
        int vh = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        // An image narrower than the view is centred. A wider one has its edges pulled back to the
        // view's sides. For example, width 2000 in a 1080 view with left at 50 gives dx = -50.
        if (r.width() <= vw) {
            dx = (vw - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < vw) {
            dx = vw - r.right;
        }
        if (r.height() <= vh) {
            // In fitWidth mode a short image is pinned to the top, matching update(); otherwise it
            // is centred.
            dy = fitWidth ? -r.top : (vh - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < vh) {
            dy = vh - r.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) {
            return false;
        }
        // Both detectors see every event. Returning true takes the whole gesture, so they also
        // receive the later moves and ups.
        boolean handled = tapDetector.onTouchEvent(event);
        dragScaleDetector.onTouchEvent(event);
        if (v.getParent() != null) {
            // Let the pager page only when the image is not zoomed.
            v.getParent().requestDisallowInterceptTouchEvent(getScale() > minScale || dragScaleDetector.isScaling());
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // During a pinch the focus movement is handled by onScale, so drags are ignored.
        if (dragScaleDetector.isScaling()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // At a bound, only the move back into range is allowed. For example, at scale 3 (the
        // maximum) a factor of 1.1 is skipped, and 0.9 gives 2.7.
        if ((scale < maxScale || scaleFactor < 1f) && (scale > minScale || scaleFactor > 1f)) {
            float target = Math.max(minScale, Math.min(maxScale, scale * scaleFactor));
            float factor = target / scale;
            suppMatrix.postScale(factor, factor, focusX, focusY);
            applyMatrix();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        // Only a change of size refits the image; a plain move keeps the current zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }
}
