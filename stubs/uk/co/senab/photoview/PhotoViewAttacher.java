// Stand-in for PhotoView 1.x's attacher (not served by a registry): only the tap listener type.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
