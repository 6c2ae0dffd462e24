/*
 * Shows a paged, pull-to-refresh list of recommended courses for the coupon id passed in the
 * COUPON_ID extra, and opens the item the user taps. onBaseCreate binds the views, wires the
 * listeners, builds the adapter over dataList and requests page 1. After that, loadCourses is
 * re-entered from pull-to-refresh, the retry view, onResume and the scroll listener. The page
 * counters, isLoading and dataList are shared between those entry points and the request
 * callbacks. Course-type items go through an enrollment check that picks the study or detail
 * screen, while other items open book detail directly.
 */
package com.nd.android.lesson.view.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.action.CourseRecommendationQuery;
import com.nd.android.lesson.course.classroom.CourseRecommendAdapter;
import com.nd.android.lesson.course.detail.BookDetailActivity;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.model.CourseRecommendedList;
import com.nd.android.lesson.model.SimpleCourseRecommended;
import com.nd.android.lesson.model.SimpleCourseRecommendedList;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.layoutmanager.GridDividerItemDecoration;
import com.nd.hy.android.hermes.frame.action.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class CourseSelectActivity extends SingleActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnItemClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView courseList;
    private RelativeLayout loadFailView;
    private RelativeLayout networkFailView;
    @Restore
    private CourseRecommendAdapter adapter;
    @Restore
    private List<SimpleCourseRecommended> dataList;
    private LinearLayoutManager layoutManager;
    @Restore
    private int couponId;
    /**
     * Page size sent with each query; the scroll listener's 20-item threshold uses the same
     * number.
     */
    private int pageSize = 20;
    /**
     * Derived from totalCount on each loadCourses call; it stays 0 until a first response arrives,
     * which blocks load-more until then.
     */
    private int pageCount;
    /**
     * Next page to request: reset to 1 for a full reload and advanced after every successful
     * response, even an empty one.
     */
    private int currentPage = 1;
    private int totalCount;
    private boolean isLoading;
    private GridDividerItemDecoration itemDecoration;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_select;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is absent; the value goes into every recommendation query.
        couponId = getIntent().getIntExtra("COUPON_ID", 0);
        // Order matters: the listeners and the RecyclerView setup use the bound views, and the
        // first request's callback writes into the dataList and adapter that setupRecyclerView
        // creates.
        bindViews();
        bindListeners();
        setupRecyclerView();
        loadCourses(false);
    }

    /**
     * 获取课程列表
     */
    private void loadCourses(final boolean isLoadMore) {
        // When offline, only the spinner is stopped; no toast or failure view is shown from here.
        if (!CommonUtils.isNetworkConnected(this)) {
            setRefreshing(false);
            return;
        }
        if (isLoading) {
            return;
        }
        // Ceiling division, e.g. totalCount 45 with pageSize 20 gives 2 full pages plus a
        // remainder of 5, so pageCount is 3.
        if (totalCount % pageSize > 0) {
            pageCount = (totalCount / pageSize) + 1;
        } else {
            pageCount = totalCount / pageSize;
        }

        if (!isLoadMore) {
            currentPage = 1;
        } else {
            // Load-more stops when everything fits on one page or all pages were fetched: with
            // pageCount 3, requests for pages 2 and 3 run, and currentPage 4 returns here.
            if (pageCount <= 1 || currentPage > pageCount) {
                return;
            }
        }
        // A request already in flight blocks a second one, so fast scrolling cannot issue the same
        // page twice.
        isLoading = true;
        setRefreshing(true);
        executeRequest(new CourseRecommendationQuery(couponId, pageSize, currentPage),
                new RequestCallback<CourseRecommendedList>() {
                    @Override
                    public void onSuccess(CourseRecommendedList courseRecommendedList) {
                        isLoading = false;
                        currentPage++;
                        setRefreshing(false);
                        // A null or empty result leaves the current list untouched, even on a full
                        // reload.
                        if (courseRecommendedList == null || courseRecommendedList.getItems().size() <= 0) {
                            return;
                        }
                        SimpleCourseRecommendedList simpleCourseRecommendedList = SimpleCourseRecommendedList.getInstance(courseRecommendedList);
                        totalCount = simpleCourseRecommendedList.getTotalCount();
                        // A full reload keeps the old items visible until new data arrives and
                        // then replaces them; load-more appends to them.
                        if (!isLoadMore) {
                            dataList.clear();
                        }
                        dataList.addAll(simpleCourseRecommendedList.getItems());
                        // the adapter shows its own copy of the list (setCourses), not dataList
                        adapter.setCourses(dataList);
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider messageProvider) {
                        isLoading = false;
                        setRefreshing(false);
                        showToast(messageProvider.getMessage());
                        // The failure view replaces the list only when nothing has been loaded;
                        // with items on screen, the toast is the only feedback.
                        if (dataList == null || dataList.size() == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            loadFailView.setVisibility(View.VISIBLE);
                            loadFailView.setOnClickListener(CourseSelectActivity.this);
                        }
                    }
                });
    }

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(this);
        dataList = new ArrayList<>();
        adapter = new CourseRecommendAdapter(this, dataList);
        adapter.setOnItemClickListener(this);
        courseList.setLayoutManager(layoutManager);
        courseList.setAdapter(adapter);
        // The decoration is created only when none exists yet, and the same instance is added to
        // the list.
        if (itemDecoration == null) {
            itemDecoration = new GridDividerItemDecoration(this);
        }
        courseList.addItemDecoration(itemDecoration);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        loadFailView.setOnClickListener(this);
        courseList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = courseList.getLayoutManager();
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                //获取最后一个可见的ItemPosition
                int lastItemPosition = linearManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // 判断是否接近列表末尾，并且正在向下滑动
                if (lastItemPosition >= (itemCount - 20) && dy > 0) {
                    // With itemCount 20 the threshold is 0, so any downward scroll triggers a
                    // call; isLoading and the page checks in loadCourses filter out the repeats.
                    loadCourses(true);
                }
            }
        });
    }

    private void bindViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.sr_course));
        courseList = ((RecyclerView) findViewById(R.id.rv_course));
        loadFailView = (RelativeLayout) findViewById(R.id.rl_load_fail);
        networkFailView = (RelativeLayout) findViewById(R.id.rl_network_connet_fail);
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColorSchemeResource(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        titleView.setText(getString(R.string.select));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_left) {
            finish();
        } else if (id == R.id.rl_load_fail) {
            // Retry checks connectivity first and keeps the failure view up, with a toast, while
            // offline.
            if (!CommonUtils.isNetworkConnected(CourseSelectActivity.this)) {
                showToast(getText(R.string.network_connet_fail));
                return;
            }
            loadFailView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            loadCourses(false);
        }
    }

    /**
     * The spinner change is posted 50 ms later instead of applied at once; calls made back to back
     * take effect in the order they were made.
     */
    public void setRefreshing(final boolean refreshing) {
        if (refreshLayout==null){
            return;
        }
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout == null) {// 防止刷新消失的时候，已经退出界面了
                    return;
                }
                refreshLayout.setRefreshing(refreshing);
            }
        }, 50);

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads from page 1.
        loadCourses(false);
    }

    /**
     * 打开课程
     */
    private void openCourse(final long courseId, final String title) {
        // The refresh spinner also serves as the progress indicator for the enrollment check.
        setRefreshing(true);
        executeRequest(new CourseEnrollmentCheck(courseId), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean courseResult) {
                setRefreshing(false);
                // true opens the study screen, false opens the course detail, and null does
                // nothing beyond stopping the spinner.
                if (courseResult == null) {
                    return;
                }
                if (courseResult) {
                    CourseStudyActivity.launch(CourseSelectActivity.this, (int) courseId, false);
                } else {
                    CourseDetailActivityV2.start(CourseSelectActivity.this, courseId, title);
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                setRefreshing(false);
                showToast(messageProvider.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no network the offline view replaces the list on every resume, and the list is
        // restored here when the connection returns.
        if (!CommonUtils.isNetworkConnected(CourseSelectActivity.this)) {
            networkFailView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            return;
        }
        if (networkFailView.getVisibility() == View.VISIBLE) {
            networkFailView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        // Loading only when the list is empty keeps the list and its paging state when the user
        // returns from a detail screen.
        if (dataList.size() <= 0){
            loadCourses(false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        SimpleCourseRecommended simpleCourseRecommended = dataList.get(position);
        if (simpleCourseRecommended == null) {
            return;
        }
        // 业务类型 6 按课程打开，其余按图书详情打开
        if (simpleCourseRecommended.getBusinessType() == 6) {
            // Course items go through the enrollment check in openCourse; other types open book
            // detail without a request.
            openCourse(simpleCourseRecommended.getId(), simpleCourseRecommended.getTitle());
        } else {
            BookDetailActivity.start(this, simpleCourseRecommended.getId(), simpleCourseRecommended.getTitle());
        }
    }
}
