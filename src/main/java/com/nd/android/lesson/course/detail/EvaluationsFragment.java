/*
 * Screen that lists a course's evaluations in pages of 20, with swipe-to-refresh, paging triggered
 * by scrolling and a tap-to-retry error view. onBaseCreate reads the course id from the activity
 * intent, binds and sets up the views, installs listeners and starts the first load, in that
 * order. Every load goes through loadEvaluations, which reads the shared page field, fetches on an
 * io thread and then, on the main thread, appends to items, clearing them first when page is 1.
 * The loading flag stops the scroll listener from starting a second page request while one is in
 * flight.
 */
package com.nd.android.lesson.course.detail;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CourseEvaluate;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class EvaluationsFragment extends TrackAssistFragment {
    /**
     * Evaluation count from the latest header; paging stops once the list holds that many
     * evaluations.
     */
    private int totalCount;
    private ImageView backButton;
    private EvaluationsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set before loadMore and cleared in both result callbacks, so scrolling starts at most one
     * page request at a time.
     */
    private boolean loading;
    private LinearLayoutManager layoutManager;
    /**
     * Fragment-owned rows, changed in place by each load and handed to the adapter again through
     * setItems.
     */
    private List<EvaluationItem> items = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout networkErrorLayout;
    /**
     * One-based page, read by loadEvaluations when its request runs; 1 means the list is replaced
     * rather than appended to.
     */
    private int page = 1;
    private long courseId;

    public static EvaluationsFragment newInstance() {
        return new EvaluationsFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_evaluations;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        loadCourseId();
        bindViews();
        setupViews();
        setListeners();
        refresh();
    }

    private void loadCourseId() {
        // A missing extra gives course id 0.
        courseId = getActivity().getIntent().getLongExtra("COURSE_ID", 0L);
    }

    private void bindViews() {
        backButton = (ImageView) findView(R.id.btn_back);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srl);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        networkErrorLayout = (RelativeLayout) findView(R.id.rl_network_connet_fail);
    }

    private void setupViews() {
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColorSchemeResource(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EvaluationsAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadFirstPage();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = adapter.getItemCount();
                // Paging starts only on downward scrolls, when the last visible row is within five
                // of the end and no load is running.
                if (dy > 0) {
                    if (lastVisibleItemPosition >= itemCount - 5 && !loading) {
                        // items includes the header row, hence size - 1: with 45 evaluations and
                        // 21 rows (header plus 20), 45 > 20 holds and the next page is requested.
                        if (totalCount > items.size() - 1) {
                            loading = true;
                            loadMore();
                        }
                    }
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        networkErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkErrorLayout.setVisibility(View.GONE);
                refresh();
            }
        });
    }

    private void loadMore() {
        // Derives the next page from the rows loaded minus the header: 21 rows give 20 / 20 + 1 =
        // 2, and 41 rows give 3.
        page = (adapter.getItemCount() - 1) / 20 + 1;
        page = page < 0 ? 0 : page;
        loadEvaluations();
    }

    private void refresh() {
        // Skips starting another load while the refresh spinner is already showing.
        if (!refreshLayout.isRefreshing()) {
            // Posted so the spinner and the load start later on the UI thread, after the current
            // call returns.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    showRefreshing();
                    reloadFirstPage();
                }
            });
        }
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void hideRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Swipe refresh calls this directly, because the layout already shows its spinner.
     */
    private void reloadFirstPage() {
        page = 1;
        loadEvaluations();
    }

    private void loadEvaluations() {
        // defer runs the blocking API call only at subscription, on the io scheduler, and reads
        // page at that moment.
        Observable.defer(new Func0<Observable<EvaluationsResult>>() {
            @Override
            public Observable<EvaluationsResult> call() {
                try {
                    return Observable.just(CourseApi.getCourseEvaluatesDetail(courseId, page, 20));
                } catch (BizException e) {
                    // Wrapping the BizException lets it reach the error callback below as a
                    // Throwable.
                    throw new RuntimeException(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<EvaluationsResult>() {
            @Override
            public void call(EvaluationsResult result) {
                loading = false;
                hideRefreshing();
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) {
                    items.clear();
                }
                if (result.getTotalEvaluate() != null) {
                    // Every result that carries a total updates totalCount and adds a header row.
                    totalCount = result.getTotalEvaluate().getEvaluateCount();
                    // view type 15: overall rating header
                    items.add(new EvaluationItem(15, result.getTotalEvaluate()));
                }

                if (result.getEvaluates() != null) {
                    for (CourseEvaluate evaluate : result.getEvaluates().getItems()) {
                        // view type 16: single evaluation
                        items.add(new EvaluationItem(16, evaluate));
                    }
                }

                // The list is handed to the adapter again and then redrawn, since setItems does
                // not notify.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                showList();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                loading = false;
                hideRefreshing();
                // A failed load keeps the rows already shown and shows the error view only when
                // nothing has been loaded.
                if (items.isEmpty()) {
                    showError();
                }
            }
        });
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
    }

    private void showError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
