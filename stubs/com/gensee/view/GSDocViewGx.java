// Stand-in for the Gensee SDK's GSDocViewGx (vendor SDK, not served by any registry): the view that
// draws the class's document pages. The stand-in is an empty frame that remembers its display mode.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.IGSDocView;

public class GSDocViewGx extends FrameLayout implements IGSDocView {

    private boolean fill;

    public GSDocViewGx(Context context) {
        super(context);
    }

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSDocViewGx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showFillView() {
        fill = true;
    }

    public void showAdaptView() {
        fill = false;
    }

    @Override
    public int getShowMode() {
        return fill ? 1 : 0;
    }

    public boolean isFillView() {
        return fill;
    }

    private OnDocViewEventListener docViewEventListener;

    public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
        this.docViewEventListener = listener;
    }

    /** The document is drawn in a plain view here, so surface stacking has nothing to do. */
    public void setZOrderOnTop(boolean onTop) {
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }
}
