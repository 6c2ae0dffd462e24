package com.nd.hy.android.hermes.assist.view.widget.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Container whose side menu is either open or closed; the listener hears each state change and
 * the slide offset (0 when closed).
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
        if (listener != null) {
            listener.onSlidePercent(percent);
            listener.onSlideStateChanged(newState);
        }
    }
}
