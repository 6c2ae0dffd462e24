package com.up91.android.exercise.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.ad.CourseJumpInfo;
import com.nd.hy.android.hermes.assist.callback.OnCompleteListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.exercise.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A full-screen splash carousel: setData sizes the view to the screen height, doubles the ad list
 * when it holds more than one ad, loads each picture with Glide, and installs an adapter that
 * reports Integer.MAX_VALUE pages so positions wrap by modulo. A static Handler holds the
 * ViewPager only through a weak reference and moves it forward one page every 5000 ms. Clicking an
 * ad with a link notifies the completion listener and then either posts a course-jump event for
 * links with a numeric liveId parameter or posts the ad itself, logging analytics in both cases.
 * The constructor must inflate the layout before initViews creates the handler around the found
 * pager.
 */
public class SplashAdView extends LinearLayout {
    private Context context;
    private ViewPager viewPager;
    private int currentIndex = 0;
    private View rootView;
    private List<ImageView> adViews;
    private List<Advertisement.AdvertisementItem> ads;

    private OnCompleteListener iAdClickListener;

    /**
     * Only the first listener is kept; later calls are ignored. One must be set before a linked ad
     * is clicked, because onClick calls it directly.
     */
    public void setiAdClickListener(OnCompleteListener iAdClickListener) {
        if (this.iAdClickListener == null) {
            this.iAdClickListener = iAdClickListener;
        }
    }

    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getView();
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_ad);
        // Depends on the pager found on the line above, so it must stay after the lookup.
        splashHandler = new SplashAdHandler(viewPager);
    }

    /**
     * Static and holding only a weak reference, so pending delayed messages do not keep the
     * ViewPager alive.
     */
    private static class SplashAdHandler extends Handler {
        private final WeakReference<ViewPager> viewPagerRef;// 可回收的弱引用ViewPager

        public SplashAdHandler(ViewPager viewPager) {
            viewPagerRef = new WeakReference<>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewPager viewPager = viewPagerRef.get();// 获取弱引用的ViewPager
            if (viewPager != null) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                // Reschedules even when there is no adapter or it has no pages, so the chain runs
                // for as long as the ViewPager can be reached.
                sendEmptyMessageDelayed(0, 5000);
            }
        }
    }

    private View getView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_splash_ad,
                this, true);
        return rootView;
    }

    public List<ImageView> getAdList() {
        return adViews;
    }

    public void setData(List<Advertisement.AdvertisementItem> bannerAdvertisements) {
        adjustHeight();
        adViews = new ArrayList<>();
        ads = new ArrayList<>();
        // Doubling keeps neighbouring pages on separate views: 2 ads give 4 views and 3 ads give
        // 6. A single ad stays as one non-wrapping page.
        if (bannerAdvertisements != null) {
            ads.addAll(bannerAdvertisements);
            if (bannerAdvertisements.size() > 1) {
                ads.addAll(bannerAdvertisements);
            }
            for (int i = 0; i < ads.size(); i++) {
                ImageView imageView = (ImageView) LayoutInflater.from(getContext())
                        .inflate(R.layout.ad_splash_item, null);
                // Loads through the application context, so image requests are not tied to this
                // view's Context.
                Glide.with(AppContextHolder.getContext())
                        .load(ads.get(i).getPicUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .crossFade()
                        .into(imageView);
                adViews.add(imageView);
            }
        }
        viewPager.setAdapter(pagerAdapter);
        // Example: with 3 ads doubled to 6, 5000 % 6 = 2, so the third ad is shown first.
        viewPager.setCurrentItem(5000);
        if (splashHandler != null) {
            splashHandler.removeMessages(0);
            splashHandler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return adViews.size() > 1 ? Integer.MAX_VALUE : adViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // ads and adViews have the same length after doubling, so one index serves both.
            // Example: 5001 % 6 = 5 picks the copy of the third ad.
            final int realPosition = position % adViews.size();
            int changePosition = realPosition;
            if (changePosition < 0) {
                changePosition = adViews.size() + changePosition;
            }
            final ImageView iv = adViews.get(changePosition);

            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(ads.get(realPosition).getLinkUrl())) {
                        return;
                    }
                    // Runs before the liveId check, so the listener fires even for links that then
                    // open nothing.
                    iAdClickListener.onComplete();
                    String url = ads.get(realPosition).getLinkUrl();
                    // A plain substring test; the regex below then demands liveId followed by
                    // digits.
                    if (url.contains("liveId")) {
                        // The live id is read from the liveId parameter; a link without a numeric
                        // one opens no course.
                        Matcher matcher = Pattern.compile("liveId=(\\d+)").matcher(url);
                        if (!matcher.find()) {
                            return;
                        }
                        // A run of digits too long for a long makes parseLong throw.
                        long liveId = Long.parseLong(matcher.group(1));
                        EventBus2.postSticky("JUMP_COURSE_DETAIL", new CourseJumpInfo(liveId, ads.get(realPosition).getTitle(),
                                ads.get(realPosition).getPicUrl()));
                        HashMap<String, String> map = new HashMap<>();
                        map.put("position", "9");
                        map.put("type", "courseAd");
                        MobclickAgent.onEvent(context, "AD_CLICK", map);
                        MobclickAgent.onEvent(context, "COURSE_AD_CLICK");
                        CloudAtlas.endPage("COURSE_AD_CLICK");
                        CloudAtlas.trackEvent("AD_CLICK", map);
                    } else {
                        EventBus2.postSticky("FROM_SPLASH_AD", ads.get(realPosition));
                        HashMap<String, String> map = new HashMap<>();
                        map.put("position", "9");
                        map.put("type", "webAd");
                        MobclickAgent.onEvent(context, "AD_CLICK", map);
                        CloudAtlas.trackEvent("AD_CLICK", map);
                    }
                }
            });
            // One view is reused for every position congruent modulo the list size, so it has to
            // leave its previous container before it is added.
            ViewParent vp = iv.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(iv);
            }
            container.addView(iv);
            return iv;
        }

        // Views stay in the container; they are removed only when instantiateItem reuses them.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    };

    private SplashAdHandler splashHandler;

    /**
     * Sets the height to the full screen height and leaves the width as it is; this needs layout
     * params to exist already.
     */
    private void adjustHeight() {
        int[] dimentions = MixedUtils.getScreenDimention(getContext());
        int width = dimentions[0];
        int height = dimentions[1];
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }
}
