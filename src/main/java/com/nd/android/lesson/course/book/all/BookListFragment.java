/*
 * Shows the paged list of books inside the SubFragment frame, whose base supplies the header, ad
 * view, loading, empty and error states. onBaseCreate sets up the empty-state view, creates the
 * presenter (which registers itself through setPresenter) and hands the adapter to the recycler
 * setup. requestData asks the presenter for page currentPage in pages of 20. The presenter then
 * calls back onLoadStart, then onFinish, setTotalCount and showBooks, or onError and onCancel on
 * failure. The books list is the same instance the adapter reads, so it is only ever changed in
 * place.
 */
package com.nd.android.lesson.course.book.all;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.SubFragment;
import com.nd.android.lesson.course.detail.BookDetailActivity;
import com.nd.android.lesson.model.CourseRecommended;

import java.util.ArrayList;
import java.util.List;

/**
 * 教材列表Fragment
 */

public class BookListFragment extends SubFragment implements BookListContract.BookListView, OnBookClickListener {

    private BookListPresenter presenter;
    private BookAdapter adapter;
    private List<CourseRecommended> books = new ArrayList<>();
    private ImageView noDataIcon;
    private TextView noDataText;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        headerTitle.setText("教材列表");
        initNoDataView();
        initPresenter();
        setupRecyclerView(adapter);
    }

    private void initNoDataView() {
        noDataIcon = (ImageView) findView(R.id.iv_no_paper);
        noDataText = (TextView) findView(R.id.tv_paper_select_no_result);
        noDataIcon.setImageResource(R.drawable.ic_no_book_data);
        noDataText.setText("暂无教材");
    }

    @Override
    public void onLoadStart() {
        recordAdResponse();
        showLoading();
    }

    @Override
    public void onFinish() {
        recordAdFailure();
        hideLoading();
    }

    @Override
    public void setPresenter(BookListPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(String errorMsg) {
        showToast(errorMsg);
    }

    @Override
    public void onCancel() {
        // A failed load ends load-more mode, and the network error page replaces the list only
        // when no rows have loaded yet.
        loadingMore = false;
        if (adapter.getItemCount() == 0)
            showNetworkError();
    }

    @Override
    protected void requestData() {
        // pageSize holds the server's total count from setTotalCount; for example, with a total of
        // 40 and 40 books held, load-more stops and the loading state is cleared without a
        // request.
        if (loadingMore && pageSize <= books.size()){
            onFinish();
            return;
        }
        // Pages are always 20 items, matching getNextPage; -1 is passed as the sort value.
        presenter.loadBooks(currentPage, 20, -1);
    }

    @Override
    protected int getNextPage() {
        // The next page is derived from the row count: 40 rows gives 40 / 20 + 1 = 3, and 45 rows
        // also gives 3.
        return adapter.getItemCount() / 20 + 1;
    }

    @Override
    protected void initAdapter() {
        // The adapter gets this fragment's own list, which showBooks later fills.
        adapter = new BookAdapter(getActivity(), books);
        adapter.setOnBookClickListener(this);
    }

    @Override
    public void onRetry() {
        showEmptyState();
    }

    public void initPresenter() {
        new BookListPresenter(this);
    }

    @Override
    public void onBookClick(CourseRecommended book) {
        openBookDetail(book);
    }

    @Override
    public void showBooks(List<CourseRecommended> books) {

        // A first load that returns nothing shows the empty state.
        if (adapter.getItemCount() == 0 && books.size() == 0) {
            onRetry();
            return;
        }

        if (loadingMore) {
            loadingMore = false;
            // The start index is read before appending; for example, 20 existing rows plus 20 new
            // ones announce an insertion at positions 20 to 39.
            int insertStart = adapter.getItemCount();
            this.books.addAll(books);
            adapter.notifyItemRangeInserted(insertStart, books.size());
            return;
        }
        showContent();
        // The header follows the ad view's visibility.
        headerView.setVisibility(adView.getVisibility());
        // On a refresh the contents are replaced in place so that the adapter keeps reading the
        // same list.
        this.books.clear();
        this.books.addAll(books);
        adapter.notifyDataSetChanged();
    }

    /**
     * 开启教材详情页面
     */
    public void openBookDetail(CourseRecommended book) {
        BookDetailActivity.start(getActivity() , book.getId(), book.getTitle());
    }

    @Override
    public void setTotalCount(int totalCount) {
        // The total count is stored in pageSize, which requestData compares with the number of
        // books held.
        pageSize = totalCount;
    }
}
