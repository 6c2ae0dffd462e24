/*
 * An ImageView whose drawing matrix belongs to a PhotoViewAttacher created in its constructor. The
 * view keeps no zoom state of its own: it forwards fit, scale and listener calls to the attacher,
 * and after every new drawable it has the attacher fit the image again.
 */
package com.nd.hy.android.reader.image.widget.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that can be zoomed and panned (through its PhotoViewAttacher).
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher is created after super(), and the ImageView constructor may already set a
        // drawable from the attributes. That is why setImageDrawable checks for null.
        attacher = new PhotoViewAttacher(this);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            // update() resets the user zoom, so each new image starts fitted at scale 1.
            attacher.update();
        }
    }

    public void setFitWidth(boolean fitWidth) {
        attacher.setFitWidth(fitWidth);
    }

    public void setMaximumScale(float maximumScale) {
        attacher.setMaximumScale(maximumScale);
    }

    public float getScale() {
        return attacher.getScale();
    }

    /**
     * Zooms around the view's centre and is clamped to the attacher's minimum and maximum scale.
     */
    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    public RectF getDisplayRect() {
        return attacher.getDisplayRect();
    }

    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        attacher.setOnViewTapListener(listener);
    }
}
