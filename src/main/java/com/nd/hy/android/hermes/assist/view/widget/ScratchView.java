/*
 * Collects finger strokes as Path objects and draws them with a Paint supplied by the caller,
 * keeping drawn strokes and undone strokes in two lists for undo and redo. A down event starts a
 * stroke on the drawn list and empties the undone list. Move events extend the stroke with
 * quadratic segments, and an up event ends it with a line. The undo, redo and clear methods shift
 * strokes between the two lists, then notify the listener and request a redraw. The paint and the
 * listener are used without checks, so they are set before drawing or touch.
 */
package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ScratchView extends View {
    private Paint paint;

    private Stroke currentStroke;
    private float lastX, lastY;
    
    /**
     * Holds one stroke's geometry; only the path is kept, so every stroke is drawn with the view's
     * single shared paint.
     */
    public class Stroke {
        Path path;
        
        public Stroke() {
            path = new Path();
        }
    }
    
    private List<Stroke> strokes;
    private List<Stroke> undoneStrokes;
    
    private OnStrokesChangeListener listener;
    
    private boolean enabled = true;

    public ScratchView(Context context) {
        this(context, null);
    }
    
    public ScratchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        initLists();
    }

    private void initLists() {
        strokes = new ArrayList<>();
        undoneStrokes = new ArrayList<>();
    }
    
    /**
     * The view keeps these exact list objects, so later touches, undo, redo and clear modify the
     * caller's lists too.
     */
    public void setStrokes(List<Stroke> strokes, List<Stroke> undoneStrokes) {
        this.strokes = strokes;
        this.undoneStrokes = undoneStrokes;
        postInvalidate();
    }
    
    public void setPaint(Paint paint) {
        this.paint = paint;
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        for (Stroke s : strokes) {
            canvas.save();
            canvas.drawPath(s.path, paint);
            canvas.restore();
        }
    }
    
    private void startStroke(float x, float y) {
        currentStroke = new Stroke();
        strokes.add(currentStroke);
        // A new stroke discards the redo history, so redo can never reinsert an older stroke after
        // it.
        undoneStrokes.clear();
        listener.onStrokesChanged();
        
        currentStroke.path.moveTo(x, y);
        
        lastX = x;
        lastY = y;
    }
    
    private void moveStroke(float x, float y) {
        final float dx = Math.abs(x - lastX);
        final float dy = Math.abs(y - lastY);

        // Moves under 4 px on both axes are ignored and do not update the last point. Example:
        // last point (10,10), move to (12,13) is skipped; a move to (16,10) adds a curve with
        // control point (10,10) ending at (13,10).
        if (dx >= 4 || dy >= 4) {
            currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }
    }
    
    private void endStroke() {
        // Each curve ends only at a midpoint, so this line reaches the last accepted point; a tap
        // with no moves gives a zero-length line.
        currentStroke.path.lineTo(lastX, lastY);
        currentStroke = null;
    }
    
    public void setLinsenter(OnStrokesChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                moveStroke(x, y);
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                break;
        }
        
        postInvalidate();
        
        // Returning true keeps the later move and up events of the gesture coming to this view.
        return true;
    }

    /**
     * Undo and redo work as a stack: strokes [A,B] become [A] with undone [B], and redo gives back
     * [A,B].
     */
    public void undo() {
        if (strokes != null && strokes.size() > 0) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            listener.onStrokesChanged();
            postInvalidate();
        }
    }

    public void redo() {
        if (undoneStrokes.size() > 0) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            listener.onStrokesChanged();
            postInvalidate();
        }
    }
    
    /**
     * All strokes are appended in order, and redo takes from the end. Strokes [A,B] after clear
     * and two redos become [B,A]. The listener is notified even when nothing was drawn.
     */
    public void clear() {
        undoneStrokes.addAll(strokes);
        strokes.clear();
        listener.onStrokesChanged();
        postInvalidate();
    }
    
    public static interface OnStrokesChangeListener {
        public void onStrokesChanged();
    }
}
