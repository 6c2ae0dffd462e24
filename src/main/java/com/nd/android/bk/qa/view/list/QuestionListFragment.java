/*
 * Shows a paged list of questions for a whole course, one catalog within it, or the current user.
 * It adds pull-to-refresh, paging triggered by scrolling and an optional statistics line.
 * onBaseCreate finds the views, builds the adapter over the shared evaluates list and loads the
 * first page. loadData picks the user or course request, and either result returns on the main
 * thread through onEvaluatesLoaded or onEvaluateError. Paging lives in page, loadingMore and
 * hasMore: loadingMore makes loadData advance the page and makes the result append instead of
 * replace. Refresh and the delete and publish events reset paging to page 1.
 */
package com.nd.android.bk.qa.view.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.bk.qa.R;
import com.nd.android.bk.qa.view.create.CreateQuestionActivity;
import com.nd.android.bk.qa.view.model.Evaluate;
import com.nd.android.bk.qa.view.model.PagerEvaluate;
import com.nd.android.bk.qa.view.service.AppClient;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionListFragment extends TrackAssistFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    private TextView addQuestionButton;
    private TextView addQuestionBottomButton;
    private TextView courseCountText;
    private TextView myCountText;
    private TextView emptyText;
    private RecyclerView  questionList;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout emptyContainer;

    /**
     * Catalog id 0 means the whole course. A non-zero id selects the dark refresh colours, the
     * night item layout and the bottom add button.
     */
    @Restore("COURSE_ID")
    private int mCourseId;
    @Restore("CATALOG_ID")
    private int mCatalogId;
    @Restore("IS_MY_QUESTION")
    private boolean isMyQuestion;
    @Restore("NEED_SHOW_STATISTICS")
    private boolean isNeedShowStatistics;

    private QuestionListAdapter adapter;
    /**
     * One-based number of the page last requested. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int page    = 1;
    private int pageSize = 20;
    private List<Evaluate> evaluates = new ArrayList<>();
    /**
     * Turned false once the adapter holds as many items as the server's count. Scroll paging then
     * stops until a refresh sets it back.
     */
    private boolean hasMore = true;
    /**
     * Set by the scroll listener just before loadData and cleared when a result arrives. It
     * decides whether page advances and whether results are appended.
     */
    private boolean loadingMore = false;

    /**
     * 新建课程评价Fragment
     *
     * @param courseId   课程ID
     * @param catalogId  目录ID (0代表查看课程整体评价)
     * @return 一个新建好的Fragment
     */
    public static QuestionListFragment newInstance(int courseId, int catalogId) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putInt("COURSE_ID", courseId);
        args.putInt("CATALOG_ID", catalogId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 新建评价列表fragment
     *
     * @param courseId 课程ID
     * @return 新的Fragment(查看课程整体评价)
     */
    public static QuestionListFragment newInstanceForCourse(int courseId) {
        return newInstance(courseId, 0);
    }

    /**
     * 新建评价列表Fragment(不传courseId )
     *
     * @return 新的Fragment(查看课程整体评价)
     */
    public static QuestionListFragment newInstanceForAll() {
        return newInstanceForCourse(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quesiton_list;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        initViews();

        setupAdapter();
        // The statistics request runs beside the list request and writes only to the count texts.
        if (isNeedShowStatistics) {
            loadStatistics();
        }
        loadData();
    }

    private void setupAdapter() {
        // The list object itself is shared, so the clear and addAll calls in onEvaluatesLoaded
        // show up after notifyDataSetChanged.
        adapter = new QuestionListAdapter(getActivity(), evaluates, mCatalogId != 0,
                isMyQuestion);
        questionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        questionList.setAdapter(adapter);
    }

    private void initViews() {

        emptyContainer = (RelativeLayout) findView(R.id.vg_empty_container);
        emptyText = (TextView) findView(R.id.tv_empty);
        emptyText.setText(R.string.bk_qa_no_question);

        addQuestionButton = (TextView) findView(R.id.tv_add_question);
        addQuestionBottomButton = (TextView) findView(R.id.tv_add_question_bottom);

        headerLayout = (RelativeLayout) findView(R.id.rl_course_question_list_header);
        courseCountText = (TextView) findView(R.id.tv_question_count_statistics);
        myCountText = (TextView) findView(R.id.tv_my_question_count_statistics);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.sr_question_list);

        if (mCatalogId != 0) {
            refreshLayout.setColorSchemeResources(R.color.primary_color_dark); // 刷新时旋转的小圈圈的颜色
            refreshLayout.setProgressBackgroundColorSchemeResource(R.color.bg_black); // 刷新时旋转的小圈圈的背景颜色
        } else {
            refreshLayout.setColorSchemeResources(R.color.primary_color); // 刷新时旋转的小圈圈的颜色
            refreshLayout.setProgressBackgroundColorSchemeResource(R.color.daytime_white_f5); // 刷新时旋转的小圈圈的背景颜色
        }
        refreshLayout.setOnRefreshListener(this);

        questionList = (RecyclerView) findView(R.id.rl_question_list);
        questionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every request turns the spinner on, so this guard keeps a second page request
                // from starting while one is still pending.
                if (refreshLayout.isRefreshing()) {
                    return;
                }
                RecyclerView.LayoutManager layoutManager = questionList.getLayoutManager();
                int lastPosition = ( (LinearLayoutManager) layoutManager ).findLastVisibleItemPosition();
                // Example: with 20 items loaded, scrolling down until position 15 (20 - 5) is
                // visible triggers a request for page 2.
                if (lastPosition >= layoutManager.getItemCount() - 5
                        && dy > 0 && hasMore) {
                    loadingMore = true;
                    loadData();
                }
            }
        });
        addQuestionButton.setOnClickListener(this);
        addQuestionBottomButton.setOnClickListener(this);


        // Catalog mode only reveals the bottom add button. Course and user modes choose between
        // the statistics header and the my-count text.
        if (mCatalogId != 0) {
            addQuestionBottomButton.setVisibility(View.VISIBLE);
        } else {
            if (isMyQuestion) {
                headerLayout.setVisibility(View.GONE);
                myCountText.setVisibility(View.VISIBLE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
                myCountText.setVisibility(View.GONE);
            }
        }
    }

    private void loadData() {
        // When offline nothing is requested and the spinner is left alone. A toast appears only if
        // items are already shown.
        if (CommonUtils.isNetworkConnected(AppContextHolder.getContext())) {
            if (loadingMore) {
                // Advancing before the call makes the API receive the next page; onEvaluateError
                // rolls it back.
                page++;
            }

            if (isMyQuestion) {
                loadMyEvaluates();
            } else {
                loadCourseEvaluates();
            }
        } else {
            if (!evaluates.isEmpty()) {
                showToast(AppContextHolder.getString(R.string.network_connet_fail));
            }
        }
    }

    private void loadCourseEvaluates()    {
        // Catalog id 0 requests the course-wide list, otherwise the catalog's list. Work is
        // subscribed on the io scheduler and results are delivered on the main thread.
        refreshLayout.setRefreshing(true);

        (mCatalogId == 0
                ? AppClient.INSTANCE.getApi().getCourseEvaluates(mCourseId, page, pageSize, false, 1)
                : AppClient.INSTANCE.getApi().getCourseEvaluatesByCatalog(mCourseId, page, pageSize, false, 1, mCatalogId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(evaluate -> {
                    onEvaluatesLoaded(evaluate);
                }, (e) -> {
                    onEvaluateError(e);
                });
    }

    private void onEvaluateError(Throwable e) {
        refreshLayout.setRefreshing(false);
        e.printStackTrace();
        showToast(e.getMessage());
        // Rolls back the page loadData advanced, so the next scroll asks for the same page again.
        if (loadingMore)           {
            page--;
        }
    }
    private void loadMyEvaluates() {
        refreshLayout.setRefreshing(true);

       // The user's own questions are paged with the same page and pageSize but take no course or
       // catalog id.
       AppClient.INSTANCE.getApi().getUserQuestions(page, pageSize)
                          .observeOn(AndroidSchedulers.mainThread())
                          .subscribeOn(Schedulers.io())
                          .subscribe(evaluate -> {
            onEvaluatesLoaded(evaluate);
        }, e -> {
            onEvaluateError(e);
        });
    }

    private void onEvaluatesLoaded(PagerEvaluate evaluate) {
        refreshLayout.setRefreshing(false);
        // A null result only ends load-more; the list and the visible views stay as they were.
        if (evaluate == null) {
            loadingMore = false;
            return;
        }
        // A count of 0 means there are no questions at all. The list is emptied and only the empty
        // view stays visible, with the header and my-count text hidden.
        if (evaluate.getCount() == 0) {
            if (!evaluates.isEmpty()) {
                evaluates.clear();
                adapter.notifyDataSetChanged();
            }
            loadingMore = false;
            emptyContainer.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            myCountText.setVisibility(View.GONE);
        } else {
            List<Evaluate> evaluateList = evaluate.getEvaluateList();
            // A non-zero count with an empty page leaves the list untouched and only clears
            // loadingMore.
            if (evaluateList != null && !evaluateList.isEmpty()) {
                emptyContainer.setVisibility(View.GONE);
                // Only course and user modes toggle these views here; catalog mode leaves them as
                // initViews set them.
                if (mCatalogId == 0) {
                    headerLayout.setVisibility(isMyQuestion ? View.GONE : View.VISIBLE);
                    myCountText.setVisibility(isMyQuestion ? View.VISIBLE : View.GONE);
                }
                // A first page or refresh replaces the list, and a load-more page is appended.
                if (!loadingMore) {
                    evaluates.clear();
                }
                evaluates.addAll(evaluateList);
                adapter.notifyDataSetChanged();
                // Example: count 45 with pageSize 20 gives 20, 40 and then 45 items after pages 1
                // to 3. Only at 45 does hasMore become false.
                if (adapter.getItemCount() == evaluate.getCount()) {
                    hasMore = false;
                }
                loadingMore = false;
            } else {
                loadingMore = false;
            }
        }
    }

    private void loadStatistics() {
        // The same course total request serves both modes; only the view receiving the formatted
        // text differs.
        AppClient.INSTANCE.getApi().getCourseEvaluateTotal(mCourseId, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(vo -> {
                    // A null result leaves the previous text in place.
                    if (vo == null) { return; }
                    String s = AppContextHolder.formatString(R.string.bk_question_statistics, vo.getReplyedQuesitonNum(),
                            vo
                            .getTotalQuestionNum());
                    if (isMyQuestion) {
                        myCountText.setText(s);
                    } else {
                        courseCountText.setText(s);
                    }
                }, e -> {
                    showToast(e.getMessage());
                });
    }

    @Override
    public void onRefresh() {
        page = 1;
        // a refresh always starts again from the first page
        loadingMore = false;
        // Re-enables scroll paging even if an earlier load reached the last page.
        hasMore = true;
        // With loadingMore false the page stays 1 and the result replaces the list.
        loadData();
        if(isNeedShowStatistics) {
            loadStatistics();
        }
    }

    /**
     * Deleting or publishing a question reloads the list from page 1, along with statistics when
     * they are enabled.
     */
    @ReceiveEvents(name = "EVENT_DELETE_QUESTION")
    private void onQuestionDelete()    {
        EventBus2.clearStickyEvents(new String[] {});
        onRefresh();
    }
    @ReceiveEvents(name = "EVENT_PUBLISH_SUCCEED")
    private void onPublishSucessed() {
        EventBus2.clearStickyEvents(new String[] {});
        onRefresh();
    }
    /**
     * Both add buttons open question creation for the current course and catalog ids.
     */
    @Override public void onClick(View v) {
        CreateQuestionActivity.start(getActivity(), mCourseId, mCatalogId);
    }
}
