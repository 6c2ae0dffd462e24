// Stand-in for PhotoView 1.x (not served by a registry): a plain ImageView without pinch zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A tap on the view reaches the listener (at the view's centre). */
    public void setOnViewTapListener(final PhotoViewAttacher.OnViewTapListener listener) {
        setOnClickListener(listener == null ? null : v -> listener.onViewTap(v, v.getWidth() / 2f, v.getHeight() / 2f));
    }
}
