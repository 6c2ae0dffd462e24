/*
 * Abstract base for a paged course list shown in a NestedScrollView with swipe-to-refresh and an
 * ad banner above it. onBaseCreate reads the arguments, binds the views, lets the subclass build
 * its adapter, wires the listeners and starts the first refresh, in that order because each step
 * uses fields set by the one before. A refresh resets the page to 1 and the ad counters, then
 * calls the subclass's requestData. Reaching the bottom of the scroll view asks the subclass for
 * the next page and calls requestData with loadingMore set. The ad request runs on an Rx io thread
 * and reports back on the main thread, where the shared counters decide between the empty view and
 * the network-error view.
 */
package com.nd.android.lesson.course;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.course.book.all.BookDividerDecoration;
import com.nd.android.lesson.course.book.all.BookListFragment;
import com.nd.android.lesson.course.classroom.LessonListActivity;
import com.nd.android.lesson.course.classroom.LessonListSubFragment;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.model.CourseType;
import com.nd.android.lesson.service.api.facade.AdvertisementApi;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.hermes.assist.ad.AdConfig;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.callback.DownloadStarter;
import com.nd.hy.android.hermes.assist.callback.OnCompleteListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.umeng.analytics.MobclickAgent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Subclasses supply initAdapter, requestData and getNextPage. hideLoading or reload is what clears
 * loadingMore after a scroll-triggered page, so no further page is requested until one of them
 * runs.
 */
