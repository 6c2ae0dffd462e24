/*
 * Shows the paged live schedule list and routes taps on its rows. loadSchedules fetches a page
 * through CourseApi on an io thread and adds it to schedules. It turns the page into ValuePairs,
 * putting a date header the first time each live date appears across pages; the adapter is created
 * on the first non-empty page. Pull-to-refresh resets to page 1, and scrolling near the end loads
 * the next page. A tap on a row that is live and not ending goes through LiveEnterHelper with this
 * fragment as listener; other rows go through an enrollment check to the study or detail page.
 */
package com.nd.android.lesson.live;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.course.classroom.LessonListActivity;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.android.lesson.view.base.ValuePair;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.callback.OnCompleteListener;
import com.nd.hy.android.hermes.assist.view.base.TrackBaseFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.CounselFloatView;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * <p>
 * Description: 直播课预告
 * </p>
 */
public class LiveListFragment extends TrackBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, LiveEnterHelper.LiveEnterListener {

    private RecyclerView recyclerView;

    private LiveListAdapter adapter;

    /**
     * Set by the scroll listener before a page load and cleared when the load succeeds or fails,
     * so only one load-more runs at a time.
     */
    private boolean loadingMore;

    private int pageSize = 20;

    /**
     * Next page to request, starting at 1. It moves on only after a non-empty page arrives, so an
     * empty or failed load asks for the same page next time.
     */
    private int pageIndex = 1;

    private SwipeRefreshLayout refreshLayout;

    private ProgressBarCircularIndeterminate loadingView;

    private TextView deleteView;

    /**
     * Dates that already have a header, across all pages loaded since the last reset.
     */
    List<String> liveDates = new ArrayList<String>();

    /**
     * Every schedule loaded so far; its size modulo pageSize tells whether the last page was full.
     */
    List<LiveCourseSchedules> schedules = new ArrayList<LiveCourseSchedules>();

    private CounselFloatView counselView;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        setHeaderTitle("直播课预告");
        initViews();
        bindListeners();
        loadSchedules();
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int lastVisibleItemPosition =
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                int itemCount = adapter.getItemCount();
                // 倒数第5个项目的时候就自动加载下一页
                if (dy > 0 && (lastVisibleItemPosition >= itemCount - 5) && !loadingMore
                        && schedules.size() % pageSize == 0) {
                    loadingMore = true;
                    loadSchedules();
                }
            }

        });
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        recyclerView = findView(R.id.rv_live);
        refreshLayout = findView(R.id.srl_live);
        loadingView = findView(R.id.pb_loading);
        deleteView = findView(R.id.tv_delete);
        counselView = findView(R.id.iv_counsel);
        deleteView.setVisibility(View.GONE);
        // 下拉刷新加载中的样式
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColor(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        counselView.bind("LiveHasOpenCounsel", "live");
    }

    /**
     * 加载直播课
     */
    private void loadSchedules() {
        // A page-one load after earlier data clears both lists, so headers and the paging check
        // start over; a first load skips this because the lists are empty.
        if (pageIndex == 1 && !liveDates.isEmpty()) {
            liveDates.clear();
            schedules.clear();
        }
        setRefreshing(true);
        CourseApi.getLiveSchedules(AssistSession.getInstance().getStatus(), true, true, pageSize, pageIndex,
                true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LiveCourseSchedules>>() {

                    @Override
                    public void call(List<LiveCourseSchedules> list) {
                        loadingMore = false;
                        setRefreshing(false);
                        // A null or empty page changes nothing, leaving pageIndex and the adapter
                        // as they were.
                        if (list != null && list.size() > 0) {
                            schedules.addAll(list);
                            List<ValuePair> newList = new ArrayList<ValuePair>();
                            for (final LiveCourseSchedules s : list) {
                                // Example: page one ends with dates A and B. If page two starts
                                // with B, only its rows are added and no second B header appears.
                                if (!liveDates.contains(s.getLiveDate())) {
                                    liveDates.add(s.getLiveDate());
                                    // 0: 日期标题
                                    newList.add(new ValuePair(0, s.getLiveDate()));
                                }
                                // 1: 直播条目
                                newList.add(new ValuePair(1, s));
                            }
                            // The adapter, layout manager and click listener are set up once, on
                            // the first non-empty page.
                            if (adapter == null) {
                                adapter = new LiveListAdapter(newList, getActivity());
                                recyclerView.setAdapter(adapter);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                adapter.setItemClickListener(new OnItemClickListener() {

                                    @Override
                                    public void onItemClick(View v, int position) {
                                        LiveCourseSchedules s =
                                                (LiveCourseSchedules) (adapter.getItem(position).getValue());
                                        // Only schedule rows have a click listener, so the cast
                                        // holds. Live rows open the live room unless the adapter
                                        // marked them ending, and onFinish or onError hides the
                                        // loading view again.
                                        if (s.getCurrentInfo().contains("正在直播") && !s.isLiveEnding()) {
                                            loadingView.show();
                                            LiveEnterHelper.openLiveRoom(getActivity(), s.getCourseId(),
                                                    s.getLiveId(), LiveListFragment.this);
                                        } else {
                                            enterCourse(s.getCourseId(), s.getTitle(), null, null);
                                        }
                                    }
                                });
                            }
                            // 处理分页加载
                            if (pageIndex == 1) {
                                // Page one replaces the adapter's list, and later pages append to
                                // it.
                                adapter.setItems(newList);
                            } else {
                                adapter.addItems(newList);
                            }
                            pageIndex++;
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable error) {
                        loadingMore = false;
                        setRefreshing(false);
                        showToast(error.getMessage());
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragmen_live_list;
    }

    public void setRefreshing(final boolean b) {
        // The indicator change runs 50 ms later on the layout's message queue, in the order calls
        // were posted.
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshLayout.setRefreshing(b);
            }
        }, 50);
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes loadSchedules clear the cached dates and schedules before fetching.
        pageIndex = 1;
        loadSchedules();
    }

    /**
     * 课程入学检查
     */
    private void enterCourse(final long id, final String title, final String descRes,
                             final OnCompleteListener confirmAction) {
        loadingView.show();
        executeRequest(new CourseEnrollmentCheck(id), new RequestCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                loadingView.hide();
                // A null result only hides the loading view. true means enrolled and opens the
                // study page; false opens the detail page to sign up.
                if (result == null) {
                    return;
                }
                if (result) {
                    CourseStudyActivity.launch(getActivity(), (int) id, false);
                } else {
                    // 跳转到详情界面去报名
                    CourseDetailActivityV2.start(getActivity(), id, title);
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider messageProvider) {
                loadingView.hide();
                showToast(messageProvider.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        LessonListActivity.start(getActivity());
    }

    /**
     * LiveEnterHelper callbacks: both hide the loading view shown before openLiveRoom, and onError
     * also shows the message as a toast.
     */
    @Override
    public void onFinish() {
        loadingView.hide();

    }

    @Override
    public void onError(String errorInfo) {
        loadingView.hide();
        showToast(errorInfo);
    }
}
