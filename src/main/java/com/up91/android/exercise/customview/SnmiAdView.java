/*
 * An endless ad banner: setData loads each ad image with Glide into its own ImageView and installs
 * an adapter that reports Integer.MAX_VALUE pages when there is more than one view, so any page
 * maps to a view and an ad by modulo. A main-thread Handler moves the pager one page forward every
 * 2000 ms and schedules itself again, and attach and detach start and stop that chain. Each page
 * creation reports the ad's display URLs to the listener, and a click reports its click URLs and
 * then opens the ad link with ACTION_VIEW. setIsCanScroll decides whether horizontal drags reach
 * the pager.
 */
package com.up91.android.exercise.customview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.DisplayReport;
import com.up91.android.exercise.service.model.SnmiAd;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 轮播广告控件
 */

public class SnmiAdView extends LinearLayout {
    private Context context;
    private ViewPager viewPager;
    private int currentIndex = 0;
    private View rootView;
    private View dividerLine;

    /**
     * One view per shown ad, or four views when there are exactly two ads; pages index into it by
     * position modulo its size.
     */
    private List<ImageView> adViews;
    private List<SnmiAd> ads;

    private boolean canScroll = true;

    /**
     * reportDisplay runs each time a page is created, and reportClick runs before a linked ad is
     * opened.
     */
    public interface SnmiAdClickListener {
        void reportDisplay(List<DisplayReport> displayReports);

        void reportClick(List<String> clickUrls);
    }

    private SnmiAdClickListener adClickListener;

    public void setAdClickListener(SnmiAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }

