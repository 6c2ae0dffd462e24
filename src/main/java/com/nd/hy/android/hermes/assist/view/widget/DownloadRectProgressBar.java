package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A flat rectangular download progress bar (written to fit its caller, the lesson download row
 * DownLoadProgressView): progress 0-100 fills the bar from the left; in the warning state (a failed
 * download) the filled part is drawn in the warning colour.
 */
public class DownloadRectProgressBar extends View {

    private static final int TRACK_COLOR = 0xFFE0E0E0;
    private static final int PROGRESS_COLOR = 0xFF3DA8F5;
    private static final int WARNING_COLOR = Color.RED;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private boolean warning;

    public DownloadRectProgressBar(Context context) {
        super(context);
    }

    public DownloadRectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadRectProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
        invalidate();
    }

    public boolean isWarning() {
        return warning;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        paint.setColor(TRACK_COLOR);
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(warning ? WARNING_COLOR : PROGRESS_COLOR);
        canvas.drawRect(0, 0, width * progress / 100f, height, paint);
    }
}
