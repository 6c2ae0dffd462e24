/*
 * Shows a swipeable, auto-advancing banner of advertisement images with page dots and a close
 * button, and routes each tap by what its link contains. setData or loadAds builds one ImageView
 * per item (doubling a two-item list), installs an adapter that maps an effectively endless page
 * range onto those views, and starts a handler that moves one page every ten seconds. Course links
 * go to a DownloadStarter or the event bus, exam and assistant links go to the AdEventListener,
 * and http links open a browser or AdvertisementActivity. The layout is inflated and bound by the
 * constructors before any data is loaded.
 */
package com.nd.hy.android.hermes.assist.ad;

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
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.R;
import com.nd.hy.android.hermes.assist.callback.DownloadStarter;
import com.nd.hy.android.hermes.assist.callback.OnCompleteListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AdView extends LinearLayout {
    private View rootView;
    private ViewPager viewPager;
    private View lineView;
    private RelativeLayout rootLayout;
    private List<ImageView> adList;
    private List<Advertisement.AdvertisementItem> adItems;
    private Context context;
    private ImageView closeButton;
    private int currentPage = 0;
    /**
     * When false, horizontal drags past 10 px are intercepted here so the pager cannot be swiped;
     * set through setIsCanScroll.
     */
    private boolean canScroll = true;
    /**
     * X of the last ACTION_DOWN, used by onInterceptTouchEvent to measure drag distance.
     */
    private float downX = -1;
    /**
     * Substrings looked up in a link to pick its branch; they are tested in the order course,
     * exam, assistant, so the first match wins.
     */
    private String liveIdKey = "liveId";
    private String simulateExamIdKey = "simulateExamId";
    private String assistantKey = "assistant";
    private List<View> dotViews = new ArrayList<>();
    private LinearLayout dotLayout;
    /**
     * Banner slot given to loadAds; it is reported in click analytics and in the CLOSE__AD event.
     */
    private int position;
    private OnCompleteListener adClickListener;
    private DownloadStarter jumpToCourseDetailsListener;
    private AdEventListener eventHandler;
    private AdConfig adConfig;

    /**
     * Radius handed to RoundedCornersTransformation; applyConfig sets it to 0 when rounded corners
     * are off, and it only affects images loaded afterwards.
     */
    int cornerRadius = 4;
    private int selectedDotAttr = R.attr.ic_ad_point_selected;
    /**
     * True only when the last loaded list had exactly two items and was doubled; onPageSelected
     * then maps pages back onto two dots.
     */
    private boolean loopEnabled = false;

    /**
     * Inflation comes before bindViews, whose findViewById calls search the inflated children, and
     * binding before initListeners, which attaches to the pager and close button.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getView();
        bindViews();
        initListeners();
    }

    public AdView(Context context) {
        super(context);
        this.context = context;
        getView();
        bindViews();
        initListeners();
    }

    /**
     * Keeps the first listener set; later calls are ignored while one is held. The listener is
     * passed to the DownloadStarter and is called after a web ad opens.
     */
    public void setiAdClickListener(OnCompleteListener adClickListener) {
        if (this.adClickListener == null) {
            this.adClickListener = adClickListener;
        }
    }

    public void setEventHandler(AdEventListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    public DownloadStarter getiJump2CourseDetailsListener() {
        return jumpToCourseDetailsListener;
    }

    public void setiJump2CourseDetailsListener(DownloadStarter jumpToCourseDetailsListener) {
        this.jumpToCourseDetailsListener = jumpToCourseDetailsListener;
    }

    /**
     * Advances the pager one page per message and reposts itself every ten seconds. The weak
     * reference lets the pager be collected while a message is pending; once it is gone, nothing
     * is reposted and the loop ends.
     */
    private static class AutoScrollHandler extends Handler {

        private final WeakReference<ViewPager> pagerRef;

        public AutoScrollHandler(ViewPager viewPager) {
            pagerRef = new WeakReference<>(viewPager);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewPager viewPager = pagerRef.get();
            if (viewPager != null) {
                PagerAdapter adapter = viewPager.getAdapter();
                // An empty adapter is skipped, but the next tick is still scheduled.
                if (adapter != null && adapter.getCount() > 0) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                sendEmptyMessageDelayed(0, 1000 * 10);
            }
        }
    }

    private AutoScrollHandler handler;

    private void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastSelectedIndex = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int index;
                if (loopEnabled) {
                    // 因为做了轮播. 因此, 如果有两条信息. 那么,将为其再加两条.加起来四条
                    index = position % (adList.size() - 2);
                } else {
                    index = position % adList.size();
                }
                if (index == 1) {
                    lastSelectedIndex = 0;
                }
                // A single ad creates no dots, so these checks leave the highlight untouched in
                // that case.
                if (lastSelectedIndex < dotViews.size() && index < dotViews.size()) {
                    // 设置小圆点-上一个圆点
                    dotViews.get(lastSelectedIndex).setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.ic_ad_point_normal));
                    // 设置小圆点-当前圆点
                    dotViews.get(index).setBackgroundResource(ThemeManager.getThemeResourceId(selectedDotAttr));
                    lastSelectedIndex = index;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Closing only hides this view; the CLOSE__AD event carries the slot set by loadAds.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdView.this.setVisibility(GONE);
                EventBus2.post("CLOSE__AD", position);
            }
        });
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_ad);
        // The handler holds this pager instance, so it is created only after the pager has been
        // found.
        handler = new AutoScrollHandler(viewPager);
        lineView = findViewById(R.id.view_line);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_ad_view_root);
        dotLayout = (LinearLayout) findViewById(R.id.ll_banner_dot);
    }

    public List<ImageView> getAdList() {
        return adList;
    }


    /**
     * A null config returns without changing the current display. applyConfig runs first because
     * cornerRadius must be set before loadAds loads images, and adjustHeight runs last so its
     * height replaces the default that applyLayout sets inside loadAds.
     */
    public void setData(AdConfig adConfig) {
        this.adConfig = adConfig;
        if (this.adConfig == null) {
            return;
        }
        applyConfig();
        loadAds(this.adConfig.items, this.adConfig.position);
        adjustHeight(this.adConfig.ratio, this.adConfig.height, this.adConfig.removePadding);
    }

    /**
     * These settings only switch features off: a config with roundCorners or showClose true leaves
     * an earlier zero radius or hidden button as it is. A zero selectedDotAttr keeps the current
     * attribute.
     */
    private void applyConfig() {
        if (!adConfig.roundCorners) {
            cornerRadius = 0;
        }
        if (!adConfig.showClose) {
            closeButton.setVisibility(GONE);
        }
        if (adConfig.selectedDotAttr != 0) {
            selectedDotAttr = adConfig.selectedDotAttr;
        }
    }

    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // With two or more views the count is Integer.MAX_VALUE, so swiping effectively never
            // reaches an end; zero or one view gives a fixed count and no wrap.
            if (adList.size() > 1) {
                return Integer.MAX_VALUE;
            } else {
                return adList.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override

        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Many positions share one ImageView: with three views, pages 2, 5 and 8 all use view
            // 2. adItems has the same length and order as adList, so index also picks the matching
            // item.
            final int index = position % adList.size();
            int viewIndex = index < 0 ? adList.size() + index : index;

            ImageView view = adList.get(viewIndex);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Taps on items without a link do nothing.
                    if (TextUtils.isEmpty(adItems.get(index).getLinkUrl())) {
                        return;
                    }

                    String linkUrl = adItems.get(index).getLinkUrl();
                    if (linkUrl.contains(liveIdKey)) {
                        // The id is read from the liveId parameter; a link without a numeric one is
                        // ignored.
                        Long parsedCourseId = parseIdParam(linkUrl, liveIdKey);
                        if (parsedCourseId == null) {
                            return;
                        }
                        long courseId = parsedCourseId;
                        // Analytics are sent only after a numeric id has been found.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("position", "" + AdView.this.position);
                        map.put("type", "courseAd");
                        MobclickAgent.onEvent(context, "AD_CLICK", map);
                        MobclickAgent.onEvent(context,"COURSE_AD_CLICK");
                        CloudAtlas.endPage("COURSE_AD_CLICK");
                        CloudAtlas.trackEvent("AD_CLICK", map);
                        // Without a DownloadStarter, navigation is requested over the event bus;
                        // with one, the click listener is passed along to it.
                        if (jumpToCourseDetailsListener == null) {
                            EventBus2.post("JUMP_COURSE_DETAIL", new CourseJumpInfo(courseId, adItems.get(index).getTitle(), adItems.get(index).getPicUrl()));
                        } else {
                            jumpToCourseDetailsListener.startDownload(courseId, adItems.get(index).getTitle(), adItems.get(index).getPicUrl(), adClickListener);
                        }


                    } else if (linkUrl.contains(simulateExamIdKey)) {
                        AdInfo adInfo = buildAdInfo(adItems.get(index), AdInfo.AdType.SIMULATE_EXAM);
                        // buildAdInfo returns null when no numeric id follows the first '=', and
                        // then no callback is made.
                        if (eventHandler != null && adInfo != null) {
                            eventHandler.onAdClick(adInfo);
                        }
                    } else if (linkUrl.contains(assistantKey)) {
                        AdInfo adInfo = buildAdInfo(adItems.get(index), AdInfo.AdType.ASSISTANT);
                        if (eventHandler != null && adInfo != null) {
                            eventHandler.onAdClick(adInfo);
                        }
                    } else {
                        if (StringUtils.isEmpty(linkUrl)) {
                            return;
                        }
                        // Only links containing http open anything; other unmatched links are
                        // ignored and send no analytics.
                        if (linkUrl.contains("http")) {
                            Uri uri = Uri.parse(linkUrl);
                            // 判断是否在第三方浏览器中打开
                            if (adItems.get(index).isThirdWebView()) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, AdvertisementActivity.class);
                                intent.putExtra("title", adItems.get(index).getTitle());
                                intent.putExtra("url", linkUrl);
                                context.startActivity(intent);
                            }

                            // 统计信息
                            HashMap<String, String> map = new HashMap<>();
                            map.put("position", "" + AdView.this.position);
                            map.put("type", "webAd");
                            MobclickAgent.onEvent(context, "AD_CLICK", map);
                            CloudAtlas.trackEvent("AD_CLICK", map);

                            if (adClickListener != null) {
                                adClickListener.onComplete();
                            }
                        }
                    }
                }
            });
            // destroyItem leaves views attached, and a reused ImageView may still sit in a
            // container; a view can have only one parent, so it is detached before being added
            // again.
            ViewParent viewParent = view.getParent();

            if (viewParent != null) {
                ViewGroup vg = (ViewGroup) viewParent;
                vg.removeView(view);
            }

            container.addView(view);
            return view;
        }


    };

    public void hideCloseButton() {
        closeButton.setVisibility(View.GONE);
    }

    public void hideDots() {
        dotLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds views, items and dots from scratch, so calling it again replaces the previous
     * banner.
     */
    public void loadAds(List<Advertisement.AdvertisementItem> items, int position) {
        applyLayout();
        adList = new ArrayList<>();
        adItems = new ArrayList<>();
        AdView.this.position = position;
        dotViews.clear();
        dotLayout.removeAllViews();
        if (items != null) {
            adItems.addAll(items);
            // Exactly two items are appended a second time, giving four views, so the pages on
            // either side of the current one never need the same ImageView.
            if (adItems.size() == 2) {
                adItems.addAll(items);
                loopEnabled = true;
            } else {
                loopEnabled = false;
            }
            int size = adItems.size();

            for (int i = 0; i < size; i++) {
                ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.ad_item, null);
                // Images load through the application context using the corner radius in force at
                // this moment; the themed placeholder shows until the picture arrives.
                Glide.with(AppContextHolder.getAppContext())
                        .load(adItems.get(i).getPicUrl())
                        .centerCrop()
                        .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_course_banner_default))
                        .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().dontAnimate()
                        .bitmapTransform(new RoundedCornersTransformation(context, cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL))
                        .into(imageView);
                adList.add(imageView);
                // 初始化小圆点
                if (size > 1) {
                    CommonUtils.initAdDots(context, dotViews, dotLayout, loopEnabled, i);
                }
            }
        }
        viewPager.setAdapter(pagerAdapter);
        Random rand = new Random();
        // Starts on a random page in [0, item count), e.g. 0 to 3 for a doubled pair; an empty
        // list starts at 0.
        int nextInt = adItems.isEmpty() ? 0 : rand.nextInt(adItems.size());
        viewPager.setCurrentItem(nextInt);
        // Auto-scroll starts only when more than one dot exists, so a single ad stays still.
        // Pending ticks are cleared first so repeated loads do not run several ten-second loops at
        // once.
        if (handler != null && dotViews != null && dotViews.size() > 1) {
            // 开始轮询
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000 * 10);

        }
    }

    /**
     * Sets the default banner height from the screen width as (width − 16dp) × 3/16 + 16dp. On a
     * 1080 px screen where 16dp is 48 px, 1032 × 3/16 = 193.5, cast to 193, plus 48 gives 241 px.
     */
    private void applyLayout() {
        // set theme
        lineView.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_list_divider));
        viewPager.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_bg));
        int[] dimention = MixedUtils.getScreenDimention(getContext());
        // 宽度为手机屏幕减去Margin宽度
        int imgWidth = dimention[0] - DisplayUtil.dip2px(context, 16);
        int imgHeight = (int) (imgWidth * (3f / 16f));
        // 高度加上上下的Margin
        imgHeight += DisplayUtil.dip2px(context, 16);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = imgHeight;
        setLayoutParams(params);
    }

    /**
     * Scales the image part of the height limit by ratio and keeps the 16dp margin: a 400 px limit
     * with 16dp = 48 px and ratio 0.5 gives (400 − 48) × 0.5 + 48 = 224 px. A non-positive ratio
     * or limit leaves the height from applyLayout; otherwise the divider line is also hidden.
     */
    public void adjustHeight(float ratio, int heightLimit, boolean removePadding) {
        if (ratio <= 0 || heightLimit <= 0) {
            return;
        }
        // set theme
        viewPager.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_bg));
        lineView.setVisibility(GONE);
        if (removePadding) {
            viewPager.setPadding(0, 0, 0, 0);
        }
        int imgHeight = heightLimit - DisplayUtil.dip2px(context, 16);
        imgHeight = (int) (imgHeight * ratio);
        imgHeight += DisplayUtil.dip2px(context, 16);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = imgHeight;
        setLayoutParams(params);
    }

    /**
     * Inflates the layout with this view as parent and attaches it, so the lookups in bindViews
     * find its children; each call inflates another copy.
     */
    public View getView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ad, this, true);
        return rootView;
    }

    /**
     * The id must be the whole text between the first and second '=': a link ending in
     * simulateExamId=55 gives 55, while simulateExamId=55&x=1 yields "55&x", fails to parse and
     * returns null.
     */
    private AdInfo buildAdInfo(Advertisement.AdvertisementItem item, AdInfo.AdType adType) {
        if (item == null || adType == null) {
            return null;
        }
        String linkUrl = item.getLinkUrl();
        // Reads the numeric id after the first "="; returns null when there is none.
        String[] parts = linkUrl.split("=");
        if (parts.length < 2) {
            return null;
        }
        long id;
        try {
            id = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
        AdInfo adInfo = new AdInfo.AdInfoBuilder()
                .setId(id)
                .setPicUrl(item.getPicUrl())
                .setTitle(item.getTitle())
                .setLinkUrl(linkUrl)
                .build(adType);
        return adInfo;
    }

    /**
     * Reads the run of digits right after key=. For a link containing liveId=123&x=1 it returns
     * 123; a missing key or no digits returns null, and a digit run too long for a long is caught
     * and also returns null.
     */
    private static Long parseIdParam(String linkUrl, String key) {
        int start = linkUrl.indexOf(key + "=");
        if (start < 0) {
            return null;
        }
        start += key.length() + 1;
        int end = start;
        while (end < linkUrl.length() && Character.isDigit(linkUrl.charAt(end))) {
            end++;
        }
        if (end == start) {
            return null;
        }
        try {
            return Long.parseLong(linkUrl.substring(start, end));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                if (Math.abs(downX - currentX) > 10) {
                    return !canScroll;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setIsCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

}
