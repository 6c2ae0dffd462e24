/*
 * Lists the user's history records in a sticky-header list: views are found, the adapter is
 * installed, and then one request fills it. Pull-to-refresh repeats the same request, and each
 * result or failure stops both the loading view and the refresh indicator.
 */
package com.hy.up91.android.edu.view.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.action.HistoryRecordAction;
import com.hy.up91.android.edu.service.model.HistoryRecord;
import com.hy.up91.android.edu.view.adapter.HistoryRecordAdapter;
import com.hy.up91.android.edu.view.stickylist.StickyListHeadersListView;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up591.android.R;

public class HistoryRecordActivity extends BaseActivity {

    private HistoryRecordAdapter adapter;

    StickyListHeadersListView listView;
    TextView noRecordText;
    RelativeLayout loadFailLayout;
    RelativeLayout networkFailLayout;
    ProgressBarCircularIndeterminate loadingView;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Every request, refresh included, sends page 0 with size 20, since neither value changes in
     * this class.
     */
    private int pageIndex = 0;
    private int pageSize = 20;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_record;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        listView = findView(R.id.lv_history_record);
        noRecordText = findView(R.id.tv_no_collection);
        loadFailLayout = findView(R.id.rl_load_fail);
        networkFailLayout = findView(R.id.rl_network_connet_fail);
        loadingView = findView(R.id.pb_loading);
        swipeRefresh = findView(R.id.swipe_refresh_widget);
        super.onBaseCreate(savedInstanceState);

        // initViews must run before loadRecords, because both callbacks use the adapter it
        // creates.
        initViews();

        loadRecords();
    }

    /**
     * Requests the first page of the current course (the service takes the course from
     * UserStudyRecord) and lists it; a failure shows the load-fail view.
     */
    private void loadRecords() {
        executeRequest(new HistoryRecordAction(pageIndex, pageSize), new RequestCallback<HistoryRecord>() {
            @Override
            public void onSuccess(HistoryRecord historyRecord) {
                loadingView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // A null response passes null items to the adapter; the no-record text then
                // appears whenever the adapter reports 0 rows.
                adapter.setItems(historyRecord == null ? null : historyRecord.getItems());
                noRecordText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFail(RequestCallback.MessageProvider errorMessage) {
                // On failure both indicators stop and the load-fail view appears; the adapter
                // keeps whatever items it already held.
                loadingView.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadFailLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        initHeader();
        setHeaderTitle(getString(R.string.history_record));

        adapter = new HistoryRecordAdapter(this);

        listView.setAdapter(adapter);

        swipeRefresh.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        // Pull-to-refresh reuses loadRecords, so a new result is handed to setItems again rather
        // than being appended.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecords();
            }
        });
    }
}
