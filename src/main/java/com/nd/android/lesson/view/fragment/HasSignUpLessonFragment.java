/*
 * Shows the signed-in user's enrolled courses in a pull-to-refresh list. The list is filled from a
 * local loader, while a paged network query runs alongside it. On each resume, a loader reads the
 * EnrolmentsCourse rows for the user's uid, flags the ones whose ids are among the downloaded
 * courses, and refills courseList in place; the adapter shares that list. In the same pass,
 * requestCourseList asks the server for page 1. Scrolling near the end asks for later pages,
 * guarded by isLoadingMore and a page count derived from totalCount. The network callbacks only
 * adjust totalCount, currentPage and the empty or failure layouts; courseList is filled only by
 * the loader callback.
 */
package com.nd.android.lesson.view.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.EnrolmentsCoursesQuery;
import com.nd.android.lesson.model.EnrolmentsCourse;
import com.nd.android.lesson.model.EnrolmentsCourses;
import com.nd.android.lesson.support.DownloadDbHelper;
import com.nd.android.lesson.view.adapter.LessonAdapter;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.cache.TotalCache;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.BaseFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.loader.ModelLoader;
import com.nd.hy.android.hermes.frame.loader.ResultCallback;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;

public class HasSignUpLessonFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LessonAdapter.OnCourseClickListener {
    