    public SnmiAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Must come before initViews, which looks up the pager and divider inside the layout
        // inflated here.
        getView();
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_ad);
        dividerLine =findViewById(R.id.view_line);
    }

    public List<ImageView> getAdList() {
        return adViews;
    }

    /**
     * Must be called after the view has layout params, since adjustHeight writes into
     * getLayoutParams(). Ads with an empty image source get no page and are left out of ads.
     */
    public void setData(List<SnmiAd> snmiAds) {
        // Also applies the theme background colours to the root, divider and pager.
        adjustHeight();
        adViews = new ArrayList<>();
        ads = new ArrayList<>();
        // With null or empty input both lists stay empty, the adapter reports 0 pages, and no page
        // is created.
        if (snmiAds != null && snmiAds.size() > 0) {
            for (int i = 0; i < snmiAds.size(); i++) {
                ImageView imageView = (ImageView) LayoutInflater.from(getContext())
                        .inflate(R.layout.ad_item, null);
                if (!TextUtils.isEmpty(snmiAds.get(i).getSrc())) {
                    Glide.with(context)
                            .load(snmiAds.get(i).getSrc())
                            .placeholder(R.drawable.ic_default_common_ad)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .crossFade()
                            .bitmapTransform(new RoundedCornersTransformation(context, 4, 0, RoundedCornersTransformation.CornerType.ALL))
                            .into(imageView);
                    adViews.add(imageView);
                    ads.add(snmiAds.get(i));
                }
            }
            if (adViews.size() == 2) {
                // With two pages both neighbours of the endless pager would share one view, so each
                // ad gets a second view.
                adViews.add(createAdImage(ads.get(0).getSrc()));
                adViews.add(createAdImage(ads.get(1).getSrc()));
            }
        }
        // Setting the adapter again on every call makes the pager rebuild its pages from the new
        // lists.
        viewPager.setAdapter(pagerAdapter);
        // Starting far from 0 lets the user swipe backwards too. With three ads, 5000 % 3 = 2, so
        // the first page shown is the third ad. With a single ad the count is 1, and ViewPager
        // clamps the item to 0.
        viewPager.setCurrentItem(5000);
        // Old messages are removed first so that repeated setData calls leave only one scroll
        // chain running.
        if (autoScrollHandler != null) {
            autoScrollHandler.removeMessages(0);
            autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // A huge count makes the pager effectively endless; a single view (or none) is shown
            // as a plain, non-wrapping page.
            return adViews.size() > 1 ? Integer.MAX_VALUE : adViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position is never negative here, so the check below only guards the modulo.
            // realPosition indexes ads while changePosition indexes adViews, which holds each ad
            // twice when there are exactly two.
            final int realPosition = position % adViews.size() % ads.size();
            // Example with two ads (four views): position 5001 gives view 1 and ad 1, and position
            // 5002 gives view 2, the copy, with ad 0.
            int changePosition = position % adViews.size();
            if (changePosition < 0) {
                changePosition = adViews.size() + changePosition;
            }
            final ImageView iv = adViews.get(changePosition);
            // The listener is replaced on each creation so that it always holds the realPosition
            // of the page now using this view.
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ad without a link neither reports a click nor navigates.
                    if (TextUtils.isEmpty(ads.get(realPosition).getLink())) {
                        return;
                    }
                    if (adClickListener != null) {
                        adClickListener.reportClick(ads.get(realPosition).getClickreport());
                    }
                    Uri uri = Uri.parse(ads.get(realPosition).getLink());
                    // If no activity can handle the URI, the exception is caught and printed, so a
                    // bad link does not crash the banner.
                    try {
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Positions that differ by a multiple of adViews.size() reuse one view, so it has to
            // leave its previous container first; addView rejects a child that already has a
            // parent.
            ViewParent vp = iv.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(iv);
            }
            container.addView(iv);
            // Fires on every page creation, including neighbours the pager builds ahead of time,
            // so one ad is reported again each time the carousel comes back to it.
            if (adClickListener != null) {
                adClickListener.reportDisplay(ads.get(realPosition).getDisplayreport());
            }
            return iv;
        }

        // Views are left in the container here; they are detached only when a later
        // instantiateItem reuses them.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    };

    /**
     * Each handled message sends the next one, so there is a single repeating chain; it stops when
     * the adapter has no pages or when messages are removed.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pagerAdapter != null && pagerAdapter.getCount() != 0) {
                // With one view the count is 1, so this move is clamped and the page stays put
                // while the chain keeps running.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
            }
        }
    };

    private void adjustHeight() {
        rootView.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_bg));
        dividerLine.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_list_divider));
        viewPager.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_bg));
        // Example: a 1080px-wide screen at density 3 gives 1080 - 48 = 1032, and 1032 * 5 / 32 =
        // 161 (integer division), plus 48, for a 209px height.
        int[] dimentions = MixedUtils.getScreenDimention(getContext());
        int width = dimentions[0];
        width = width - DisplayUtil.dip2px(context, 16);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Gives the banner a 32:5 image area plus 16dp of extra height.
        layoutParams.height = width * 5 / 32 + DisplayUtil.dip2px(context,
                16);
        setLayoutParams(layoutParams);

    }

    public View getView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ad,
                this, true);
        return rootView;
    }

    /**
     * Holds -1 until the first ACTION_DOWN records where the gesture started.
     */
    private float downX = -1;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_MOVE:
                // 横向滑动时，不允许滚动则拦截事件
                if (Math.abs(downX - ev.getX()) > 10) {
                    // Returning true when scrolling is disabled takes the gesture away from the
                    // pager; returning false lets the pager handle the drag.
                    return !canScroll;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIsCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // adViews exists only after setData, so the timer resumes on re-attach only once data has
        // been set.
        if (adViews != null) {
            autoScrollHandler.removeMessages(0);
            autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending moves are dropped before detaching, so the pager is not advanced while it is off
        // screen.
        autoScrollHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * Uses the same Glide pipeline as setData but without the empty-source check; it is only
     * called with sources that already passed that check.
     */
    private ImageView createAdImage(String src) {
        ImageView imageView = (ImageView) LayoutInflater.from(getContext())
                .inflate(R.layout.ad_item, null);
        Glide.with(context)
                .load(src)
                .placeholder(R.drawable.ic_default_common_ad)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .bitmapTransform(new RoundedCornersTransformation(context, 4, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
        return imageView;
    }

}
