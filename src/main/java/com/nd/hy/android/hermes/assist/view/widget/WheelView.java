/*
 * Selection wheel that rebuilds a vertical row of adapter views around the current index after
 * every change, rather than scrolling them. Touches go to a gesture detector. Its scroll callback
 * turns the accumulated drag distance into whole-item steps, and its tap callback maps the tapped
 * row to an index. Both end in setCurrentItem, which clamps the index, rebuilds the rows and
 * notifies the scroll and select listeners. onTouchEvent closes a drag on up or cancel and tells
 * the change listeners.
 */
package com.nd.hy.android.hermes.assist.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nd.hy.android.hermes.assist.callback.WheelChangeListener;
import com.nd.hy.android.hermes.assist.callback.WheelScrollListener;
import com.nd.hy.android.hermes.assist.callback.WheelSelectListener;
import com.nd.hy.android.hermes.assist.view.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker wheel: shows visibleItems items with the current one in the middle, over the
 * foreground; a vertical drag moves by whole items, a tap on an item selects it. Scroll
 * listeners hear each change of the current item, change listeners the start and end of a drag.
 */
public class WheelView extends FrameLayout {
    /**
     * Holds only the rows of the current window, and rebuild replaces all of them.
     */
    private final LinearLayout itemsLayout;
    private final View foreground;
    private final GestureDetector gestures;
    private final List<WheelScrollListener> scrollListeners = new ArrayList<>();
    private final List<WheelChangeListener> changeListeners = new ArrayList<>();
    private final List<WheelSelectListener> selectListeners = new ArrayList<>();
    private WheelViewAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Drag distance in pixels that hasn't yet made a whole item; its sign is the drag direction.
     */
    private float dragRest;
    /**
     * True from the first scroll of a gesture until up or cancel, so onScrollStart and onScrollEnd
     * fire once each per drag.
     */
    private boolean dragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the foreground (a placeholder image) lies under the items, so their words show
        foreground = new View(context);
        addView(foreground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the rest of the
                // gesture reaches this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!dragging) {
                    dragging = true;
                    for (WheelChangeListener l : changeListeners) l.onScrollStart(WheelView.this);
                }
                // dy is positive when the finger moves up, which advances to later items.
                dragRest += dy;
                int itemHeight = itemHeight();
                if (itemHeight > 0 && Math.abs(dragRest) >= itemHeight) {
                    // Truncation keeps the remainder's sign. With 40 px items, 95 gives 2 steps
                    // and 15 left over, and -95 gives -2 steps and -15 left over.
                    int steps = (int) (dragRest / itemHeight);
                    dragRest -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int itemHeight = itemHeight();
                if (itemHeight > 0) {
                    // The row is counted from the top of the items layout and taken relative to
                    // the middle row. With 5 visible items, row 0 selects current - 2 and row 4
                    // selects current + 2, and setCurrentItem clamps the result.
                    int row = (int) ((e.getY() - itemsLayout.getTop()) / itemHeight);
                    setCurrentItem(currentItem + row - visibleItems / 2);
                }
                return true;
            }
        });
    }

    /**
     * Height of the first row, or 0 before layout or with no rows; both callers skip their
     * division when it is 0.
     */
    private int itemHeight() {
        return itemsLayout.getChildCount() == 0 ? 0 : itemsLayout.getChildAt(0).getHeight();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        // Keeps the index within the new adapter; with no items this gives 0.
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        rebuild();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public void setVisibleItems(int count) {
        // At least 1. The rows built number 2 * (count / 2) + 1, so an even count such as 4 yields
        // 5 rows.
        visibleItems = Math.max(1, count);
        rebuild();
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    public void setWheelForeground(int resource) {
        foreground.setBackgroundResource(resource);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Out-of-range indexes are clamped to the items there are. */
    public void setCurrentItem(int index) {
        int count = count();
        // With no items, or when clamping lands on the current item, the wheel stays as it is and
        // sends no events.
        if (count == 0) return;
        int item = Math.max(0, Math.min(index, count - 1));
        if (item == currentItem) return;
        int old = currentItem;
        currentItem = item;
        rebuild();
        // Listeners are walked over copies, so one may add or remove listeners in its callback.
        // Scroll listeners hear the change before select listeners.
        for (WheelScrollListener l : new ArrayList<>(scrollListeners)) l.onScrolled(this, old, item);
        for (WheelSelectListener l : new ArrayList<>(selectListeners)) l.onItemSelected(this, item);
    }

    public void addScrollListener(WheelScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeScrollListener(WheelScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void addChangingListener(WheelChangeListener listener) {
        changeListeners.add(listener);
    }

    public void addSelectListener(WheelSelectListener listener) {
        selectListeners.add(listener);
    }

    private void rebuild() {
        itemsLayout.removeAllViews();
        int half = visibleItems / 2;
        // One row per index from current - half to current + half; indexes outside the adapter get
        // an invisible filler.
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View item;
            if (i >= 0 && i < count()) {
                item = adapter.getItemView(i, null, itemsLayout);
                // Only the current row is fully opaque.
                item.setAlpha(i == currentItem ? 1f : 0.4f);
            } else {
                // a blank row as high as an item: the current item's view, not shown
                item = count() > 0 ? adapter.getItemView(currentItem, null, itemsLayout) : new View(getContext());
                item.setVisibility(INVISIBLE);
            }
            itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or with no adapter lets the touch go elsewhere.
        if (!isEnabled() || adapter == null) return false;
        boolean handled = gestures.onTouchEvent(event);
        // Up or cancel ends a started drag, and the leftover distance is dropped so the next drag
        // starts from zero.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && dragging) {
            dragging = false;
            dragRest = 0;
            for (WheelChangeListener l : changeListeners) l.onScrollEnd(this);
        }
        return handled || super.onTouchEvent(event);
    }
}
