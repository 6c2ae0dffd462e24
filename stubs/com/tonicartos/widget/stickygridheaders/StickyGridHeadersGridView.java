// Stand-in for the StickyGridHeaders library (not served by a registry): a plain GridView; the
// section headers of a StickyGridHeadersBaseAdapter are not drawn.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StickyGridHeadersGridView extends GridView {
    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
