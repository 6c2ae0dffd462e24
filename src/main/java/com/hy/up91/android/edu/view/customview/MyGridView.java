/*
 * A grid of ability bars that shows a tooltip above the bar under the finger. Pressing a cell
 * shows the tooltip, dragging across cells moves it, and releasing on a cell other than the
 * pressed one hides it. The touch handler finds the cell under the finger and reads the name and
 * rate from that cell's GridItemView; showPopup then positions one shared CustomPopupWindow inside
 * a PopupWindow. While a finger is down, the grandparent is asked not to intercept touches.
 * onMeasure lets the grid take its full content height.
 */
package com.hy.up91.android.edu.view.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.up591.android.R;

public class MyGridView extends GridView implements View.OnClickListener
{
    private Context context;
    private PopupWindow popupWindow;
    private CustomPopupWindow popup;
    /**
     * Estimated number of items per row, used only to place the tooltip arrow.
     */
    private int columns;

    /**
     * Cell pressed at ACTION_DOWN; ACTION_UP compares against it to decide whether the tooltip
     * stays up.
     */
    private int downPosition;
    private int lastPosition;

    private int popupOffsetY;

    public MyGridView(Context context)
    {
        super(context);
        this.context = context;
        initPopup();
    }

    public MyGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initPopup();
    }

    private void initPopup()
    {
        popup = new CustomPopupWindow(context);
        popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popup.setOnClickListener(this);
        popupOffsetY = DisplayUtil.dip2px(context, 68.0F);// pop距离条形图多上部分距离
        // Example: a screen 1080 px wide with 24dp = 72 px gives (1080 − 72) / 72 = 14 columns,
        // which is capped to 12.
        columns = (MixedUtils.getScreenDimention(context)[0]-DisplayUtil.dip2px(context,24.0F)) / DisplayUtil.dip2px(context,24.0F);
        if (columns >=12){
            columns = 12;
        }

    }


    //重写View的触摸事件处理
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // pointToPosition returns -1 when no item lies under the point, for example in gaps
        // between cells or below the last item.
        int position = pointToPosition((int) event.getX(), (int) event.getY());

        if (position == -1)
        {
            dismissPopup();
            return false; // 获取不到位置则不再进行popwindow的弹出以及其他操作
        }
        // The adapter position is used as a child index. This matches while the grid lays out
        // every item from position 0, which the full-height onMeasure allows.
        final GridItemView giv = (GridItemView) getChildAt(position).findViewById(R.id.giv_item);

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downPosition = position;
                lastPosition = position;
                // 禁止外层父布局拦截触摸事件
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                showPopup(giv, position);
                break;

            case MotionEvent.ACTION_MOVE:
                int mPosition = pointToPosition((int) event.getX(), (int) event.getY());
                if (mPosition == -1)
                {
                    dismissPopup();
                }
                // Moving onto another cell first hides the tooltip, so the showPopup below places
                // it freshly for the new cell.
                if (lastPosition != mPosition)
                {
                    if (popupWindow.isShowing())
                    {
                        dismissPopup();
                    }
                }
                lastPosition = mPosition;
                GridItemView giv2 = (GridItemView) getChildAt(mPosition).findViewById(R.id.giv_item);
                showPopup(giv2, mPosition);

                break;
            case MotionEvent.ACTION_UP:
                // Releasing on the pressed cell leaves the tooltip showing; a click on it later
                // dismisses it through onClick.
                if (lastPosition != downPosition)
                {
                    dismissPopup();
                }
                getParent().getParent().requestDisallowInterceptTouchEvent(false);

                break;
            // A cancel or any other action hides the tooltip.
            default:
                dismissPopup();
                break;
        }
        return true;
    }

    // 隐藏popupwindow
    private void dismissPopup()
    {
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    // 弹出popupwindow
    private void showPopup(GridItemView view, int position)
    {
        int[] location = new int[2];// 获取位置的坐标点
        view.getLocationOnScreen(location);

        popup.setKnowledgeName(view.getKnowledgeName());
        popup.setAbilityPoint(view.getAbilityPoint());
        popup.measure(0, 0);
        int offsetY = popupOffsetY;// adjust y offset
        int offsetX = popup.getBottomArrowWidth() / 2;// adjust x offset

        //每行第一列的时候
        if ((position % columns) == 0)
        {
            popup.setArrowPadding(0);
        } else
        {
            // Example with 12 columns, a popup 300 px wide and position 6: 6/12 × 300 = 150, so
            // arrowOffset is 60. The arrow margin becomes 4dp + 60, and the window moves a further
            // 60 px left, which keeps the arrow near the bar.
            int widthPix = (int)(((position % columns)*1.0f/columns)*popup.getMeasuredWidth());
            int arrowOffset = widthPix*2/5;
            popup.setArrowPadding(DisplayUtil.dip2px(context, 4.0F) + arrowOffset);
            offsetX += arrowOffset;
        }
        // With NO_GRAVITY the coordinates are screen positions of the window's top-left corner, so
        // the tooltip sits popupOffsetY above the top of the bar's view.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - offsetX, location[1] - offsetY);
    }

    @Override
    public void onClick(View v)
    {
        dismissPopup();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A very large AT_MOST height lets the grid report the height of all its rows instead of
        // scrolling inside itself.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
