/*
 * Shows the detail screen for one course, or for one book when the hosting activity is a
 * BookDetailActivity, and drives its purchase flow. loadCourseDetail fetches the package elements
 * and the course detail on an IO thread, then builds the tab pages on the first load or updates
 * them in place on later loads. It then sets the bottom bar's price, buy button and trial button
 * from the loaded CourseInfo. Click handlers and event-bus receivers lead from that bar to the buy
 * dialogs, order creation, the share-to-open flow, trial study and customer-service chat.
 * isBookMode must be set before findViews runs. courseDetail stays null until the first load
 * succeeds, and most handlers read it without a check.
 */
package com.nd.android.lesson.course.detail;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.utils.StringUtil;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.util.PriceUtils;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseDetail;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePackageElementVo;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.IdNamePair;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.OrderInfoRequest;
import com.nd.android.lesson.model.OrderInfoResponse;
import com.nd.android.lesson.model.PriceStrategy;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.android.lesson.service.api.facade.OrderApi;
import com.nd.android.lesson.view.activity.ShareLessonActivity;
import com.nd.android.lesson.view.fragment.BookBuyDialogFragment;
import com.nd.android.lesson.view.fragment.CourseBuyDialogFragment;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.BaseConfig;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.CounselChatUtils;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.util.OnlineParamUtils;
import com.nd.hy.android.hermes.assist.util.QiYuUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.nd.hy.android.hermes.assist.view.fragment.CommenNotifyDialog;
import com.nd.hy.android.hermes.assist.view.fragment.ShareFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.QiyuTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.Subscription;

public class CourseDetailFragment extends AssistFragment implements View.OnClickListener {
    private final String TAG = "CourseDetailFragment";

    /**
     * 标题
     */
    private String[] tabTitles;

    /**
     * 子Fragment
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Created only on the first successful load. Later reloads reuse it and update the existing
     * pages instead.
     */
    private CourseDetailPagerAdapter pagerAdapter;

    /**
     * 加载图标
     */
    private ProgressBarCircularIndeterminate loadingBar;
    
    /**
     * Each request keeps its subscription so that onDestroy can cancel it.
     */
    private Subscription loadSubscription;
    private Subscription orderSubscription;
    private Subscription refreshSubscription;

    private ImageView backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout networkFailLayout;
    private RelativeLayout loadFailLayout;
    private LinearLayout bottomLayout;
    private LinearLayout entryButtonLayout;
    private TextView auditionText;
    private TextView buyButtonText;
    private TextView priceText;
    private RelativeLayout priceLayout;
    private TextView originalPriceText;
    private TextView serviceText;
    private ImageButton shareButton;

    /**
     * Stays null until the first load succeeds. The load callback checks whether it is null to
     * choose between building the pages and updating them.
     */
    private CourseDetail courseDetail;

    /**
     * Used in three ways: as buyState values, as the openType passed to createOrder,
     * showOpenSuccess and jumpToStudy, and as textViewState in updatePriceAndButton. For an
     * openType, TWO and THREE make jumpToStudy pass isAgreement true, and FOUR makes it finish the
     * activity itself.
     */
    private final int STATE_ZERO = 0;
    private final int STATE_ONE = 1;
    private final int STATE_TWO = 2;
    private final int STATE_THREE = 3;
    private final int STATE_FOUR = 4;

    /**
     * mCourseId is reassigned by refreshElementCourseInfo when the user switches to another course
     * of the same package.
     */
    @Restore("COURSE_ID")
    private long mCourseId;
    @Restore("course_title")
    private String mCourseTitle;
    @Restore("COURSE_PACKAGE_ID")
    private int mCoursePackageId;

    /**
     * Set by the page-change listener and read by goBack to choose between finishing and returning
     * to page 0.
     */
    private int currentPage;

    /**
     * onActivityResult creates the free order only when both this request code and RESULT_SHARE_OK
     * come back.
     */
    private final int REQUEST_SHARE = 102;
    private final int RESULT_SHARE_OK = 1000;

    /**
     * updatePriceAndButton resets it to -1 each time. It sets ZERO for renewal and ONE for "open
     * more chapters", and for both values handleOpenCourse goes straight to the buy dialog.
     */
    private int buyState = -1;  // 判断一个按钮的状态

    private boolean isBookMode = false;

    public CourseDetailFragment() {
    }

