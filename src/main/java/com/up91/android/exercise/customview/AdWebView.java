/*
 * Shows a row of ads in a ViewPager inside the layout_ad views inflated into this LinearLayout.
 * setAdData copies the ads out of an AdResDealResult and builds one page View per ad: a
 * RichWebview for HTML ads, or otherwise an ImageView filled by Glide. It then adds indicator dots
 * and starts AutoScrollHandler, which moves one page forward every 5000 ms. The adapter folds an
 * effectively endless page range onto those Views by modulus and reports each ad's display URLs to
 * thirdAdListener once. Taps on an image, or on a link inside a web ad, report click URLs, open
 * the link and log AD_CLICK.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.callback.ListSelectionListener;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.DisplayUtil;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.adactivty.AdvertisementActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.RichWebview;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.umeng.analytics.MobclickAgent;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.ad.AdDisplayData;
import com.up91.android.exercise.service.model.ad.AdResDealResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AdWebView extends LinearLayout {

    private Context context;
    /**
     * ViewPager
     */
    private ViewPager viewPager;
    /**
     * 广告View list
     */
    private List<View> viewList;

    /**
     * 广告实体list
     */
    private List<AdDisplayData> adDisplayDataList;
    /**
     * 指示点View list
     */
    private List<View> dotViews = new ArrayList<>();
    /**
     * 通过handler循环播放
     */
    private AutoScrollHandler autoScrollHandler;
    /**
     * 是否循环
     */
    private boolean isLoop = false;
    private ImageView closeButton;
    private RelativeLayout rootLayout;
    private View view_line;
    private LinearLayout ll_banner_dot;

    /**
     * Receives display URLs through onSelected and click URLs through onDeselected; when it is
     * null, nothing is reported.
     */
    private ListSelectionListener thirdAdListener;
    private View contentView;
    private AdResDealResult adResult;
    /**
     * 广告位置（ 主要用于广告统计 ）
     */
    private int position;
    /**
     * Weak handle used for dip conversion, dot creation and starting activities;
     * shouldOverrideUrlLoading returns false once it has been cleared.
     */
    private WeakReference<Context> contextRef;

    /**
     * getView must inflate the layout before initViews looks up its children, and initListeners
     * uses the views that those lookups set.
     */
    public AdWebView(Context context) {
        super(context);
        contextRef = new WeakReference<>(context);
        this.context = context;
        getView();
        initViews();
        initListeners();
    }

    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        contextRef = new WeakReference<>(context);
        this.context = context;
        getView();
        initViews();
        initListeners();
    }

    private void initListeners() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Index of the dot last highlighted; starting at 0 matches setAdData highlighting the
            // first dot.
            private int lastPosition = 0;

            @Override
            public void onPageSelected(int position) {

                //处理dots
                int curPosition;
                // In loop mode, two ads were doubled to four pages, so the modulus is the size
                // minus 2: position 5 gives 5 % 2 = 1, the second ad's dot. Otherwise, with three
                // ads, position 7 gives 7 % 3 = 1.
                if (isLoop) {
                    curPosition = position % (viewList.size() - 2);
                } else {
                    curPosition = position % viewList.size();
                }

                dotViews.get(lastPosition).setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.ic_ad_point_normal));
                dotViews.get(curPosition).setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.ic_ad_point_selected));
                lastPosition = curPosition;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides only the inner root layout, then posts CLOSE__AD with this banner's
                // position; the pager and the scroll handler are left as they are.
                rootLayout.setVisibility(GONE);
                EventBus2.post("CLOSE__AD", position);
            }
        });
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_ad);
        autoScrollHandler = new AutoScrollHandler(viewPager);
        view_line = findViewById(R.id.view_line);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_ad_view_root);
        ll_banner_dot = (LinearLayout) findViewById(R.id.ll_banner_dot);
    }

    private View getView() {
        // With attachToRoot true, inflate adds the layout's views under this view and returns this
        // view itself, so contentView is the AdWebView.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ad, this, true);
        return contentView;
    }

    public void setiThirdAdListener(ListSelectionListener thirdAdListener) {
        this.thirdAdListener = thirdAdListener;
    }

    /**
     * Each call replaces the page and ad lists. updateLayout runs first and writes
     * getLayoutParams().height, so this view must already have layout params. A null ad list
     * leaves no pages and an adapter count of 0.
     */
    public void setAdData(AdResDealResult adResult, int position) {
        this.adResult = adResult;
        this.position = position;
        List<AdDisplayData> adContentList = adResult.getAdDisplayDataList();
        updateLayout();

        viewList = new ArrayList<>();
        adDisplayDataList = new ArrayList<>();
        if (adContentList != null) {
            adDisplayDataList.addAll(adContentList);
            // Exactly two ads are doubled to four pages. The pager keeps the current page and both
            // of its neighbours, and with two views, pages n-1 and n+1 would map to the same view;
            // with four views, the three stay distinct.
            if (adDisplayDataList.size() == 2) {
                // addAll adds references, so the doubled list holds each AdDisplayData twice, and
                // the hasReportDisplay flag set on one entry covers the other.
                adDisplayDataList.addAll(adContentList);
                isLoop = true;
            } else {
                isLoop = false;
            }

            int count = adDisplayDataList.size();
            for (int i = 0; i < count; i++) {
                View imageContainer;
                // HTML ads get ad_web_item, whose root instantiateItem casts to RichWebview; image
                // ads get ad_item, whose root must be an ImageView.
                if (adResult.isHtmlAd()) {
                    imageContainer = LayoutInflater.from(getContext()).inflate(R.layout.ad_web_item, null);
                    viewList.add(imageContainer);
                } else {
                    imageContainer = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.ad_item, null);
                    // An image ad with an empty URL loads no picture but still gets its page, so
                    // viewList stays index for index with adDisplayDataList.
                    if (!TextUtils.isEmpty(adDisplayDataList.get(i).getAdUrl())) {
                        // The request is bound to the application context, shows the themed
                        // placeholder while loading, caches on disk and rounds all corners with
                        // radius 4 and no margin.
                        Glide.with(AppContextHolder.getAppContext())
                                .load(adDisplayDataList.get(i).getAdUrl())
                                .centerCrop()
                                .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_default_common_ad))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .crossFade()
                                .bitmapTransform(new RoundedCornersTransformation(context, 4, 0, RoundedCornersTransformation.CornerType.ALL))
                                .into((ImageView) imageContainer);
                    }
                    viewList.add(imageContainer);
                }

                // Dots are made only when there is more than one page, so a single ad shows no
                // indicator.
                if (count > 1) {
                    CommonUtils.initAdDots(contextRef.get(), dotViews, ll_banner_dot, isLoop, i);
                }
            }
        }

        viewPager.setAdapter(pagerAdapter);
        // Auto-scroll needs more than one dot. Removing pending what=0 messages first keeps
        // repeated setAdData calls from running several 5000 ms loops at once, since each handled
        // message posts the next.
        if (autoScrollHandler != null && dotViews != null && dotViews.size() > 1) {
            autoScrollHandler.removeMessages(0);
            dotViews.get(0).setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.ic_ad_point_selected));
            autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        }

    }

    private void updateLayout() {
        contentView.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_bg));
        view_line.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_list_divider));
        viewPager.setBackgroundColor(ThemeManager.getThemeColor(R.attr.color_note_bg));
        int pagerWidth = MixedUtils.getScreenDimention(getContext())[0] - DisplayUtil.dip2px(contextRef.get(), 16F);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The height follows the pager width at a 32:5 ratio, plus 16dp. On a 1080 px screen where
        // 16dp is 48 px, the width is 1032, and 1032 * 5 / 32 = 161.25, cast to 161, so the height
        // is 209.
        lp.height = (int) (((float) pagerWidth) * 5F / 32F) + DisplayUtil.dip2px(contextRef.get(), 16F);
        setLayoutParams(lp);
    }

    /**
     * 广告的ViewPager的PagerAdapter
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // 当只有一张图片时不进行轮播
            if (viewList.size() > 1) {
                // More than one page gives an effectively endless range, so swiping never reaches
                // an end; instantiateItem folds each position back into viewList with a modulus.
                return Integer.MAX_VALUE;
            } else {
                return viewList.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Non-negative remainder of the position over the viewList size; adding the size
            // matters only for a negative remainder. With four views, position 6 maps to index 2.
            final int itemIndex = position % viewList.size() >= 0 ? position % viewList.size() : position % viewList.size() + viewList.size();
            if (adResult.isHtmlAd()) {
                int indexOfChild = itemIndex;
                RichWebview view = (RichWebview) viewList.get(indexOfChild);
                view.setHapticFeedbackEnabled(false);
                view.setWebViewClient(webViewClient);
                // Both branches read getHtmlContent, loading it as markup or, when isUrl is true,
                // as a URL; the page reloads each time its position is instantiated.
                if (!adResult.isUrl()) {
                    view.loadHtml(adDisplayDataList.get(itemIndex).getHtmlContent());
                } else {
                    String url = adDisplayDataList.get(itemIndex).getHtmlContent();
                    view.loadUrl(url);
                }

                // Display is reported once per ad object, guarded by its hasReportDisplay flag,
                // however often its page is re-instantiated.
                if (thirdAdListener != null && !adDisplayDataList.get(itemIndex).isHasReportDisplay()) {
                    thirdAdListener.onSelected(adDisplayDataList.get(itemIndex).getDisplayUrlList());
                    adDisplayDataList.get(itemIndex).setHasReportDisplay(true);
                }

                // Views are reused for positions that differ by a multiple of the list size, and
                // destroyItem does nothing, so the view may still sit in a container and must be
                // detached before addView.
                ViewParent viewParent = view.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(view);
                }

                container.addView(view);
                return view;
            } else {
                final ImageView imageView = (ImageView) viewList.get(itemIndex);
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String linkUrl = adDisplayDataList.get(itemIndex).getAdLink();
                        // A tap on an ad with no link does nothing: no click report, no activity
                        // and no event.
                        if (TextUtils.isEmpty(linkUrl)) {
                            return;
                        }
                        if (thirdAdListener != null) {
                            thirdAdListener.onDeselected(adDisplayDataList.get(itemIndex).getClickUrlList());
                        }
                        // When isThirdWebView is true, the link opens with an ACTION_VIEW intent;
                        // otherwise it goes to AdvertisementActivity with a title extra and a url
                        // extra.
                        if (adResult.isThirdWebView()) {
                            Intent openWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                            getContext().startActivity(openWeb);
                        } else {
                            Intent intent = new Intent(getContext(), AdvertisementActivity.class);
                            intent.putExtra("title", getContext().getResources().getString(R.string.ad_detail));
                            intent.putExtra("url", linkUrl);
                            contextRef.get().startActivity(intent);
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("position", AdWebView.this.position + "");
                        map.put("type", "thirdAd");
                        MobclickAgent.onEvent(contextRef.get(), "AD_CLICK", map);
                        CloudAtlas.trackEvent("AD_CLICK", map);
                    }
                });

                if (thirdAdListener != null && !adDisplayDataList.get(itemIndex).isHasReportDisplay()) {
                    thirdAdListener.onSelected(adDisplayDataList.get(itemIndex).getDisplayUrlList());
                    adDisplayDataList.get(itemIndex).setHasReportDisplay(true);
                }

                ViewParent viewParent = imageView.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(imageView);
                }
                container.addView(imageView);
                return imageView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    };

    private WebViewClient webViewClient = new WebViewClient() {

        // Every navigation a web ad asks for is opened outside it: returning true stops the
        // WebView loading the URL itself, while false, returned when the context was cleared, lets
        // it load.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            final Context context = contextRef.get();
            if (context == null) {
                return false;
            }

            // Uses the pager's current item, folded with the same modulus as instantiateItem, to
            // choose whose click URLs to report.
            int itemIndex = viewPager.getCurrentItem() % viewList.size() >= 0 ? viewPager.getCurrentItem() % viewList.size() : viewPager.getCurrentItem() % viewList.size() + viewList.size();
            if (thirdAdListener != null) {
                thirdAdListener.onDeselected(adDisplayDataList.get(itemIndex).getClickUrlList());
            }
            if (!adResult.isThirdWebView()) {
                Intent intent = new Intent(context, AdvertisementActivity.class);
                intent.putExtra("title", context.getResources().getString(R.string.ad_detail));
                intent.putExtra("url", url);
                context.startActivity(intent);
            } else {
                Intent openWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(openWeb);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("position", position + "");
            map.put("type", "thirdAd");
            MobclickAgent.onEvent(context, "AD_CLICK", map);
            CloudAtlas.trackEvent("AD_CLICK", map);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    /**
     * Static, with a weak reference to the pager, so queued messages hold neither the pager nor
     * this banner in memory.
     */
    private static class AutoScrollHandler extends Handler {
        private final WeakReference<ViewPager> viewPagerRef;

        public AutoScrollHandler(ViewPager viewpager) {
            viewPagerRef = new WeakReference<>(viewpager);
        }

        @Override
        public void handleMessage(Message msg) {
            ViewPager viewPager = viewPagerRef.get();
            // Once the pager is gone, no new message is posted and the loop ends.
            if (viewPager != null) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null && adapter.getCount() > 0) {
                    int current = viewPager.getCurrentItem();
                    int next = current + 1;
                    viewPager.setCurrentItem(next);
                }
                // Reposts even when the adapter count is 0, so the loop keeps running until the
                // pager is cleared.
                sendEmptyMessageDelayed(0, 5000);
            }
        }
    }
}
