package com.nd.hy.android.hermes.assist.view.widget.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container whose side menu is either open or closed; the listener hears each state change and
 * the slide offset (0 when closed). The first child is the content, the next ones the menu: the
 * menu shows in the content's place while open. A drag in the slide direction (1 left, 2 right)
 * that the content under the finger can't scroll opens the menu.
 */
public class SlideMenu extends FrameLayout {

    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN_LEFT = 2;
    public static final int STATE_OPEN_RIGHT = 4;

    public interface OnSlideStateChangeListener {
        void onSlideStateChanged(int state);

        void onSlidePercent(float percent);
    }

    private OnSlideStateChangeListener listener;
    private int slideDirection = 1;
    private float secondaryShadowWidth;
    private int state = STATE_CLOSE;
    private float downX;

    public SlideMenu(Context context) {
        super(context);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlideStateChangeListener(OnSlideStateChangeListener listener) {
        this.listener = listener;
    }

    public void setSlideDirection(int slideDirection) {
        this.slideDirection = slideDirection;
    }

    public void setSecondaryShadowWidth(float width) {
        this.secondaryShadowWidth = width;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (getChildCount() > 1) {
            child.setVisibility(GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        float dx = ev.getX() - downX;
        boolean left = dx < 0;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isOpen() && slideDirection == (left ? 1 : 2)
                && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && !canScroll(this, left ? 1 : -1, ev.getX(), ev.getY())) {
            open(left, true);
            return true;
        }
        return false;
    }

    /** Whether the view at x, y (in view's coordinates), or a view in it there, scrolls that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollHorizontally(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + view.getScrollX() - child.getLeft();
                float cy = y + view.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cx < child.getWidth() && cy >= 0
                        && cy < child.getHeight() && canScroll(child, direction, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isOpen() {
        return state != STATE_CLOSE;
    }

    public void open(boolean isSlideLeft, boolean animate) {
        setState(isSlideLeft ? STATE_OPEN_LEFT : STATE_OPEN_RIGHT, isSlideLeft ? -1f : 1f);
    }

    public void close(boolean animate) {
        setState(STATE_CLOSE, 0f);
    }

    private void setState(int newState, float percent) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility((i == 0) == (newState == STATE_CLOSE) ? VISIBLE : GONE);
        }
        if (listener != null) {
            listener.onSlidePercent(percent);
            listener.onSlideStateChanged(newState);
        }
    }
}
