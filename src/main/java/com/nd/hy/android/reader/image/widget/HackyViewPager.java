/*
 * ViewPager that turns pages when the user taps near its edges and swallows
 * IllegalArgumentException thrown while intercepting touches. After the first global layout it
 * sizes edge bands to a fifth of its measured width and height, then removes its listener.
 * onViewTap, reached when an ImagePageView makes its pager parent the photo tap listener, sends
 * taps in the left or top band to the previous page, taps in the right or bottom band to the next
 * page, and any other tap to the ReaderEventDispatcher for the app id. setAppId must therefore be
 * set before a centre tap arrives.
 */
package com.nd.hy.android.reader.image.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.nd.hy.android.reader.core.ReaderEventDispatcher;
import com.nd.hy.android.reader.image.widget.photoview.PhotoViewAttacher;

/**
 * 忽略 onInterceptTouchEvent 中 IllegalArgumentException 的 ViewPager，
 * 并根据点击位置翻页
 */
public class HackyViewPager extends ViewPager implements PhotoViewAttacher.OnViewTapListener
{
    /**
     * Both stay 0 until the first layout pass has run updateEdges.
     */
    private int edgeWidth;
    private int edgeHeight;
    /**
     * Gates all tap handling, so when false even centre taps are not forwarded to the dispatcher.
     */
    private boolean pageTurnEnabled = true;
    private String appId;
    public HackyViewPager(Context context)
    {
        super(context);
        initLayoutListener();
    }

    public HackyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initLayoutListener();
    }

    public void initLayoutListener() {
        //Hack -> 保证宽度和高度已经准备好了
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Hack ->因为此时宽度和高度已经准备好了，所以可以更新 边界区域 了
                updateEdges();
                // The older removal method is used before Jelly Bean because
                // removeOnGlobalLayoutListener does not exist there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /*
     * 点击左/上边界区域翻到上一页，右/下边界区域翻到下一页，
     * 其余位置交给 ReaderEventDispatcher 处理
     */
    @Override
    public void onViewTap(View view, float x, float y)
    {
        // x and y arrive as pixels in the photo view; PhotoGestureListener turns only photo taps
        // into fractions of the display rect.
        if (pageTurnEnabled)
        {
            // Horizontal bands are tested first, so a tap in the top-right corner goes forward.
            // With width 1080 the band is 216: x = 100 goes back, x = 900 (over 864) goes forward.
            // ViewPager clamps out-of-range items, so the first page stays put.
            if (x < edgeWidth)
            {
                setCurrentItem(getCurrentItem() - 1);
            } else if (x > getWidth() - edgeWidth)
            {
                setCurrentItem(getCurrentItem() + 1);
            }else if (y < edgeHeight)
            {
                setCurrentItem(getCurrentItem() - 1);
            } else if (y > getHeight() - edgeHeight)
            {
                setCurrentItem(getCurrentItem() + 1);
            }else {
                // Passes a null event, so the dispatcher gets no tap coordinates.
                ReaderEventDispatcher.get(this.appId).onGestureSingleTapUp(null);
            }
        }
    }

    /*
     * 更新 边界宽度和高度值，用于处理点击翻页
     */
    private void updateEdges() {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        edgeWidth = computeEdge(w);
        edgeHeight = computeEdge(h);
    }

    //计算 边界值：结果为总长度的1/5
    private int computeEdge(int value) {
        // For any non-negative value this always yields value / 5: 1080 gives 216, 50 gives 10,
        // and 0 gives 0.
        int edge = (value >= 100) ? value : 100;
        return (edge > (value / 5)) ? value / 5 : edge;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        try
        {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            // Returning false leaves the event with the children instead of letting the pager take
            // over the gesture.
            return false;
        }
    }

}
