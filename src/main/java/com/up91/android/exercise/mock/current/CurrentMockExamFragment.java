/*
 * Shows either the current mock exams or, when IS_HISTORY is set, a paged history in a
 * pull-to-refresh list. The presenter must exist before the views are built because it registers
 * itself through setPresenter and the first load then runs on it. The presenter reports back
 * through onLoadStart, onFinish, setTotalCount, showExams, onRetry, onError and onCancel, and
 * onRetry swaps the list for an empty view. In history mode, scrolling down to the last row
 * requests the next page while fewer items are shown than the server's total.
 */
package com.up91.android.exercise.mock.current;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up91.android.exercise.R;

import java.util.List;

public class CurrentMockExamFragment extends AssistFragment implements CurrentMockExamContract.ExamListView {
    private final String tag = "CurrentMockExamFragment";
    @Restore("IS_HISTORY")
    private boolean isHistory = false;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CurrentMockExamContract.Presenter presenter;
    private ExamAdapter adapter;
    /**
     * This is the 1-based history page number, and a pull refresh resets it to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private View emptyView;
    private View loadingView;
    private View loadFailView;
    /**
     * Holds the server's total for the history. It stays 0 until a page arrives, so no
     * scroll-triggered load happens before then.
     */
    private int totalCount = 0;
    private AppCompatImageView bgImage;
    private View trackerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_current_mock_exam;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        initPresenter();
        initViews();
        if (isHistory) {
            presenter.loadPage(pageIndex, pageSize);
        } else {
            presenter.loadCurrent();
        }
    }

    private void initPresenter() {
        // The constructor calls setPresenter on this fragment, so the new instance needs no
        // assignment here.
        new CurrentMockExamPresenter(this);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_current_mock_exam);
        trackerView = findView(R.id.fl_tracker_view);
        refreshLayout = (SwipeRefreshLayout) findView(R.id.srl_mock_exam);
        bgImage = (AppCompatImageView) findView(R.id.iv_current_mock_bg);
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColor(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Keeps the tracker view scrolled in step with the list in both modes, before the
                // history-only paging check.
                trackerView.scrollBy(dx,dy);

                if (!isHistory) {
                    return;
                }
                int lastVisibleItem = ((LinearLayoutManager) CurrentMockExamFragment.this.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = adapter.getItemCount();
                // dy>0 表示向下滑动
                if (dy > 0) {
                    // Loads more only when the last row is visible and the server has more. For
                    // example, with 20 of 35 items loaded and row 19 visible, a load starts.
                    if ((lastVisibleItem >= totalItemCount - 1) && (totalItemCount < totalCount)) {
                        //判断是否正在加载
                        if (!CurrentMockExamFragment.this.presenter.isLoading()) {
                            // The next page is derived from the item count. 20 items with a page
                            // size of 10 give page 3, and 25 items also give 25/10+1 = 3.
                            pageIndex = totalItemCount / pageSize + 1;
                            CurrentMockExamFragment.this.presenter.loadPage(pageIndex, pageSize);
                        }
                    }
                }
            }
        });
        if (!ThemeManager.isDayTheme()) {
            findView(R.id.v_bg).setVisibility(View.GONE);
        }

        if (isHistory) {
            bgImage.setVisibility(View.GONE);
            // 列表顶部留出44dp
            recyclerView.setPadding(0, CommonUtils.convertDpToPx(AppContextHolder.getContext(), 44), 0, 0);
        }

        refreshLayout.setOnRefreshListener(() -> {
            // The spinner is switched off at once, and the presenter's onLoadStart turns it back
            // on for the new load.
            setRefreshing(false);
            if (isHistory) {
                pageIndex = 1;
                presenter.loadPage(pageIndex, pageSize);
            } else {
                presenter.loadCurrent();
            }
        });
    }

    private void showEmptyView() {
        ViewStub viewStub = (ViewStub) findView(R.id.vs_empty);
        if (viewStub != null) {
            // A ViewStub inflates only once and is then removed, so later calls find null and
            // reuse the emptyView from the first inflation.
            emptyView = viewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        TextView empty = (TextView) findView(R.id.tv_empty);
        Drawable drawable = AppContextHolder.getContext().getResources().getDrawable(R.drawable.ic_no_book_data);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        empty.setCompoundDrawables(null, drawable, null, null);
        empty.setText(R.string.current_no_mock_exam);
    }

    @Override
    public void showExams(List<SimulateExam> exams) {
        // An empty list is treated like no data, so the list is hidden and the empty view is
        // shown.
        if (exams.isEmpty()) {
            onRetry();
        } else {
            hideStatusViews();
            showExamList(exams);
        }
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    private void showExamList(List<SimulateExam> exams) {
        refreshLayout.setVisibility(View.VISIBLE);
        // The adapter keeps the presenter's own list, which the presenter fills again or appends
        // to. A notify therefore shows new pages without creating a new adapter.
        if (adapter == null) {
            adapter = new ExamAdapter(exams, getActivity(), isHistory);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void hideStatusViews() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (loadFailView != null) {
            loadFailView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadStart() {
        setRefreshing(true);
    }

    @Override
    public void onFinish() {
        setRefreshing(false);
    }

    private void setRefreshing(boolean toggle) {
        refreshLayout.setRefreshing(toggle);
    }

    @Override
    public void setPresenter(CurrentMockExamPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(String errorMsg) {
        ToastUtils.showToast(errorMsg);
    }

    @Override
    public void onCancel() {
        // The failure layout is inflated on the first failure only, and the list and other views
        // keep their state.
        ViewStub viewStub = (ViewStub) findView(R.id.vs_load_fail);
        if (viewStub != null) {
            loadFailView = viewStub.inflate();
        }
    }

    @Override
    public void onRetry() {
        // Hides the list along with its pull-to-refresh, and showExamList makes it visible again
        // when data arrives.
        refreshLayout.setVisibility(View.GONE);
        showEmptyView();
    }

}
