/*
 * Advances the pager through its adapter's pages on a timer. Each message to the handler moves one
 * page forward, wrapping from the last page back to the first, and queues the next message two
 * seconds later, so the cycle keeps repeating once it has started.
 */
package com.up91.android.exercise.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.up91.android.exercise.view.adapter.AdvertisementPagerAdapter;

/**
 * 广告图容器
 */
public class AdViewPager extends ViewPager {

    // 当前页索引
    private int currentPosition = 0;
    private Context context;
    private AdvertisementPagerAdapter adapter;

    public AdViewPager(Context context) {
        super(context);
        this.context = context;
    }



    public AdViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * Needs an adapter with at least one page, because the modulo divides by its count. For
     * example, with 3 pages the index runs 1, 2, 0, 1 and so on.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentPosition = (currentPosition + 1) % adapter.getCount();
            setCurrentItem(currentPosition);
            autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
        }

    };
}