public abstract class SubFragment extends TrackAssistFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private ProgressBarCircularIndeterminate loadingProgress;

    private NestedScrollView scrollView;
    protected RecyclerView recyclerView;
    protected TextView headerTitle;
    protected RelativeLayout headerView;
    protected RelativeLayout emptyView;
    private RelativeLayout networkErrorView;
    /**
     * When set, first-page loads are reported here instead of through the swipe spinner; see
     * showLoading and hideLoading.
     */
    private RefreshCallback refreshCallback;

    protected int pageSize;
    /**
     * 1-based page number. reload sets it to 1, and onRetry sets it to the subclass's next page,
     * never below 1.
     */
    protected int currentPage = 1;

    /**
     * True while a scroll-triggered page is loading; it stops the scroll listener from requesting
     * the same page again.
     */
    protected boolean loadingMore;

    protected CourseType courseType;

    // 广告相关的计数标记，每次刷新时重置
    private int adCompletedCount = 0;
    private int adNoContentCount = 0;
    /**
     * Stays -1 until loadAd picks the slot; the success handler copies it into the AdConfig.
     */
    protected int adPosition = -1;
    protected AdView adView;

    /**
     * A courseType of 0 yields the lesson list and any other value the book list; the arguments
     * bundle is attached empty.
     */
    public static SubFragment newInstance(int courseType) {
        Bundle args = new Bundle();
        SubFragment fragment;

        if (courseType == 0) {
            fragment = new LessonListSubFragment();
        } else {
            fragment = new BookListFragment();
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_list_sub;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        // The view fields are bound before initAdapter and the listener setup use them, and the
        // refresh comes last so the adapter is in place before the first requestData.
        readArguments();
        onFinish();
        initAdapter();
        onCancel();
        startRefresh();
    }

    private void readArguments() {
        courseType = (CourseType) getArguments().getSerializable("course_type");
    }

    /**
     * Binds every view field; it must run before anything that dereferences them.
     */
    private void onFinish() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srl);
        scrollView = (NestedScrollView) findView(R.id.scrollView);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        headerTitle = (TextView) findView(R.id.tv_header_title);
        emptyView = (RelativeLayout) findView(R.id.rl_empty);
        networkErrorView = (RelativeLayout) findView(R.id.rl_network_connet_fail);
        headerView = (RelativeLayout) findView(R.id.rl_header);
        adView = (AdView) findView(R.id.ad);
        loadingProgress = (ProgressBarCircularIndeterminate) findView(R.id.pb_loading);
    }

    private void onCancel() {

        refreshLayout.setOnRefreshListener(this);

        scrollView.setNestedScrollingEnabled(true);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Reads the current offset from the view itself. The bottom counts as reached when
                // the content height is no larger than offset plus viewport height: content 2000
                // px, viewport 800 px and offset 1200 px give 2000 <= 2000, which loads more.
                scrollY = scrollView.getScrollY();
                if (!loadingMore && scrollView.getChildAt(0).getMeasuredHeight() <= scrollY + scrollView.getHeight()) {
                    // 触发加载更多
                    onRetry();
                }
            }
        });
        networkErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view hides it and restarts a full refresh, including the ad
                // request.
                networkErrorView.setVisibility(View.GONE);
                startRefresh();
            }
        });
        adView.setiJump2CourseDetailsListener(new DownloadStarter() {
            @Override
            public void startDownload(long courseId, String courseTitle, String extra, OnCompleteListener onCompleteListener) {
                // Ad taps open the course the same way as a list tap; the extra text and the
                // completion listener are ignored.
                onCourseClick(courseId, courseTitle);
            }
        });
    }

    /**
     * Disables the swipe gesture so the callback's owner drives refreshing. If this is called
     * before the views are bound, the layout is null and the gesture stays enabled.
     */
    public void setRefreshCallback(RefreshCallback callback) {
        this.refreshCallback = callback;
        if (refreshLayout != null) {
            refreshLayout.setEnabled(false);
        }
    }

    protected void onCourseClick(long courseId, String title) {
        openCourse(courseId, title, 0);
    }

    /**
     * Shows the progress and asks the server whether the user is enrolled, then opens the study
     * page if so or the detail page with contextPackageId if not. A null answer only hides the
     * progress; a failure hides it and shows the error message as a toast.
     */
    protected void openCourse(final long courseId, final String title, final int contextPackageId) {
        loadingProgress.show();
        executeRequest(new CourseEnrollmentCheck(courseId), new RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean isEnrolled) {
                loadingProgress.hide();
                if (isEnrolled == null) {
                    return;
                }

                //若学了有课程 则跳课程学习页 如果未学习则跳转详情页
                if (isEnrolled) {
                    CourseStudyActivity.launch(getActivity(), (int) courseId, false);
                }else{
                    // The analytics event is logged only on the detail-page path.
                    MobclickAgent.onEvent(getActivity(), "INTO_COURSE_DETAIL_FROME_COURSE_LIST");
                    int packageId = contextPackageId;

                    CourseDetailActivityV2.startWithPackage(getActivity(), courseId, title, packageId);
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider error) {
                loadingProgress.hide();
                showToast(error.getMessage());
            }
        });

    }

    protected abstract void initAdapter();

    /**
     * Applies theme colors to the refresh spinner, then installs the layout manager, divider and
     * adapter on the list.
     */
    protected void setupRecyclerView(RecyclerView.Adapter adapter) {
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColor(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        // The list itself never scrolls vertically, so all scrolling goes through the
        // NestedScrollView whose listener detects the bottom; nested scrolling is turned off on
        // the list for the same reason.
        layoutManager = new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BookDividerDecoration());
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Clamps the subclass's next page to at least 1, so a return of 0 becomes 1. It sets
     * loadingMore before requesting so the scroll listener doesn't fire a second request.
     */
    private void onRetry() {
        currentPage = getNextPage();
        if(currentPage < 1) {
            currentPage = 1;
        }
        loadingMore = true;
        requestData();
    }

    /**
     * Shared by swipe refresh and startRefresh. Clearing loadingMore here lets paging resume even
     * if a previous page never finished.
     */
    protected void reload() {
        currentPage = 1;
        loadingMore = false;
        resetCounters();
        requestData();
    }

    /**
     * Skipped while a refresh is already showing. The work is posted to the layout's queue, so it
     * runs later on the main thread rather than inside the caller. It shows loading, reloads page
     * 1 and requests the ad.
     */
    protected void startRefresh() {
        if(!refreshLayout.isRefreshing()) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    reload();
                    loadAd();
                }
            });
        }
    }

    // ========== 广告相关逻辑 start ==========

    protected void recordAdResponse() { adCompletedCount++; }
    /**
     * Both tests need exactly two records since the last reset. Each loadAd call records one
     * response, plus one failure when the ad is empty or errors. The second record therefore has
     * to come from another caller of these protected methods before the empty or error view can
     * appear.
     */
    protected boolean isAllAdResponded() { return adCompletedCount == 2; }

    protected void recordAdFailure() { adNoContentCount++; }
    protected boolean isAdNoContent() { return adNoContentCount == 2; }

    protected void loadAd() {
        // A lesson list hosted by any activity other than LessonListActivity loads no ad.
        // Otherwise the lesson list uses slot 8 and every other subclass uses slot 25.
        if (!(getActivity() instanceof LessonListActivity) && this instanceof LessonListSubFragment)
            return;
        if(this instanceof LessonListSubFragment) {
            adPosition = 8;
        } else {
            adPosition = 25;
        }
        AdvertisementApi.getAdvertisements(adPosition)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onAdSuccess((BaseEntry<Advertisement>) o);
                    }

                    public void onAdSuccess(BaseEntry<Advertisement> response) {
                        recordAdResponse();
                        // Any response counts as answered. Only a non-empty item list shows the
                        // banner; anything else is recorded as a failure.
                        Advertisement advertisement = response.getData();
                        if (advertisement != null && advertisement.getItems() != null
                                && !advertisement.getItems().isEmpty()) {
                            AdConfig config = new AdConfig();
                            config.position = adPosition;
                            config.roundCorners = false;
                            config.showClose = false;
                            config.items = advertisement.getItems();
                            config.removePadding = true;
                            config.selectedDotAttr = R.attr.ic_ad__lesson_point_selected;
                            config.ratio = 0.4375F;
                            config.height = MixedUtils.getScreenDimention(getActivity())[0];
                            adView.setData(config);
                            adView.setVisibility(View.VISIBLE);
                        } else {
                            recordAdFailure();
                            // An empty ad leads to the empty state, not the error view, once both
                            // counters reach two.
                            if (isAdNoContent() && isAllAdResponded()) {
                                showEmptyState();
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onAdError((Throwable) o);
                    }

                    public void onAdError(Throwable e) {
                        // An error counts as both a response and a failure, moving both counters
                        // together, and ends in the network-error view.
                        recordAdResponse();
                        recordAdFailure();
                        if (isAdNoContent() && isAllAdResponded()) {
                            showNetworkError();
                        }
                    }
                });
    }

    // ========== 广告相关逻辑 end ==========

    protected void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        networkErrorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    protected void showNetworkError() {
        emptyView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Returns early when the list is already visible, so the header is made visible only when the
     * list changes from hidden to shown. The empty and error views never hide the header.
     */
    protected void showContent() {
        if (recyclerView.getVisibility() == View.VISIBLE) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
    }

    protected void resetCounters() {
        adCompletedCount = 0;
        adNoContentCount = 0;
    }

    protected abstract void requestData();

    protected abstract int getNextPage();

    /**
     * Swipe-to-refresh reloads the list only. Unlike startRefresh, it neither calls showLoading
     * nor requests the ad, though the ad counters are still reset.
     */
    @Override
    public void onRefresh() {
        reload();
    }

    /**
     * With a callback set, the first page is announced to it. Later pages, or any page without a
     * callback, show the swipe spinner after 50 ms.
     */
    protected void showLoading() {
        if (refreshCallback != null && currentPage == 1) {
            refreshCallback.onLoadStart();
        } else {
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            }, 50);
        }
    }

    /**
     * Clears loadingMore so paging can continue. The spinner is stopped after the same 50 ms delay
     * that showLoading uses, so a hide posted after a show still runs after it.
     */
    protected void hideLoading() {
        if (refreshCallback != null && currentPage == 1) {
            refreshCallback.onLoadFinished();
        }
        loadingMore = false;
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 50);
    }

    /**
     * Lets a host take over the first-page loading indicator; it is set through
     * setRefreshCallback.
     */
    public interface RefreshCallback {
        /**
         * 数据开始刷新
         */
        void onLoadStart();

        /**
         * 数据刷新完毕
         */
        void onLoadFinished();
    }

}
