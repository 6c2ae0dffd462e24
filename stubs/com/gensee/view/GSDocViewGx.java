// Stand-in for the Gensee SDK's GSDocViewGx (vendor SDK, not served by any registry): the view that
// draws the class's document pages. The stand-in is an empty frame that remembers its display mode.
package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GSDocViewGx extends FrameLayout {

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

    public boolean isFillView() {
        return fill;
    }
}
