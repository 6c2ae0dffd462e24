/*
 * setSpreadData stores three counts and a total, then redraws. onDraw fills the bar grey and lays
 * the three coloured segments from left to right, each width × count / total wide. The total is
 * the larger of the given total and the sum of the counts, so the segments never overrun the
 * width. A larger given total leaves the rest of the bar grey.
 */
package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spread of a knowledge point's wrong questions as one bar: the parts of the three wrong-question
 * types (1 full, 2 only, 3 part) side by side, each as wide as its share of the total.
 */
public class ErrowAreaView extends View {

    /**
     * Colour i goes with counts[i], in the order full, only, part.
     */
    private static final int[] COLORS = {Color.parseColor("#FFE57373"), Color.parseColor("#FFFFB74D"), Color.parseColor("#FF64B5F6")};
    private static final int EMPTY_COLOR = Color.parseColor("#FFE0E0E0");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] counts = new int[3];
    private int totalCount;

    public ErrowAreaView(Context context) {
        super(context);
    }

    public ErrowAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpreadData(int full, int only, int part, int totalCount) {
        counts[0] = full;
        counts[1] = only;
        counts[2] = part;
        this.totalCount = totalCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(EMPTY_COLOR);
        canvas.drawRect(0, 0, width, height, paint);
        // With counts 2, 1, 1 and a total of 8 on a 200 px bar, the segments are 50, 25 and 25 px
        // and the last 100 px stay grey. With a given total of 0, the sum 4 is used and the
        // segments become 100, 50 and 50 px.
        int total = Math.max(totalCount, counts[0] + counts[1] + counts[2]);
        // Nothing to divide, so the bar stays fully grey and there is no division by zero.
        if (total <= 0) {
            return;
        }
        float left = 0;
        for (int i = 0; i < counts.length; i++) {
            // Float edges carry over from one segment to the next, so rounding leaves no gaps
            // between them.
            float right = left + width * (float) counts[i] / total;
            paint.setColor(COLORS[i]);
            canvas.drawRect(left, 0, right, height, paint);
            left = right;
        }
    }
}