    /**
     * Generated once per class, so each restartLoader call in loadEnrolledCourses replaces the
     * same loader instead of adding another.
     */
    private static final int LOADER_ID = genLoaderId();
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private LessonAdapter adapter;
    private RelativeLayout networkFailLayout;
    private RelativeLayout loadFailLayout;
    private RelativeLayout noCourseLayout;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place rather than
     * reassigned.
     */
    private List<EnrolmentsCourse> courseList = new ArrayList<>();
    //当前页数
    private int currentPage = 1;
    //每页条数
    private int pageSize = 20;
    //总页数
    private int totalPages;
    /**
     * Total number of enrolled courses. It is seeded from TotalCache, overwritten by each
     * non-empty server page, and turned into totalPages by requestCourseList.
     */
    private int totalCount;
    /**
     * True while a load-more request is in flight. It blocks further scroll-triggered requests
     * until onSuccess or onFail clears it.
     */
    private boolean isLoadingMore;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_has_sign_up_lesson;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Views must be found before listeners are bound to them, and the cached total is read
        // here so the first requestCourseList in onResume already has a page count.
        initViews();
        bindListeners();
        loadUserTotalCount();
    }

    private void loadUserTotalCount() {
        // The cache key joins the user id with a fixed suffix, so each user keeps a separate
        // total.
        totalCount = TotalCache.getTotal(AssistModule.INSTANCE.getUserState().getUserId() + "_has_sign_up_fragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: the loader redraws the locally stored courses, and the network
        // request restarts from page 1.
        loadEnrolledCourses();
        requestCourseList(false);
    }

    /**
     * Bus handler for the network-availability event. It creates the adapter if none exists;
     * otherwise it updates the adapter's offline flag and redraws the rows for the new connection
     * state.
     */
    @ReceiveEvents(name = "IS_NET_WORK_AVAILABLE")
    private void isNetWorkAvailable() {
        if (adapter == null) {
            adapter = new LessonAdapter(getActivity(), courseList, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setOffline(!CommonUtils.isNetworkConnected(getActivity()));
            adapter.notifyDataSetChanged();
        }
    }

    private void loadEnrolledCourses() {
        // Restricts the loader to rows whose uid column equals the current user's id.
        QueryCondition query = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId());
        getLoaderManager().restartLoader(LOADER_ID, null, new ModelLoader<>(
                EnrolmentsCourse.class, new ResultCallback<List<EnrolmentsCourse>>() {
            @Override
            public void onResult(final List<EnrolmentsCourse> course) {
                // A null result leaves the current list and layouts untouched.
                if (course == null) {
                    return;
                } else {
                    // An empty result returns without clearing courseList. Only when offline is
                    // the list swapped for the network-failure layout.
                    if (course.isEmpty()) {
                        if (!CommonUtils.isNetworkConnected(getActivity())) {
                            networkFailLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // A non-empty result hides every empty or failure layout and shows the list
                    // again.
                    noCourseLayout.setVisibility(View.GONE);
                    networkFailLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }

                // With no scheduler given, defer runs markOfflineCourses on the calling thread at
                // subscribe time. The success action then replaces courseList's contents and sets
                // the offline flag. Any error goes to the empty error action, so the list stays as
                // it was.
                Observable.defer(new Func0<Observable<List<EnrolmentsCourse>>>() {
                    @Override
                    public Observable<List<EnrolmentsCourse>> call() {
                        return Observable.just(markOfflineCourses(course));
                    }
                }).subscribe(new Action1<List<EnrolmentsCourse>>() {

                    @Override
                    public void call(List<EnrolmentsCourse> courses) {
                        courseList.clear();
                        courseList.addAll(courses);
                        adapter.setOffline(!CommonUtils.isNetworkConnected(getActivity()));
                        adapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
            }
        }).setSelection(query.getSelection(), query.getSelectionArgs()));
    }

    /**
     * 标记下载课程
     *
     * @param courses
     */
    private List<EnrolmentsCourse> markOfflineCourses(List<EnrolmentsCourse> courses) {
        // Flags each course in place whose id is in the downloaded-id list, and returns the same
        // list. It never clears a flag, and a null or empty id list leaves every course unchanged.
        List<Long> downloadedCourseIds = DownloadDbHelper.getDownloadedCourseIds();
        if (downloadedCourseIds != null && downloadedCourseIds.size() > 0) {
            for (EnrolmentsCourse course : courses) {
                if (downloadedCourseIds.contains(course.getCourseId())) {
                    course.setHasOffLineCourseResource(true);
                }
            }
        }
        return courses;
    }

    /**
     * 获取课程列表
     *
     * @param isLoadMore 是否加载更多
     */
    private void requestCourseList(final boolean isLoadMore) {
        // Offline, no request is sent; the spinner is hidden so a pull gesture does not leave it
        // showing.
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            setRefreshing(false);
            return;
        }

        // Ceiling division: a totalCount of 45 with pageSize 20 gives 45 / 20 + 1 = 3 pages, 40
        // gives exactly 2, and 0 gives 0.
        if (totalCount % pageSize > 0) {
            totalPages = totalCount / pageSize + 1;
        } else {
            totalPages = totalCount / pageSize;
        }
        //如果不是加载更多,显示加载动画并从第一页开始加载
        if (isLoadMore) {
            // Load-more is skipped when one is already running, when there is at most one page, or
            // when currentPage has passed the last page. For example, after pages 1 to 3 of 3
            // succeed, currentPage is 4.
            if (isLoadingMore || totalPages <= 1 || currentPage > totalPages) {
                return;
            }
            isLoadingMore = true;
        } else {
            currentPage = 1;
        }
        setRefreshing(true);
        // Asks for pageSize items of page currentPage; currentPage is advanced only in onSuccess.
        EnrolmentsCoursesQuery query = new EnrolmentsCoursesQuery(pageSize, currentPage);
        executeRequest(query, new RequestCallback<EnrolmentsCourses>() {
            @Override
            public void onSuccess(EnrolmentsCourses courses) {
                setRefreshing(false);
                if (isLoadMore) {
                    isLoadingMore = false;
                }
                // Advanced after every success, so after a refresh of page 1 the next load-more
                // asks for page 2. A failure leaves it unchanged, so the same page is asked for
                // again.
                currentPage++;
                // Only a non-empty page updates totalCount, which the next requestCourseList turns
                // into totalPages. A null or empty page shows the no-course layout.
                if (courses != null && courses.getItems() != null && courses.getItems().size() > 0) {
                    totalCount = courses.getTotalCount();
                    if (noCourseLayout != null) {
                        noCourseLayout.setVisibility(View.GONE);
                    }
                } else {
                    noCourseLayout.setVisibility(View.VISIBLE);
                }
                if (!isLoadMore) {
                    // After a refresh the list returns to the top; load-more keeps the current
                    // scroll position.
                    recyclerView.scrollToPosition(0);
                }
            }

            @Override
            public void onFail(MessageProvider message) {
                setRefreshing(false);
                if (isLoadMore) {
                    isLoadingMore = false;
                }
                showToast(message.getMessage());
                // The failure layout replaces the list only when there is nothing to show. Its
                // click listener is onClick, which retries from page 1.
                if (courseList == null || courseList.size() <= 0) {
                    refreshLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadFailLayout.setOnClickListener(HasSignUpLessonFragment.this);
                }
            }
        });
    }

    private void bindListeners() {
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColor(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        refreshLayout.setOnRefreshListener(this);
        networkFailLayout.setOnClickListener(this);
        // Triggers load-more while scrolling down once the last visible row is within five of the
        // end; with 20 items, reaching position 15 qualifies. The guards in requestCourseList keep
        // repeated scroll events from sending duplicate requests.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initViews installs a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) HasSignUpLessonFragment.this.recyclerView
                        .getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                if (lastVisibleItem >= totalItemCount - 5 && dy > 0) {
                    requestCourseList(true);
                }
            }
        });
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.sr_has_sign_up_lesson);
        recyclerView = (RecyclerView) findView(R.id.rv_has_sign_up_lesson);
        networkFailLayout = (RelativeLayout) findView(R.id.rl_network_connet_fail);
        loadFailLayout = (RelativeLayout) findView(R.id.rl_load_fail);
        noCourseLayout = (RelativeLayout) findView(R.id.rl_no_has_sign_up_lesson);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Given the shared courseList, so the loader's in-place refill plus notifyDataSetChanged
        // is enough to redraw.
        adapter = new LessonAdapter(getActivity(), courseList, this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        // Swipe handler bound in bindListeners; it always refreshes from page 1.
        currentPage = 1;
        requestCourseList(false);
    }

    public void setRefreshing(final boolean isRefreshing) {
        if (refreshLayout == null) {
            return;
        }
        // A request to show the spinner while it is already showing is dropped. A request to hide
        // it always goes through.
        if (isRefreshing && refreshLayout.isRefreshing()) {
            return;
        }

        // The change is posted 50 ms later on the view's queue, and the view is checked for null
        // again when it runs.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 50);
    }

    @Override
    public void onClick(View v) {
        // Shared retry handler for the network-failure and load-failure layouts. Online, it
        // restores the list and refreshes from page 1; offline, it only shows a toast.
        if (CommonUtils.isNetworkConnected(getActivity())) {
            networkFailLayout.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            requestCourseList(false);
        } else {
            showToast((CharSequence)getString(R.string.network_connet_fail));
        }
    }

    @Override
    public void onCourseClick(EnrolmentsCourse course) {
        // Offline, only courses that markOfflineCourses flagged as having downloaded resources can
        // be opened.
        if (!CommonUtils.isNetworkConnected(getActivity()) && !course.isHasOffLineCourseResource()) {
            showToast(getString(R.string.no_net_and_no_course));
            return;
        }
        // The course id is narrowed to int for the launch call.
        CourseStudyActivity.launch(getActivity(), (int) course.getCourseId(), false);
    }
}
