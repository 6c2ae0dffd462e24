/*
 * Draws a copy of the nearest pinned item above the list as a sticky header. On each draw the
 * adapter is checked for PinnedItemProvider, and the first visible position is walked back to the
 * closest item whose view type is pinned. A separate ViewHolder is created and bound for that
 * position and laid out off-list, then drawn at the top, pushed upward as the next pinned item
 * approaches. Touches on a settled header go to the header view. Per-type pinned results are
 * cached and cleared whenever the header state resets.
 */
package com.nd.hy.android.platform.course.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 带固定头RecyclerView
 */
public class PinnedHeaderRecyclerView extends RecyclerView {

    @Nullable
    private Object pinnedData;
    @Nullable
    private View pinnedView;

    private boolean headerTouched;
    private int pinnedOffset;

    /**
     * Holds the adapter only when it implements PinnedItemProvider; null turns the header off.
     */
    RecyclerView.Adapter adapter = null;
    private int pinnedPosition = -1;

    /**
     * Caches isPinned() per view type, so the provider's answer must depend only on the type.
     */
    Map<Integer, Boolean> pinnedStates = new HashMap<>();
    public PinnedHeaderRecyclerView(Context context) {
        super(context);
    }

    public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The probe point sits 1 px below the header's bottom at the horizontal centre. If a pinned
     * item is there, the header shifts up by the overlap. Example: header 100 high, next pinned
     * item top at 60, offset -40. Nothing is drawn while position 0 is the header and item 0 is
     * fully visible.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePinnedHeader();
        if (pinnedView != null) {
            int top = pinnedView.getTop() + pinnedView.getHeight();
            int x = canvas.getWidth() / 2;
            int y = top + 1;
            View view = findChildViewUnder(x, y);
            if (isPinnedChild(view)) {
                pinnedOffset = view.getTop() - pinnedView.getHeight();
            } else {
                pinnedOffset = 0;
            }
            if (pinnedPosition == 0) {
                RecyclerView.LayoutManager layoutManager = getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int itemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                    if (itemPosition == 0) return ;
                }
            }
            // This clip is applied before save(), so it remains after restore() and limits later
            // drawing on the canvas to below the header's bottom edge. The union inside the saved
            // state reopens the top so the header itself can draw.
            Rect clip = canvas.getClipBounds();
            clip.top = pinnedOffset + pinnedView.getHeight();
            canvas.clipRect(clip);
            canvas.save();
            clip.top = 0;
            canvas.clipRect(clip, Region.Op.UNION);
            canvas.translate(0, pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Position 0 fully visible as its own header means no sticky header is shown, so touches go to
     * the list normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        if (pinnedPosition == 0) {
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                int itemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                if (itemPosition == 0) {
                    return super.dispatchTouchEvent(ev);
                }
            }
        }

        // Only a fully settled header (offset 0) captures touches inside its height. Every event
        // in that area is consumed, but only DOWN and UP are forwarded to it.
        if (pinnedView != null && y >= 0 && y <= pinnedOffset + pinnedView.getHeight() && pinnedOffset == 0) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                ev.setLocation(x, y - pinnedOffset);
                pinnedView.dispatchTouchEvent(ev);
                invalidate();
                headerTouched = true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // UP reaches the header only if the gesture began on it, and pressed state is
                // cleared so it does not stay highlighted.
                if (headerTouched) {
                    ev.setLocation(x, y - pinnedOffset);
                    pinnedView.dispatchTouchEvent(ev);
                    pinnedView.setPressed(false);
                    invalidate();
                }
                headerTouched = false;
            }
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    private void updatePinnedHeader() {
        syncAdapter();
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int itemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

            // A fresh ViewHolder is built and bound only when the pinned position changes or the
            // provider returns a different data object by reference. Otherwise the cached view is
            // reused.
            int pinnedPosition = findPinnedPosition(itemPosition);
            if (pinnedPosition == -1) {
                resetPinned();
            } else if (pinnedPosition >= 0 &&
                    (this.pinnedPosition != pinnedPosition || this.pinnedData != ((PinnedItemProvider) this.adapter).getPinnedData(this.pinnedPosition))) {
                this.pinnedPosition = pinnedPosition;
                final int type = adapter.getItemViewType(pinnedPosition);
                final RecyclerView.ViewHolder viewHolder = adapter.createViewHolder(this, type);
                adapter.bindViewHolder(viewHolder, pinnedPosition);
                this.pinnedData = ((PinnedItemProvider) adapter).getPinnedData(this.pinnedPosition);
                this.pinnedView = viewHolder.itemView;
                ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pinnedView.setLayoutParams(lp);
                }
                // Mode and size come from lp.height. A fixed 120 px height has no mode bits, so it
                // reads as UNSPECIFIED and becomes EXACTLY 120.
                int heightMode = MeasureSpec.getMode(lp.height);
                int heightSize = MeasureSpec.getSize(lp.height);

                if (heightMode == MeasureSpec.UNSPECIFIED) {
                    heightMode = MeasureSpec.EXACTLY;
                }
                // the header may not be taller than the list's content area
                int maxHeight = this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
                if (heightSize > maxHeight) {
                    heightSize = maxHeight;
                }
                // Width is exactly the list width minus horizontal padding, and the view is laid
                // out at the origin because it is drawn by translating the canvas.
                int widthSpec = MeasureSpec.makeMeasureSpec(this.getWidth() - this.getPaddingLeft() - this.getPaddingRight(),
                        MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
                this.pinnedView.measure(widthSpec, heightSpec);
                this.pinnedView.layout(0, 0, this.pinnedView.getMeasuredWidth(), this.pinnedView.getMeasuredHeight());
            }
        }
    }

    /**
     * Returns -1 without an adapter, for a start beyond the item count, or for -1 as the start (an
     * empty list). Otherwise it scans backward, so with only item 0 pinned and first visible 5 it
     * returns 0.
     */
    private int findPinnedPosition(int firstPosition) {
        if (adapter == null || firstPosition > adapter.getItemCount()) {
            return -1;
        }

        int position = firstPosition;

        while (position >= 0) {
            final int type = adapter.getItemViewType(position);
            if (isPinnedType(type)) {
                return position;
            }

            position--;
        }
        return -1;
    }

    private boolean isPinnedType(int type) {
        if (!pinnedStates.containsKey(type)) {
            pinnedStates.put(type, ((PinnedItemProvider) adapter).isPinned(type));
        }

        return pinnedStates.get(type);
    }

    /**
     * Children without an adapter position count as not pinned.
     */
    private boolean isPinnedChild(View child) {
        int position = getChildAdapterPosition(child);
        if (position == -1) {
            return false;
        }
        return isPinnedType(adapter.getItemViewType(position));
    }

    /**
     * A new adapter drops the header and type cache; an adapter without the provider interface
     * disables pinning.
     */
    private void syncAdapter() {
        RecyclerView.Adapter adapter = getAdapter();
        if (this.adapter != adapter) {
            resetPinned();
            if (adapter instanceof PinnedItemProvider) {
                this.adapter = adapter;
            } else {
                this.adapter = null;
            }
        }
    }

    private void resetPinned() {
        pinnedData = null;
        pinnedView = null;
        pinnedPosition = -1;
        pinnedStates.clear();
    }


    /**
     * isPinned is asked once per view type and cached, and getPinnedData is compared by identity
     * to decide when the header must be rebound.
     */
    public interface PinnedItemProvider {
        boolean isPinned(int viewType);
        Object getPinnedData(int position);
    }
}
