/*
 * Lists the user's coupons in one of two modes chosen from the launch extras. Coming from the pay
 * page, it pages through coupons filtered by course id and price; the user picks one or none, the
 * choice is reported through EventBus2 and the screen closes. Otherwise it pages through all
 * coupons and opens course selection for the tapped one. onResume loads the first page when the
 * network is up and the list is empty, the scroll listener loads further pages, and the retry view
 * reloads page one. Both loaders share pageIndex, totalCount and mDataList, and setRefreshing
 * keeps the loading flag that gates scroll loads.
 */
package com.nd.android.lesson.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.CouponsFilterQuery;
import com.nd.android.lesson.model.Coupon;
import com.nd.android.lesson.model.Coupons;
import com.nd.android.lesson.view.adapter.CouponAdapter;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.base.SingleActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.cloudatlas.CloudAtlas;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CouponActivity extends SingleActivity implements View.OnClickListener,
        CouponAdapter.OnCouponClickListener {

    /** 左侧返回按钮 */
    private ImageButton          backButton;

    /** 顶部标题 */
    private TextView             titleView;

    /** 右侧规则按钮 */
    private TextView             commitButton;

    /** 刷新部件 */
    private SwipeRefreshLayout   refreshLayout;

    private RecyclerView         recyclerView;

    private LinearLayoutManager  layoutManager;

    /** 加载失败 */
    private RelativeLayout       loadFailLayout;

    /** 网络连接失败 */
    private RelativeLayout       networkFailLayout;

    /** 暂无优惠券 */
    private RelativeLayout       noCouponLayout;

    /** 不使用优惠券 */
    private TextView             noUseCouponView;

    private CouponAdapter        adapter;

    /**
     * courseId and price default to 0 when the extras are absent, and a 0 in either one makes
     * onResume use loadAllCoupons instead of loadCourseCoupons.
     */
    private long                 courseId;
    private int                  price;

    private int                  totalCount;
    private int                  pageCount;

    /**
     * loadUnusedCoupons has its own total and page counters, so its paging does not disturb the
     * other two loaders.
     */
    private int                  unusedTotalCount;
    private int                  unusedPageCount;

    /**
     * The adapter holds this same list instance from setupAdapter onward. The loaders therefore
     * only clear and add to it; assigning a new list would leave the adapter on the old one.
     */
    @Restore
    private ArrayList<Object>    mDataList       = new ArrayList<>();

    /** 一页条目 */
    private int                  pageSize        = 10;

    /** 当前活动页码 */
    private int                  pageIndex       = 1;

    // 优惠券列表请求参数
    private int                  status          = 1;
    private int                  unusedPageIndex = 1;

    /**
     * When true, and not in pay-page mode, scroll loads go to loadUnusedCoupons instead of
     * loadAllCoupons.
     */
    private boolean              showUnused      = false;

    /** 是否有请求正在进行 */
    private boolean              loading         = false;

    /** 是否从付款页面进入 */
    private boolean              fromPayPage     = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        courseId = intent.getLongExtra("COURSE_ID", 0);
        price = intent.getIntExtra("PRICE", 0);

        // Read before findViews, which uses fromPayPage to choose the list margin and whether the
        // no-use view is visible.
        fromPayPage = intent.getBooleanExtra("IS_FROM_PAY_PAGE", false);

        findViews();
        bindViews();
        setupAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume. Without a network, the network-failure layout replaces the
        // list.
        if (!CommonUtils.isNetworkConnected(this)) {
            networkFailLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
        else {
            // The list is shown again only if the network-failure layout was the one showing.
            if (networkFailLayout.getVisibility() == View.VISIBLE) {
                networkFailLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
            
            // 从付款页面进入
            if (fromPayPage && courseId != 0 && price != 0) {
                
                // Loading only when the list is empty means that returning from the rules or
                // course-select screen does not fetch again.
                if (mDataList.size() <= 0) {
                    loadCourseCoupons(false);
                }
                
            }
            else {
                if (mDataList.size() <= 0) {
                    loadAllCoupons(false);
                }
            }
        }
    }

    private void loadCourseCoupons(final boolean isLoadMore) {
        
        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }

        // Rounded-up page count, e.g. 25 coupons in pages of 10 gives 3. It stays 0 until a
        // response has set totalCount, so load-more is refused before then.
        if (totalCount % pageSize > 0) {
            pageCount = totalCount / pageSize + 1;
        }
        else {
            pageCount = totalCount / pageSize;
        }

        if (isLoadMore == true) {
            if (pageCount <= 1 || pageIndex > pageCount) {
                return;
            }
        }
        else {
            pageIndex = 1;
        }
        
        setRefreshing(true);
        executeRequest(new CouponsFilterQuery(pageSize, pageIndex, status,
                courseId, price), new RequestCallback<Coupons>() {
            @Override
            public void onSuccess(Coupons result) {
                pageIndex++;
                setRefreshing(false);

                // totalCount changes only on a non-empty response. A first-page load replaces the
                // list and a load-more appends to it.
                if (result != null && result.getItems().size() > 0) {
                    
                    totalCount = result.getTotalCount();
                    
                    if (!isLoadMore) {
                        mDataList.clear();
                    }
                    
                    if (noCouponLayout.getVisibility() == View.VISIBLE) {
                        noCouponLayout.setVisibility(View.GONE);
                    }
                    mDataList.addAll(result.getItems());
                    adapter.notifyDataSetChanged();
                    // The adapter's only-usable flag is set after each non-empty course-filtered
                    // page.
                    adapter.setOnlyUsable(true);

                }
                else {
                    // An empty response shows the no-coupon view only when nothing is listed yet.
                    if (mDataList.size() <= 0) {
                        noCouponLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider error) {
                setRefreshing(false);
                showToast(error.getMessage());

                // The failure layout replaces the list only when no coupons are showing. Otherwise
                // the toast is the only sign of the error.
                if (mDataList == null || mDataList.size() <= 0) {
                    refreshLayout.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadAllCoupons(final boolean isLoadMore) {

        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }

        if (totalCount % pageSize > 0) {
            pageCount = totalCount / pageSize + 1;
        }
        else {
            pageCount = totalCount / pageSize;
        }

        if (isLoadMore == true) {
            if (pageCount <= 1 || pageIndex > pageCount) {
                return;
            }
        }
        else {
            pageIndex = 1;
        }

        setRefreshing(true);
        // CouponApi.getCouponList takes (page, pageSize)
        executeRequest(new CouponsFilterQuery(pageIndex, pageSize),
                new RequestCallback<Coupons>() {
                    @Override
                    public void onSuccess(Coupons result) {
                        pageIndex++;
                        setRefreshing(false);

                        // Unlike the course loader, a null result resets totalCount to 0. That
                        // makes later load-more calls return early until a page arrives again.
                        totalCount = result != null ? result.getTotalCount() : 0;

                        if (result != null && result.getItems().size() > 0) {
                            if (!isLoadMore) {
                                mDataList.clear();
                            }
                            mDataList.addAll(result.getItems());
                            adapter.notifyDataSetChanged();

                            noCouponLayout.setVisibility(View.GONE);

                        } else {
                            if (mDataList.size() <= 0) {
                                noCouponLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider error) {
                        setRefreshing(false);
                        showToast(error.getMessage());

                        if (mDataList == null || mDataList.size() == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            loadFailLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void setupAdapter() {
        // Guards against a null list before the adapter takes the reference.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }
        // The activity itself is passed as the listener, so a tapped coupon arrives in
        // onCouponSelected.
        adapter = new CouponAdapter(this, mDataList, this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
    }

    private void bindViews() {
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // Pull-to-refresh is switched off, so loads come only from onResume, the retry tap and the
        // scroll listener.
        refreshLayout.setOnRefreshListener(null);
        refreshLayout.setEnabled(false);
        loadFailLayout.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int lastItemPosition = ((LinearLayoutManager) layoutManager)
                        .findLastVisibleItemPosition();
                // Same threshold as the other lists: within 10 items of the end, scrolling down
                // and not loading. The mode then decides which loader is called.
                if (lastItemPosition >= layoutManager.getItemCount() - 10 && dy > 0 && !loading) {
                    
                    if (fromPayPage) {
                        loadCourseCoupons(true);
                    }
                    else {
                        
                        if (showUnused) {
                            loadUnusedCoupons(true);
                        }
                        else {
                            loadAllCoupons(true);
                        }
                        
                    }
                }

            }
        });
        
        noUseCouponView.setOnClickListener(this);
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.ib_left);
        titleView = (TextView) findViewById(R.id.tv_header_title);
        commitButton = (TextView) findViewById(R.id.btn_commit);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_coupon);
        recyclerView = (RecyclerView) findViewById(R.id.rv_coupon);
        loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);

        networkFailLayout = (RelativeLayout) findViewById(R.id.rl_network_connet_fail);
        noCouponLayout = (RelativeLayout) findViewById(R.id.rl_no_coupon);
        noUseCouponView = (TextView) findViewById(R.id.tv_no_use_coupon);
        
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout
                .getLayoutParams();
        
        // In pay-page mode the no-use-coupon view is shown, and 48.5 dp is reserved below the
        // refresh layout.
        if (fromPayPage) {
            noUseCouponView.setVisibility(View.VISIBLE);
            layoutParams.setMargins(0, 0, 0, MixedUtils.dpToPx(this, 48.5f));
        }
        else {
            noUseCouponView.setVisibility(View.GONE);
            layoutParams.setMargins(0, 0, 0, 0);
        }
        refreshLayout.setLayoutParams(layoutParams);
        
        // 设置刷新条样式
        refreshLayout.setColorSchemeResources(ThemeManager
                .getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColorSchemeResource(ThemeManager
                .getThemeResourceId(R.attr.color_common_bg));
        titleView.setText(getString(R.string.coupon));
        commitButton.setVisibility(View.VISIBLE);
        commitButton.setText(getString(R.string.coupon_rules));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_left) {
            finish();
        } else if (id == R.id.btn_commit) {
            startActivity(new Intent(this, CouponRulesActivity.class));
        } else if (id == R.id.rl_load_fail) {
            // Retry shows the list area again and reloads page one with the loader that matches
            // the mode.
            refreshLayout.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.GONE);
            if (fromPayPage) {
                loadCourseCoupons(false);
            }
            else {
                loadAllCoupons(false);
            }
        } else if (id == R.id.tv_no_use_coupon) {
            // Posts the no-coupon choice for the pay page, then closes.
            EventBus2.postEvent("NO_USE_COUPON_PAY");
            finish();
        }
    }
    
    @Override
    public void onCouponSelected(Coupon coupon) {
        
        if (fromPayPage) {
            EventBus2.postEvent("USE_COUPON_PAY", coupon);
            // 从支付页面进入时直接返回
            finish();
        }
        else {
            // Outside pay-page mode, the coupon id is passed to course selection, and the same
            // event name is recorded with both analytics trackers.
            Intent intent = new Intent(this, CourseSelectActivity.class);
            intent.putExtra("COUPON_ID", coupon.getCouponId());
            startActivity(intent);
            MobclickAgent.onEvent(this, "COUPON_GO_USE_CLICK");
            CloudAtlas.trackEvent("COUPON_GO_USE_CLICK", null);
        }
        
        
    }

    public void setRefreshing(final boolean refreshing) {
        // loading is set at once so scroll loads are blocked immediately. The spinner update is
        // posted 50 ms later and is skipped if refreshLayout is null.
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
    
    
    private void loadUnusedCoupons(final boolean isLoadMore) {

        if (!CommonUtils.isNetworkConnected(this)) {
            return;
        }

        // Same rounded-up page count as the other loaders, but based on the separate unused
        // counters.
        if (unusedTotalCount % pageSize > 0) {
            unusedPageCount = unusedTotalCount / pageSize + 1;
        }
        else {
            unusedPageCount = unusedTotalCount / pageSize;
        }

        if (isLoadMore == true) {
            if (unusedPageCount <= 1 || unusedPageIndex > unusedPageCount) {
                return;
            }
        }
        else {
            unusedPageIndex = 1;
        }

        setRefreshing(true);
        executeRequest(
                new CouponsFilterQuery(pageSize, unusedPageIndex, status, courseId, price),
                new RequestCallback<Coupons>() {
                    @Override
                    public void onSuccess(Coupons result) {
                        unusedPageIndex++;
                        setRefreshing(false);

                        // Items are appended even when isLoadMore is false, since only
                        // unusedPageIndex is reset. A failure here shows a toast but no failure
                        // layout.
                        if (result != null && result.getItems().size() > 0) {
                            unusedTotalCount = result.getTotalCount();
                            mDataList.addAll(result.getItems());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(RequestCallback.MessageProvider error) {
                        setRefreshing(false);
                        showToast(error.getMessage());
                    }
                });
    }
    
    

}
