// Stand-in for ZXingLite (com.king.zxing), a QR-code scanner library no registry serves: only
// what the app calls.
package com.king.zxing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The frame drawn over the camera preview; here a plain view. */
public class ViewfinderView extends View {
    public ViewfinderView(Context context) {
        super(context);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
