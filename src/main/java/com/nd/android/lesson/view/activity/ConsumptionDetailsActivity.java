/*
 * Shows the study-coin balance passed in by the caller above a paged list of consumption records,
 * with a background layer that scrolls along with the list. onBaseCreate reads the balance, binds
 * and measures the header, builds the RecyclerView over a shared dataList and requests the first
 * page. Later pages come from the scroll listener, and page one again from swipe-to-refresh.
 * loadDetails, its callback and setRefreshing share pageIndex, totalCount and the loading flag,
 * which the scroll listener checks before asking for more.
 */
package com.nd.android.lesson.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.ConsumptionDetailsQuery;
import com.nd.android.lesson.model.ConsumptionDetails;
import com.nd.android.lesson.view.adapter.ConsumptionDetailsAdapter;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.action.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public class ConsumptionDetailsActivity extends SingleActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {

    /** 左侧返回按钮 */
    private ImageButton   backButton;
    /** 顶部标题 */
    private TextView      titleView;
    /** 学习币余额 */
    private TextView      balanceView;
    /** 背景显示容器 */
    private FrameLayout   balanceLayer;
    /** 剩余学习币布局 */
    private LinearLayout  balanceHeaderRoot;

    private SwipeRefreshLayout     refreshLayout;
    private RecyclerView           recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private ConsumptionDetailsAdapter adapter;
    /**
     * Mixed list shared with the adapter: the string markers "HEADER" and, once records exist,
     * "TAG" fill the first slots, followed by the loaded record items.
     */
    private List<Object>           dataList;
    
    /** 暂无消费记录 */
    private TextView      noDataView;

    /** 头部布局高度 */
    private int           headerHeight;
    /** 总条目 */
    private int           totalCount;
    /** 总页数 */
    private int           pageCount;

    /** 列表累计滚动距离 */
    @Restore
    private int           scrollY    = 0;
    /** 一页条目 */
    private int           pageSize   = 10;
    /** 当前活动页码 */
    private int           pageIndex  = 1;
    /** 是否有请求正在进行 */
    private boolean       loading    = false;

    /** 学习币余额 */
    private String balance   = "0";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_consumption_details;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Kept as a string: findViews formats it into the header text and setupRecyclerView hands
        // it to the adapter as filter text.
        balance = intent.getStringExtra("BALANCE");
        
        // findViews must run first because every later step uses the views it binds, and
        // setupRecyclerView also needs the headerHeight it measures.
        findViews();
        setupBackListener();
        isAppInForeground();
        setupRecyclerView();
        setupScrollListener();
        loadDetails(false);
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        balanceView = (TextView) findViewById(R.id.tv_balance);
        balanceLayer = (FrameLayout) findViewById(R.id.fr_balance_layer);
        balanceHeaderRoot = (LinearLayout) findViewById(R.id.ll_balance_header_root);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_balance);
        recyclerView = (RecyclerView) findViewById(R.id.rv_consumption_details);
        noDataView = (TextView) findViewById(R.id.tv_no_consumption_data);

        balanceHeaderRoot.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置刷新条样式
        refreshLayout.setColorSchemeResources(ThemeManager
                .getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColorSchemeResource(ThemeManager
                .getThemeResourceId(R.attr.color_common_bg));

        // The measured header height is pinned into the header's layout params so it keeps that
        // height, and the same value is passed to the adapter in setupRecyclerView.
        headerHeight = balanceHeaderRoot.getMeasuredHeight();
        ViewGroup.LayoutParams headerLayoutParams = balanceHeaderRoot.getLayoutParams();
        headerLayoutParams.height = headerHeight;
        balanceHeaderRoot.setLayoutParams(headerLayoutParams);
        balanceHeaderRoot.measure(0, 0);

        // 设置title
        titleView.setText(getString(R.string.balance));
        // The balance string is inserted into the chapter_buy_price format resource.
        balanceView.setText(String.format(getString(R.string.chapter_buy_price), balance));
    }

    private void setupBackListener() {
        backButton.setOnClickListener(this);
    }

    /**
     * Loads the time.otf font from assets and applies it to the balance text.
     */
    public void isAppInForeground() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "time.otf");
        balanceView.setTypeface(typeface);
        balanceView.setTypeface(typeface);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_left) {
            finish();
        }
    }

    private void setupRecyclerView() {
        dataList = new ArrayList<Object>();
        // The list starts with only the HEADER marker, so the adapter has a first row before any
        // records arrive.
        dataList.add("HEADER");
        
        refreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        adapter = new ConsumptionDetailsAdapter(this, dataList);
        adapter.setFilterText(balance);
        adapter.setHeaderHeight(headerHeight);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }
    
    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateScrollOffset(dy);
                
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastItemPosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                // A further page is requested only when the last visible position is within 10 of
                // the item count, the user is scrolling down and no request is running. For
                // example, with 25 items this starts at position 15.
                if (lastItemPosition >= layoutManager.getItemCount() - 10 && dy > 0 && !loading) {
                    loadDetails(true);
                }
                
            }
        });
    }

    private void updateScrollOffset(int dy) {
        // scrollY adds up every dy and is floored at 0, so balanceLayer is scrolled by how far the
        // list has moved from its top. For example, dy 30 and then -50 gives 0, not -20.
        scrollY += dy;

        if (scrollY <= 0) {
            scrollY = 0;
        }

        if (scrollY < 0) {
            scrollY = 0;
        }

        balanceLayer.scrollTo(0, scrollY);
    }

    /**
     * 加载消费记录
     */
    private void loadDetails(final boolean isLoadMore) {

        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }

        // pageCount is totalCount divided by pageSize, rounded up: 25 gives 3, 20 gives 2 and 0
        // gives 0.
        if (totalCount % pageSize > 0) {
            pageCount = totalCount / pageSize + 1;
        }
        else {
            pageCount = totalCount / pageSize;
        }

        if (isLoadMore == true) {
            // Load-more stops when there is at most one page or pageIndex is already past the last
            // page. Before the first successful response totalCount is 0, so pageCount is 0 and
            // load-more is refused.
            if (pageCount <= 1 || pageIndex > pageCount) {
                return;
            }
        }
        else {
            // A refresh restarts at page 1, but the old items stay on screen until a non-empty
            // response replaces them.
            pageIndex = 1;
        }
        
        setRefreshing(true);
        executeRequest(new ConsumptionDetailsQuery(pageSize, pageIndex),
                new RequestCallback<ConsumptionDetails>() {
                    @Override
                    public void onSuccess(ConsumptionDetails result) {

                        // pageIndex moves to the next page on every successful response, including
                        // an empty one.
                        pageIndex++;
                        setRefreshing(false);
                        
                        if (result != null && result.getItems() != null
                                && result.getItems().size() > 0) {
                            totalCount = result.getTotalCount();
                            // A first-page load rebuilds the list as HEADER, TAG and then the
                            // items. A load-more only appends to what is already there.
                            if (!isLoadMore) {
                                dataList.clear();
                                dataList.add("HEADER");
                                dataList.add("TAG");
                            }
                            dataList.addAll(result.getItems());

                            adapter.notifyDataSetChanged();
                        }
                        else {
                            
                            // A size of at most 2 means only the markers are present. The TAG
                            // string is removed by equality and the no-data message is shown.
                            if (dataList.size() <= 2) {
                                dataList.remove("TAG");
                                noDataView.setVisibility(View.VISIBLE);
                            }
                            else {
                                noDataView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider error) {
                        // On failure pageIndex and the list are left as they were, so the next
                        // call asks for the same page again.
                        setRefreshing(false);
                        showToast(error.getMessage());
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadDetails(false);
    }

    public void setRefreshing(final boolean refreshing) {
        // loading is set at once so the scroll listener stops further requests immediately. The
        // spinner change itself is posted to run 50 ms later and is skipped if refreshLayout is
        // null by then.
        loading = refreshing;
        if (refreshLayout == null) {
            return;
        }

        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout == null) {
                    return;
                }

                refreshLayout.setRefreshing(refreshing);
            }
        }, 50);

    }

}