    public static CourseDetailFragment newInstance() {
        return new CourseDetailFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_detail_v2;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Must be set before findViews, which looks up the book-only views, and before the load,
        // which picks its arguments by mode.
        isBookMode = getActivity() instanceof BookDetailActivity;
        findViews();
        showLoading();
        setListeners();
        loadCourseDetail();
        trackDetailEnter();
        // An online parameter valued "off" hides the customer-service entry. Any other value,
        // including a missing one, leaves it shown.
        if ("off".equals(OnlineParamUtils.getParamValueWithParamName("CourseDetailsCounsel"))) {
            serviceText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        QiyuTracker.onResume(this, "课程详情");
    }

    @Override
    public void onPause() {
        super.onPause();
        QiyuTracker.onPause(this, "课程详情");
    }

    /**
     * entryButtonLayout and originalPriceText are looked up only in book mode and stay null
     * otherwise.
     */
    private void findViews() {
        tabLayout = findView(R.id.tl_course_detail);
        viewPager = findView(R.id.viewPager);
        backButton = findView(R.id.btn_back);
        loadingBar = findView(R.id.pb_loading);
        networkFailLayout = findView(R.id.rl_network_connet_fail);
        auditionText = findView(R.id.tv_audition);
        buyButtonText = findView(R.id.tv_buy_course);
        priceText = findView(R.id.tv_price);
        priceLayout = findView(R.id.rl_price);
        serviceText = findView(R.id.tv_service);
        bottomLayout = findView(R.id.ll_bottom);
        shareButton = findView(R.id.ib_share);
        loadFailLayout = findView(R.id.rl_load_fail);
        if (isBookMode) {
            buyButtonText.setText("立即购买");
            entryButtonLayout = findView(R.id.ll_entry_btn);
            originalPriceText = findView(R.id.tv_org_price);
        }
    }

    /**
     * Shown from afterOpenCourse in book mode once a purchase succeeds.
     */
    private void showBuySuccessDialog() {

        DialogHelper.show(getChildFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {

            @Override
            public DialogFragment build() {
                return CommenNotifyDialog.newInstance(
                        ThemeManager.getThemeResourceId(R.attr.ic_pay_success),
                        AppContextHolder.getString(R.string.book_buy_success),
                        getString(R.string.book_will_send_off),
                        "");
            }
        }, "");
    }


    private void showLoading() {
        loadingBar.show();
    }

    private void hideLoading() {
        loadingBar.hide();
    }

    private void setListeners() {
        // Keeps the pager in step with taps on a tab. The page-change listener below records which
        // page is current.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backButton.setOnClickListener(this);
        networkFailLayout.setOnClickListener(this);
        serviceText.setOnClickListener(this);
        buyButtonText.setOnClickListener(this);
        auditionText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        loadFailLayout.setOnClickListener(this);
    }

    /**
     * 获取所有免费章节
     *
     * @return 所有免费章节
     */
    private List<Chapter> getFreeChapters() {
        // Requires courseDetail to be loaded. onAuditionClick is its only caller.
        return courseDetail.getCourseChapter().getFreeChapterList();
    }

    /**
     * 处理课程开通的逻辑
     */
    private void handleOpenCourse() {
        // Renewal (ZERO) and "open more chapters" (ONE) skip the checks below and always open the
        // buy dialog.
        if (buyState == STATE_ONE || buyState == STATE_ZERO) {
            showCourseBuyDialog();
            return;
        }
        CourseInfo lesson = courseDetail.getLessonseInfo();
        // An already open course is treated as an immediate success: a toast, the study screen,
        // then finish.
        if (lesson.isOpen()) {
            showOpenSuccess(STATE_ONE);
        } else {
            PriceStrategy priceStrategy = lesson.getPriceStrategy();
            // Without a price strategy nothing can be bought, so the user only sees a
            // configuration error.
            if (priceStrategy == null) {
                showToast("课程信息配置有误");
                return;
            }

            // Sale type 3 opens the course by sharing. ShareLessonActivity is started for a
            // result, and onActivityResult then creates the order with STATE_TWO.
            if (priceStrategy.getSaleType() == 3) {
                Intent shareIntent = new Intent(getActivity(), ShareLessonActivity.class);
                shareIntent.putExtra("COURSE_SHARE_CONFIG", priceStrategy.getShareConfig());
                startActivityForResult(shareIntent, REQUEST_SHARE);
            } else if (priceStrategy.getMaxPrice() == 0) {
                // A course whose maximum price is 0 is opened at once by a free order with no
                // chapter ids. Any other price goes through the buy dialog.
                createOrder(null, STATE_ONE);
            } else {
                showCourseBuyDialog();
            }
        }

    }

    /**
     * Builds the payment info for a book. Without a price strategy, both the price and the
     * saleable count are left unset.
     */
    private void showBookBuyDialog() {
        final CourseInfo lesson = courseDetail.getLessonseInfo();
        final CoursePayInfo payInfo = new CoursePayInfo();
        PriceStrategy priceStrategy = lesson.getPriceStrategy();
        if (priceStrategy != null) {
            payInfo.setPriceStrategy(priceStrategy);
            payInfo.setCanSaleCount(lesson.getCanSaleBookCount());
        }
        payInfo.setType(lesson.getType());
        payInfo.setCourseId(lesson.getCourseId());
        payInfo.setCourseTitle(lesson.getTitle());
        payInfo.setProductType(lesson.getProductType());

        // Only the first cover is used. A null or empty cover list, or a null first cover, leaves
        // the URL unset.
        Cover cover = lesson.getCovers() == null || lesson.getCovers().isEmpty() ? null : lesson.getCovers().get(0);
        if (cover != null) {
            payInfo.setCourseUrl(cover.getUrl());
        }
        // Uses the same dialog tag as the course dialog below.
        DialogHelper.show(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                return BookBuyDialogFragment.newInstance(payInfo);
            }
        }, "CourseBuyDialogFragment");
    }


    /**
     * 显示开通框
     */
    private void showCourseBuyDialog() {
        // Builds the payment info for a course, including the bought chapter ids and the free
        // chapters, and opens the buy dialog.
        CourseInfo lesson = courseDetail.getLessonseInfo();
        Chapter chapter = courseDetail.getCourseChapter();
        final CoursePayInfo payInfo = new CoursePayInfo();
        PriceStrategy priceStrategy = lesson.getPriceStrategy();
        payInfo.setPriceStrategy(priceStrategy);
        payInfo.setType(lesson.getType());
        payInfo.setBuyChapterIds(lesson.getBuyChapterIds());
        payInfo.setCourseId(lesson.getCourseId());
        payInfo.setFreeChpters(chapter.getFreeChapterList());
        payInfo.setCourseTitle(lesson.getTitle());
        payInfo.setProductType(lesson.getProductType());
        if (lesson.getCovers() != null && !lesson.getCovers().isEmpty()) {
            payInfo.setCourseUrl(lesson.getCovers().get(0).getUrl());
        }
        if (priceStrategy != null) {
            payInfo.setHasPackage(priceStrategy.isHasPackage());
            // Sale type 1 offers the simplified chapter list. Every other sale type offers the
            // fee-charging chapter list.
            if (priceStrategy.getSaleType() == 1) {
                payInfo.setChapters(chapter.getSimplizeChapterList());
            } else {
                payInfo.setChapters(chapter.getFeeCollectChapterList());
            }
        }

        DialogHelper.show(getActivity().getSupportFragmentManager(), new DialogHelper.DialogBuilder<DialogFragment>() {
            @Override
            public DialogFragment build() {
                return CourseBuyDialogFragment.newInstance(payInfo);
            }
        }, "CourseBuyDialogFragment");
    }

    /**
     * 生成订单
     *
     * @param chapterList 章节列表
     */
    private void createOrder(List<Chapter> chapterList, final int openType) {
        // Turns each chapter into its catalog id. A null chapterList gives an empty id list, as
        // the free and share-opened orders use. The amount is always 0. Success goes to
        // showOpenSuccess with openType.
        OrderInfoRequest orderInfoRequest = new OrderInfoRequest();

        // Returns silently, with no loading shown, until the detail, its chapters and its lesson
        // info are all loaded.
        if (courseDetail == null || courseDetail.getCourseChapter() == null || courseDetail.getLessonseInfo() == null) {
            return;
        }

        List<Long> chapterIds = new ArrayList<>();
        if (chapterList != null) {
            for (Chapter chapter : chapterList) {
                chapterIds.add(chapter.getCatalogId());
            }
        }
        orderInfoRequest.setResSubIds(chapterIds);
        orderInfoRequest.setResId(courseDetail.getLessonseInfo().getCourseId());
        orderInfoRequest.setResType(courseDetail.getLessonseInfo().getType());
        orderInfoRequest.setAmount(0);
        // The loading bar is hidden again in both the success and the error callbacks.
        loadingBar.show();
        orderSubscription = OrderApi.createOrderRx(orderInfoRequest)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderInfoResponse>() {
                    @Override
                    public void call(OrderInfoResponse data) {
                        loadingBar.hide();
                        showOpenSuccess(openType);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadingBar.hide();
                        String message = throwable.getMessage();
                        // Errors whose message contains the network string are shown as they are.
                        // Any other failure shows a generic course-info error and reloads the
                        // detail so the buttons reflect the server state.
                        if (!TextUtils.isEmpty(message)
                                && message.contains(AppContextHolder.getString(R.string.net))) {
                            showToast(message);
                        } else {
                            showToast(AppContextHolder.getString(R.string.course_info_error));
                            loadCourseDetail();
                        }
                    }
                });
    }

    /**
     * 开课成功后的处理代码
     */
    private void showOpenSuccess(int openType) {
        // Toasts, launches the study screen, then finishes the hosting activity. The user does not
        // come back to this screen.
        showToast(AppContextHolder.getString(R.string.open_success));
        jumpToStudy(openType);
        getActivity().finish();
    }

    private void jumpToStudy(int openType) {
        // Share-opened orders (TWO) and THREE count as agreement opens. The course id is narrowed
        // to int for the launch call.
        boolean isAgreement = (openType == STATE_THREE || openType == STATE_TWO);
        int courseId = (int) courseDetail.getLessonseInfo().getCourseId();
        CourseStudyActivity.launch(getActivity(), courseId, isAgreement);

        // FOUR is the trial path, which does not pass through showOpenSuccess, so the activity is
        // finished here instead.
        if (openType == STATE_FOUR) {
            getActivity().finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful share result creates the order. A cancelled share leaves the course
        // unopened.
        if (resultCode == RESULT_SHARE_OK && requestCode == REQUEST_SHARE) {
            createOrder(null, STATE_TWO);
        }
    }

    /**
     * 加载课程包/课程详情
     */
    private void loadCourseDetail() {
        // defer runs both API calls only on subscription, which subscribeOn puts on the IO thread.
        // Failures fetching the package elements are swallowed, so the detail still loads without
        // them. A BizException from the detail call is wrapped so that it reaches the error
        // callback below.
        loadSubscription = Observable.defer(new Func0<Observable<CourseDetail>>() {
            @Override
            public Observable<CourseDetail> call() {
                List<CoursePackageElementVo> elements = null;
                try {
                    // The first argument differs between book and course mode.
                    elements = CourseApi.getCoursePackageElements(isBookMode ? 7 : 6, String.valueOf(mCourseId), mCoursePackageId);
                    if (elements != null && !elements.isEmpty()) {
                        sortElementsByCourse(elements);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    CourseDetail courseDetail = CourseApi.getCourseDetail(mCourseId);
                    if (elements != null && !elements.isEmpty()) {
                        // Attaches the package elements to the lesson info only when at least one
                        // was returned.
                        courseDetail.getLessonseInfo().setElementVos(elements);
                    }

                    return Observable.just(courseDetail);
                } catch (BizException e) {
                    throw new RuntimeException(e);
                }

            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<CourseDetail>() {
                    @Override
                    public void call(CourseDetail detail) {
                        hideLoading();
                        // On a reload, the existing pages are updated in place rather than
                        // rebuilt. Only CourseDetailSubDetailFragment,
                        // CourseDetailSubTeacherFragment and CourseDetailSubCatalogFragment are
                        // recognised.
                        if (courseDetail != null) {
                            for (Fragment fragment : fragments) {
                                if (fragment instanceof CourseDetailSubDetailFragment) {
                                    ((CourseDetailSubDetailFragment) fragment).updateCourseInfo(detail.getLessonseInfo());
                                } else if (fragment instanceof CourseDetailSubTeacherFragment) {
                                    ((CourseDetailSubTeacherFragment) fragment).updateTeachers(detail.getLessonseInfo().getTeachers());
                                } else if (fragment instanceof CourseDetailSubCatalogFragment) {
                                    CourseDetail temp = detail;
                                    ((CourseDetailSubCatalogFragment) fragment).updateData(getSaleType2(temp), temp.getCourseChapter());
                                }
                            }
                            // The field must be replaced before updateButtonState, which reads
                            // courseDetail.
                            courseDetail = detail;
                            updateButtonState();
                            return;
                        }
                        // On the first load the pages are built. Course mode gives detail, catalog
                        // and teacher; book mode gives detail and teacher. The tab-switch
                        // receivers depend on this order.
                        CourseDetail temp = detail;
                        courseDetail = temp;
                        fragments.clear();
                        fragments.add(CourseDetailSubDetailFragment.newInstance(temp));
                        if (!isBookMode) {
                            fragments.add(CourseDetailSubCatalogFragment.newInstance(getSaleType2(temp), temp.getCourseChapter()));
                        }
                        fragments.add(CourseDetailSubTeacherFragment.newInstance(temp.getLessonseInfo().getTeachers()));
                        pagerAdapter = new CourseDetailPagerAdapter(getChildFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        // Matches the page count, 2 or 3, so no page is destroyed while the user
                        // swipes between tabs.
                        int offscreenPageLimit = isBookMode ? 2 : 3;
                        viewPager.setOffscreenPageLimit(offscreenPageLimit);
                        // setupWithViewPager creates the tabs from getPageTitle. Each tab then
                        // gets the custom view from getTabView.
                        tabLayout.setupWithViewPager(viewPager);
                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                            TabLayout.Tab tab = tabLayout.getTabAt(i);
                            if (tab != null) {
                                tab.setCustomView(pagerAdapter.getTabView(i));
                            }
                        }
                        tabLayout.setVisibility(View.VISIBLE);
                        updateButtonState();
                        showContent();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A message equal to the no-network string shows the retry layout for the
                        // network. Any other error shows its message as a toast followed by the
                        // load-fail layout.
                        hideLoading();
                        if (throwable != null) {
                            String message = throwable.getMessage();
                            if (!StringUtils.isEmpty(message)) {
                                if (message.equals(AppContextHolder.getString(R.string.no_net_please_check_setting))) {
                                    showNetworkError(true);
                                    return;
                                }
                            }
                            showToast(throwable.getMessage());
                        }
                        showLoadFail();
                    }
                });
    }

    /**
     * 用于软件包内切换课程的切换刷新
     *
     * @param selectedCourseId 要选定的课程ID
     */
    @ReceiveEvents(name = "REFRESH_COURSE_INFO")
    private void refreshElementCourseInfo(final int selectedCourseId) {
        // Ignores the event when the selected course is already the one shown. Otherwise it
        // reloads the whole detail for the new id.
        if (mCourseId == selectedCourseId) {
            return;
        }

        mCourseId = selectedCourseId;
        showLoading();
        loadCourseDetail();
    }


    /**
     * 当前课程排在第三位之后时，将其移到列表最前面
     */
    private void sortElementsByCourse(List<CoursePackageElementVo> elements) {
        // Finds where the current course sits among the elements. If it is not found, the index
        // stays 0 and nothing moves. For example, with the current course at index 4 of
        // [a,b,c,d,e], the list becomes [e,a,b,c,d]; at index 0, 1 or 2 the order is kept.
        int currentIndex = 0;
        for (int i = 0; i < elements.size(); i++) {
            CoursePackageElementVo element = elements.get(i);
            if (element.getElementId() == mCourseId) {
                currentIndex = i;
                break;
            }
        }
        if (currentIndex <= 2) {
            return;
        }
        if (currentIndex != 0) {
            CoursePackageElementVo remove = elements.remove(currentIndex);
            elements.add(0, remove);
        }
    }

    /**
     * Hides both failure layouts and shows the pager and bottom bar. The share button appears only
     * when a share key is configured.
     */
    private void showContent() {
        loadFailLayout.setVisibility(View.GONE);
        networkFailLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(BaseConfig.shareKey)) {
            shareButton.setVisibility(View.VISIBLE);
        }
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * True only when a price strategy exists and its sale status id is 1. updatePriceAndButton
     * then shows the course as stopped.
     */
    private boolean hasPackageSale() {
        if (courseDetail != null) {
            PriceStrategy priceStrategy = courseDetail.getLessonseInfo().getPriceStrategy();
            if (priceStrategy != null) {
                IdNamePair saleStatus = PriceUtils.getSaleStatus(priceStrategy);
                if (saleStatus == null) {
                    return false;
                }
                return (saleStatus.getId() == 1);
            }
        }

        return false;
    }

    /**
     * 根据所获取的课程信息的具体内容来设定开通框的具体细节，如按钮内容、价格、是否可以预览、是否可以点击等
     */
    private void updateButtonState() {
        // Requires courseDetail to be set. Book mode uses the simpler buy-button rules, and course
        // mode uses the full open/renew/trial rules.
        CourseInfo lesson = courseDetail.getLessonseInfo();
        if (isBookMode) {
            updateBuyButton(lesson);
        } else {
            updatePriceAndButton(lesson);
        }
    }

    /**
     * 刷新课程信息（价格和剩余教材数量等）
     */
    @ReceiveEvents(name = "UPDATE_LATEST_COURSE_INFO")
    private void autoRefreshData() {
        // Clears the event of this name on the bus before refreshing. Only the course info is
        // fetched here, not the full detail.
        EventBus2.clearEvents("UPDATE_LATEST_COURSE_INFO");
        refreshCourseInfo();
    }

    /**
     * Fetches only the CourseInfo, for the latest price and remaining stock. It updates the detail
     * page and the book buy button without rebuilding the tabs.
     */
    private void refreshCourseInfo() {
        loadingBar.show();
        refreshSubscription = Observable.defer(new Func0<Observable<CourseInfo>>() {
            @Override
            public Observable<CourseInfo> call() {
                try {
                    CourseInfo courseInfo = CourseApi.getCourseInfo(mCourseId);
                    return Observable.just(courseInfo);
                } catch (BizException e) {
                    e.printStackTrace();
                }
                return null;
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<CourseInfo>() {
                    @Override
                    public void call(CourseInfo data) {
                        loadingBar.hide();
                        // A null result is ignored after the loading bar is hidden.
                        if (data == null) {
                            return;
                        }
                        // Only the first detail page is updated. The loop stops there.
                        if (fragments != null && fragments.size() > 0) {
                            for (Fragment fragment : fragments) {
                                if (fragment instanceof CourseDetailSubDetailFragment) {
                                    ((CourseDetailSubDetailFragment) fragment).updateCourseInfo(data);
                                    break;
                                }
                            }
                            updateBuyButton(data);
                            return;
                        }
                        updateBuyButton(data);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loadingBar.hide();
                        Log.d(CourseDetailFragment.class.getSimpleName(), "教材信息刷新失败");
                    }
                });
    }

    /**
     * Sets the book buy button. Status 2 means stopped. Otherwise, in order: sale status 0 means
     * coming soon, a count of 0 or less means sold out, a status id other than 1 means an enabled
     * "buy now", and status id 1 means stopped. Only the "buy now" case enables the button, and
     * the trial button is always hidden.
     */
    private void updateBuyButton(CourseInfo course) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) entryButtonLayout.getLayoutParams();
        param.weight = 1;
        entryButtonLayout.setLayoutParams(param);

        String buttonText = "";
        boolean isButtonEnable = false;
        auditionText.setVisibility(View.GONE);

        if (course.getStatus() == 2) {
            buttonText = AppContextHolder.getString(R.string.has_stop_sale);
        } else {
            PriceStrategy priceStrategy = course.getPriceStrategy();
            // The price text is refreshed only when status is not 2. For a stopped book it keeps
            // its previous value.
            IdNamePair saleStatus = PriceUtils.getSaleStatus(priceStrategy);
            if (saleStatus.getId() == 0) {
                buttonText = AppContextHolder.getString(R.string.sale_is_about_to_begin);
            } else if (course.getCanSaleBookCount() <= 0) {
                buttonText = AppContextHolder.getString(R.string.has_sold_out);
            } else if (saleStatus.getId() != 1) {
                buttonText = "立即购买";
                isButtonEnable = true;
            } else {
                buttonText = AppContextHolder.getString(R.string.has_stop_sale);
            }

            updatePriceText(false, priceStrategy);
        }
        // An empty label falls back to "buy now".
        buttonText = TextUtils.isEmpty(buttonText) ? "立即购买" : buttonText;
        buyButtonText.setText(buttonText);
        buyButtonText.setEnabled(isButtonEnable);
    }

    /**
     * Walks the course state in a fixed order and keeps the first match. That match gives the
     * button label, whether the button is enabled, buyState, whether the price is hidden, and
     * textViewState, which the trial-button check below reads.
     */
    private void updatePriceAndButton(CourseInfo course) {
        String buttonText = "";
        boolean isButtonEnable = false;
        boolean showAuditionBtn = false;
        int textViewState = STATE_ZERO;
        buyState = -1;
        boolean isHidePrice = false;
        PriceStrategy priceStrategy = course.getPriceStrategy();
        // A course with status 2, or whose sale status id is 1, shows "sale stopped" with the
        // button disabled and the price visible.
        if (course.getStatus() == 2 || hasPackageSale()) {
            isHidePrice = false;
            textViewState = STATE_ONE;
            buttonText = AppContextHolder.getString(R.string.has_stop_sale);
        } else if (course.isOpen() && course.isValid()) {      // 已开课
            isHidePrice = true;
            Chapter chapter = courseDetail.getCourseChapter();
            // 所有章节均已购买
            boolean isValidChapter = true;
            if (chapter != null) {
                for (Chapter temp : chapter.getChapters()) {
                    if (temp.getHasBuy() == 0) {
                        isValidChapter = false;
                        break;
                    }
                }
            }
            if (isValidChapter) {
                textViewState = STATE_ONE;
                buttonText = getString(R.string.has_buy);
            } else {
                buttonText = getString(R.string.open_more_course);
                isButtonEnable = true;
                buyState = STATE_ONE;
            }

        } else if (!course.isOpen() || course.isValid() || 2 != course.getValidType()) {
            // An open course that is no longer valid, with valid type 3, can be renewed. The price
            // is hidden, and buyState ZERO sends the click straight to the buy dialog.
            if (course.isOpen() && !course.isValid() && 3 == course.getValidType()) {
                isButtonEnable = true;
                buttonText = getString(R.string.renew);
                isHidePrice = true;
                buyState = STATE_ZERO;
            } else if (!course.isOpen() && 2 == course.getValidType()
                    && DateUtil.formatLong(course.getValidDate()) - AssistSession.getInstance().getServerTime() < 0) { //授权过期
                textViewState = STATE_ONE;
                buttonText = getString(R.string.out_of_date);
            } else if (course.getEnrolmentCount() >= course.getEnrolmentCountLimit()) {
                textViewState = STATE_ONE;
                buttonText = AppContextHolder.getString(R.string.has_sold_out);
            } else if (priceStrategy != null
                    && priceStrategy.getSaleBeginDate() != null
                    && (DateUtil.formatLong(priceStrategy.getSaleBeginDate()) - AssistSession.getInstance().getServerTime()) > 0) {
                textViewState = STATE_ONE;
                buttonText = AppContextHolder.getString(R.string.sale_is_about_to_begin);
            } else if (priceStrategy != null && priceStrategy.getSaleType() == 3) {
                isButtonEnable = true;
                textViewState = STATE_ONE;
                buttonText = AppContextHolder.getString(R.string.share_open_course);
            } else if (priceStrategy == null || priceStrategy.getMaxPrice() == 0) {
                isButtonEnable = true;
                textViewState = STATE_ONE;
                buttonText = AppContextHolder.getString(R.string.free_open_course);
            } else {
                isButtonEnable = true;
                textViewState = STATE_ONE;
            }
        } else {    // 超过有效期
            textViewState = STATE_ONE;
            buttonText = getString(R.string.out_of_date);
        }

        updatePriceText(isHidePrice, priceStrategy);


        // The trial button can appear only for a priced course with chapter data whose state is
        // STATE_ONE. The renew and "open more" cases leave that state at ZERO and never show it.
        if (priceStrategy == null || priceStrategy.getMaxPrice() == 0) {
            showAuditionBtn = false;
        } else {
            Chapter chapter = courseDetail.getCourseChapter();
            if (chapter == null) {
                showAuditionBtn = false;
            } else {
                if (textViewState == STATE_ONE) {
                    List<Chapter> chapters = chapter.getChapters();
                    boolean flag = true;
                    if (chapters != null && chapters.size() > 0) {
                        for (Chapter chapter1 : chapters) {
                            List<LessonResource> lessonResources = chapter1.getLessonResources();
                            if (lessonResources != null && !lessonResources.isEmpty()) {
                                // Changes the chapter models as a side effect. A chapter marked
                                // previewable keeps the mark only if one of its resources has type
                                // 101 or 103; otherwise the check at its last resource clears the
                                // flag. Chapters with no resources keep whatever flag they had.
                                if (chapter1.isAllowPreview()) {
                                    for (int i = 0; i < lessonResources.size(); i++) {
                                        LessonResource resource = lessonResources.get(i);
                                        if (resource.getResourceType() == 101
                                                || resource.getResourceType() == 103) {
                                            break;
                                        } else if (i == lessonResources.size() - 1) {
                                            chapter1.setAllowPreview(false);
                                        }
                                    }
                                }
                            }
                            // The first chapter that still allows preview shows the trial button,
                            // but only if the buy button is enabled. A minimum price of 0 lets any
                            // chapter count.
                            if (chapter1.isAllowPreview() || priceStrategy.getMinPrice() == 0) {
                                if (isButtonEnable) {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                    }
                    showAuditionBtn = !flag;
                }
            }
        }


        // Any branch that set no label gets the default open-course label.
        buttonText = TextUtils.isEmpty(buttonText) ? getString(R.string.open_course) : buttonText;
        buyButtonText.setText(buttonText);
        buyButtonText.setEnabled(isButtonEnable);
        //是否显示试听
        if (showAuditionBtn) {
            auditionText.setVisibility(View.VISIBLE);
        } else {
            auditionText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the price row or fills it in. No strategy, or a maximum price of 0, shows "free". A
     * non-empty custom price string replaces every other price text and returns early, so the
     * original-price line is not touched.
     */
    private void updatePriceText(boolean isHidePrice, PriceStrategy priceStrategy) {
        if (isHidePrice) {
            priceLayout.setVisibility(View.GONE);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            if (priceStrategy == null || priceStrategy.getMaxPrice() == 0) {
                priceText.setText(AppContextHolder.getString(R.string.free));
            } else {
                String customPrice = priceStrategy.getCustomPrice();
                if (!StringUtil.isEmpty(customPrice)) {
                    priceText.setText(customPrice);
                    return;
                }
                // Prices are stored as integers and divided by 100 for display. For example,
                // maxPrice 9900 is formatted from "99.0".
                int maxPrice = priceStrategy.getMaxPrice();
                int originalPrice = priceStrategy.getOriginalPrice();
                // In book mode only, a maximum price below the original price shows the original
                // price struck through.
                if (isBookMode && maxPrice < originalPrice) {
                    originalPriceText.setVisibility(View.VISIBLE);
                    originalPriceText.setText(AppContextHolder.formatString(R.string.original_price_format, CommonUtils.subZeroAndDot(originalPrice / 100f + "")));
                    originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                // When the minimum and maximum prices differ, the minimum is shown with the "起"
                // suffix. For example, min 1990 and max 4990 give a price built from "19.9". The
                // size span covers only the final character of the formatted string.
                if (priceStrategy.getMinPrice() != maxPrice) {
                    String price = AppContextHolder.formatString(R.string.rmb_, CommonUtils.subZeroAndDot(priceStrategy.getMinPrice() / 100f + "") + " 起");
                    SpannableString spanString = new SpannableString(price);
                    spanString.setSpan(new AbsoluteSizeSpan(CommonUtils.sp2px(AppContextHolder.getContext(), 14f)), price.length() - 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    priceText.setText(spanString);
                } else {
                    priceText.setText(AppContextHolder.formatString(R.string.rmb_, CommonUtils.subZeroAndDot(maxPrice / 100f + "")));
                }
            }
        }
    }

    /**
     * Switches between the network-retry layout and the content. Both ways it hides the load-fail
     * layout.
     */
    private void showNetworkError(boolean isShow) {
        if (isShow) {
            networkFailLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            networkFailLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        loadFailLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the generic retry layout in place of the content. Tapping it reloads, as onClick
     * shows.
     */
    private void showLoadFail() {
        loadFailLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        networkFailLayout.setVisibility(View.GONE);
    }

    /**
     * Returns 0 when the detail, lesson info or price strategy is missing.
     */
    private int getSaleType2(CourseDetail courseDetail) {
        try {
            return courseDetail.getLessonseInfo().getPriceStrategy().getSaleType();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Pages come from the shared fragments list. getPageTitle and getTabView index tabTitles by
     * page position, so the title array needs an entry for each page.
     */
    private class CourseDetailPagerAdapter extends FragmentPagerAdapter {
        public CourseDetailPagerAdapter(FragmentManager fm) {
            super(fm);
            if (tabTitles == null) {
                // The titles are loaded once, from the book or course array, the first time an
                // adapter is constructed.
                tabTitles = AppContextHolder.getContext().getResources().getStringArray(isBookMode ? R.array.book_detail_tab : R.array.course_detail_tab);
            }

        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragment already built by the load callback instead of creating a new
            // one.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public View getTabView(int position) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item_course_detail_custom, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_name);
            tv.setText(tabTitles[position]);
            return v;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the chat session that the customer-service click stores in the session. Then each
        // pending request is cancelled.
        AssistSession.getInstance().setChatSession(null);
        // The detail load, info refresh and order requests are cancelled so their callbacks do not
        // touch views after the fragment is gone.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        if (orderSubscription != null && !orderSubscription.isUnsubscribed()) {
            orderSubscription.unsubscribe();
            orderSubscription = null;
        }
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
            refreshSubscription = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view. All the views registered in setListeners
        // arrive here.
        int i = v.getId();
        if (i == R.id.btn_back) { //返回
            goBack();

        } else if (i == R.id.rl_network_connet_fail
                || i == R.id.rl_load_fail) {
            // Both failure layouts retry the same way: show loading, hide the network layout and
            // reload the detail.
            showLoading();
            networkFailLayout.setVisibility(View.GONE);
            loadCourseDetail();

        } else if (i == R.id.tv_buy_course) {
            // Users who are not registered get the login dialog and no purchase flow.
            if (AssistModule.INSTANCE.isNoneRegisterState()) {
                CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
                return;
            }
            if (isBookMode) {
                showBookBuyDialog();
            } else {
                handleOpenCourse();
            }
            //开通课程点击事件统计
            MobclickAgent.onEvent(getActivity(), "OPEN_COURSE_CLICK");
            // The click is recorded by both analytics calls even when the purchase flow shows only
            // an error.
            CloudAtlas.endPage("OPEN_COURSE_CLICK");
        } else if (i == R.id.tv_service) {
            // Uses the chat SDK when it is initialised. Otherwise it falls back to the counsel
            // chat, which gets the page title, the course URL and the course id through the
            // session.
            if (QiYuUtils.isInit()) {
                startQiyuChat();
            } else {
                cn.xiaoneng.model.TrailParams trailParams = new cn.xiaoneng.model.TrailParams();
                trailParams.ttl = AppContextHolder.getString(R.string.course_study_page) + mCourseTitle;
                trailParams.url = BaseConfig.baseUrl + "/course/" + mCourseId;
                CounselChatUtils.startAction(trailParams);
                AssistSession.getInstance().setChatSession(trailParams);
                AssistSession.getInstance().setConsultCourseId(mCourseId);
                CounselChatUtils.toCounselChat(getActivity());
                HashMap<String, String> params = new HashMap<>();
                params.put("from", "courseInfoPage");
                CloudAtlas.trackEvent("COUNCEL_CLICK", params);
            }

        } else if (i == R.id.tv_audition) {
            if (AssistModule.INSTANCE.isNoneRegisterState()) {
                CommonUtils.showLogonOrRegisterDialog(getChildFragmentManager());
                return;
            }
            onAuditionClick();
        } else if (i == R.id.ib_share) {
            ShareFragment fragment;
            // Before the detail has loaded, a default share fragment with no course data is shown.
            if (courseDetail == null) {
                fragment = new ShareFragment();
            } else {
                CourseInfo lesson = courseDetail.getLessonseInfo();
                fragment = ShareFragment.newInstance(lesson.getTitle(),
                        lesson.getSubTitle(),
                        String.valueOf(mCourseId));
            }
            fragment.show(getChildFragmentManager(), ShareFragment.TAG);
        }
    }

    /**
     * Opens the chat SDK with a consult source whose path depends on the session state and on book
     * mode. The course id is appended to that path. The title, subtitle and first non-null cover
     * are added when present. setAlwaysSend(true) requests that the product detail always be sent.
     */
    private void startQiyuChat() {
        boolean isXendSuc = AssistSession.getInstance().isInitialized();
        String productPath = isXendSuc ? "http://learn.edu.example/course/" : "http://www.edu.example/course/";
        if (isBookMode) {
            productPath = isXendSuc ? "http://learn.edu.example/book/" : "http://www.edu.example/book/";
        }
        CourseInfo lesson = courseDetail.getLessonseInfo();
        String title = isBookMode ? "教材详情" : "课程详情";
        ConsultSource source = new ConsultSource(productPath + lesson.getCourseId(), title, "custom info string");
        ProductDetail.Builder productDetailBuilder
                = new ProductDetail.Builder();
        if (!StringUtils.isEmpty(lesson.getTitle())) {
            productDetailBuilder.setTitle(lesson.getTitle());
        }

        if (!StringUtils.isEmpty(lesson.getSubTitle())) {
            productDetailBuilder.setDesc(lesson.getSubTitle());
        }
        List<Cover> covers = lesson.getCovers();

        if (covers != null && !covers.isEmpty()) {
            Cover cover;
            for (Iterator<Cover> iterator = covers.iterator(); iterator.hasNext(); ) {
                cover = iterator.next();
                if (cover != null) {
                    productDetailBuilder.setPicture(cover.getUrl());
                    break;
                }
            }
        }

        if (!StringUtils.isEmpty(productPath)) {
            productDetailBuilder.setUrl(productPath + lesson.getCourseId());
        }

        productDetailBuilder.setAlwaysSend(true);
        ProductDetail productDetail = productDetailBuilder.create();
        source.productDetail = productDetail;
        source.isSendProductonRobot = false;
        QiYuUtils.startChat(getActivity(), source);
    }

    /**
     * 试听事件
     */
    private void onAuditionClick() {
        // The price strategy must be non-null here. Except for sale type 1, a course with free
        // chapters creates a free order for them (STATE_ZERO) and ends in showOpenSuccess.
        // Otherwise it opens study directly with STATE_FOUR.
        PriceStrategy priceStrategy = courseDetail.getLessonseInfo().getPriceStrategy();
        int saleType = priceStrategy.getSaleType();
        if (saleType != 1) {
            List<Chapter> chapters = getFreeChapters();
            if (!chapters.isEmpty()) {
                createOrder(chapters, STATE_ZERO);
            } else {
                jumpToStudy(STATE_FOUR);
            }
        } else {
            jumpToStudy(STATE_FOUR);
        }
    }

    /**
     * 开课事件
     */
    @ReceiveEvents(name = "EVENT_ON_CLICK_COURSE_CHAPTER")
    private void onClickCourseChapter() {
        // A chapter tap from a page starts opening only while the buy button is enabled.
        if (buyButtonText.isEnabled()) {
            handleOpenCourse();
        }
    }

    /**
     * 试听事件
     */
    @ReceiveEvents(name = "EVENT_ON_CLICK_COURSE_FREE_CHAPTER")
    private void onClickFreeChapter() {
        // While the buy button is enabled, a free-chapter tap opens the course for sale type 1.
        // Any other sale type starts the trial.
        PriceStrategy priceStrategy = courseDetail.getLessonseInfo().getPriceStrategy();
        if (buyButtonText.isEnabled()) {
            if (priceStrategy.getSaleType() == 1) {
                handleOpenCourse();
            } else {
                onAuditionClick();
            }
        }
    }

    @ReceiveEvents(name = "CHANGE_TAB_TO_TEACHER")
    private void changeTabToTeacher(String any) {
        if (viewPager != null) {
            // Index 2 is the teacher page in course mode, where the pages are detail, catalog and
            // teacher.
            viewPager.setCurrentItem(2);
        }
    }

    @ReceiveEvents(name = "CHANGE_TAB_TO_CATALOG")
    private void changeTabToCatalog(String any) {
        if (viewPager != null) {
            // Index 1 is the catalog page in course mode.
            viewPager.setCurrentItem(1);
        }
    }

    @ReceiveEvents(name = "JUMP_TO_EVALUATIONS")
    private void jumpToEvaluations(String any) {
        EvaluationsActivity.start(getActivity(), mCourseId);
    }

    public void goBack() {
        // Back from any tab other than the first returns to the first tab. It finishes the
        // activity only from page 0.
        if (currentPage == 0) {
            getActivity().finish();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @ReceiveEvents(name = "COURSE_OPEN_SUCCESS")
    private void afterOpenCourse(StringBuilder orders) {
        // In book mode, a success shows the dispatch dialog and refreshes the price and stock,
        // staying on the page. For a course that is already open, the activity just finishes.
        // Otherwise study is launched with the order string and the strategy's agreement flag, and
        // then the activity finishes.
        EventBus2.clearEvents("COURSE_OPEN_SUCCESS");
        if (isBookMode) {
            showBuySuccessDialog();
            refreshCourseInfo();
            return;
        }
        CourseInfo lesson = courseDetail.getLessonseInfo();
        if (lesson.isOpen()) {
            getActivity().finish();
        } else {
            PriceStrategy priceStrategy = lesson.getPriceStrategy();
            boolean isAgreement = priceStrategy != null ? priceStrategy.isAgreement() : false;
            CourseStudyActivity.launchWithOrder(
                    getActivity(),
                    (int) mCourseId,
                    true,
                    orders == null ? null : orders.toString(),
                    isAgreement);
            getActivity().finish();
        }

    }

    private void trackDetailEnter() {
        // Records entry to the page: it sets the counsel chat trail to this course's page title
        // and URL and fires both analytics events.
        cn.xiaoneng.model.TrailParams trailParams = new cn.xiaoneng.model.TrailParams();
        trailParams.ttl = AppContextHolder.getString(R.string.course_detile_page) + mCourseTitle;
        trailParams.url = BaseConfig.baseUrl + "/course/" + mCourseId;
        CounselChatUtils.startAction(trailParams);
        MobclickAgent.onEvent(getActivity(), "INTO_COURSE_DETAIL_EVENT");
        CloudAtlas.endPage("INTO_COURSE_DETAIL_EVENT");
    }
}
