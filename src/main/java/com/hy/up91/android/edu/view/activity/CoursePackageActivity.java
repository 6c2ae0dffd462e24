/*
 * Lets the user pick a course special from a paged list: the current user's cached package is
 * shown first, then page 0 is requested, and scrolling to the last row appends the next page.
 * pageIndex is shared by the loader, the scroll listener and showSpecials, which advances it per
 * page shown. Tapping an item runs ClearCacheAction for that special, then caches it and makes it
 * current.
 */
package com.hy.up91.android.edu.view.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.up91.android.edu.action.ClearCacheAction;
import com.hy.up91.android.edu.action.CoursePackageAction;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.select.SpecialRecord;
import com.hy.up91.android.edu.select.special.SimpleSpecial;
import com.hy.up91.android.edu.support.OnlineParamLoader;
import com.hy.up91.android.edu.service.model.CoursePackage;
import com.hy.up91.android.edu.service.model.Special;
import com.hy.up91.android.edu.view.adapter.SpecialAdapter;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.cache.ObjectCache;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.HermesApp;
import com.nd.hy.android.hermes.frame.action.None;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

public class CoursePackageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Built when page 0 is shown and reused to append later pages; while it is null, a failed load
     * swaps the list for the load-fail view.
     */
    private SpecialAdapter specialAdapter;

    public ListView      courseListView;
    public RelativeLayout     loadFailLayout;
    public RelativeLayout     networkFailLayout;
    public SwipeRefreshLayout swipeRefresh;
    public ProgressBarCircularIndeterminate loadingView;
    TextView  titleView;

    /* caches */
    private ObjectCache<String, CoursePackage> packageCache;
    private ObjectCache<String, Special>       specialCache;

    /**
     * Both keys end with the user id, so each user has a separate cached package and chosen
     * special; for user id 5 they are "COURSE_PACKAGE_5" and "COURSE_SPECIAL_5".
     */
    private String packageCacheKey;
    private String specialCacheKey;

    /**
     * Special chosen earlier, read once at create; null means no choice yet, which hides the back
     * button, sends a successful pick to the home screen and makes back exit the app on a second
     * press.
     */
    private Special cachedSpecial;

    /**
     * Page to request next; 0 means the next result replaces the list. showSpecials sets it to 1
     * after the first page and adds 1 per appended page.
     */
    private       int pageIndex  = 0;
    private       int pageSize   = 20;
    private       int totalCount;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_package;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        loadFailLayout = findView(R.id.rl_load_fail);
        networkFailLayout = findView(R.id.rl_network_connet_fail);
        courseListView = findView(R.id.lv_course_package);
        swipeRefresh = findView(R.id.swipe_refresh_widget);
        loadingView = findView(R.id.pb_loading);
        titleView = findView(R.id.tv_header_title);
        super.onBaseCreate(savedInstanceState);

        bindListeners();
        swipeRefresh.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ThemeManager.getThemeResourceId(R.attr.color_common_bg));

        titleView.setText(getString(R.string.course_cut));

        packageCacheKey = "COURSE_PACKAGE_" + AssistModule.INSTANCE.getUserState().getUserId();
        packageCache = new ObjectCache<>(AppContextHolder.getContext(), "COURSE_PACKAGE_", CoursePackage.class);

        specialCacheKey = "COURSE_SPECIAL_" + AssistModule.INSTANCE.getUserState().getUserId();
        specialCache = new ObjectCache<>(AppContextHolder.getContext(), "COURSE_SPECIAL_", Special.class);
        cachedSpecial = specialCache.get(specialCacheKey);

        if (cachedSpecial == null) {
            findView(R.id.ib_left).setVisibility(View.GONE);
        }

        // A cached package is shown at once and then refreshed from the network; with no cache and
        // no connection the network-fail view appears and nothing is requested until onResume sees
        // a connection.
        CoursePackage coursePackage = packageCache.get(packageCacheKey);
        if (coursePackage != null) {
            showSpecials(coursePackage.getSpecials());
        } else if (!CommonUtils.isNetworkConnected(this)) {
            networkFailLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Showing the cache moved pageIndex to 1, so it is reset here to make the fresh page 0
        // replace the cached rows instead of being appended.
        pageIndex = 0;
        reload(0);
    }

    private void joinSpecial(final Special special) {
        loadingView.show();
        executeRequest(new ClearCacheAction(special.getPackageId()), new RequestCallback<None>() {
            @Override
            public void onSuccess(None response) {
                loadingView.hide();

                // The choice is cached only on success, so a failed request keeps the previous
                // special.
                specialCache.put(specialCacheKey, special);

                SpecialRecord.INSTANCE.setCurrentSpecial(new SimpleSpecial(special.getPackageId(), special.getTitle()));
                OnlineParamLoader.loadOnlineParams();

                // First-time choice opens home with the chosen special.
                if (cachedSpecial == null) {
                    openHomeActivity(special);
                } else {
                    // The user already had a special, so instead of opening home this posts the
                    // "remove_live_fragment" event, marks the session online and finishes.
                    EventBus2.post("remove_live_fragment");
                    AssistSession.getInstance().setOnline(true);
                    finish();
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider errorMessage) {
                loadingView.hide();
                showToast(errorMessage.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Retries page 0 when the network-fail view is showing and a connection is now available.
        if (networkFailLayout.getVisibility() == View.VISIBLE && CommonUtils.isNetworkConnected(this)) {
            reload(0);
        }
    }

    private void bindListeners() {
        swipeRefresh.setOnRefreshListener(this);
        loadFailLayout.setOnClickListener(this);
        courseListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page loads only when scrolling stops with the last row visible and
                // totalCount exceeds the rows already paged: with pageSize 20 and pageIndex 2,
                // totalCount must be above 40.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (courseListView.getLastVisiblePosition() == (courseListView.getCount() - 1)) {
                        if (totalCount > pageSize * pageIndex) {
                            reload(pageIndex);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        courseListView.setOnItemClickListener(this);
    }

    /**
     * Requests page index with pageSize items; each success updates the cache and feeds
     * showSpecials, which decides whether to replace or append.
     */
    private void loadPackages(final int index) {
        setRefreshing(true);

        executeRequest(new CoursePackageAction(index, pageSize), new RequestCallback<CoursePackage>() {
            @Override
            public void onSuccess(CoursePackage coursePackage) {

                // A null response is dropped without touching the list or the cache.
                if (coursePackage == null) {
                    return;
                }

                List<Special> list = coursePackage.getSpecials();
                // Filtering happens before caching, so the cache and the list both hold only the
                // kept specials.
                if (AppConfig.isOfflineEnabled || "p138".equals(AppConfig.productId)) {
                    filterSpecials(coursePackage, list);
                }

                // The cache holds one package under this user's key, so it ends up with whichever
                // page arrived last, not the whole list.
                packageCache.clear();

                packageCache.put(packageCacheKey, coursePackage);

                setRefreshing(false);

                if (loadFailLayout.getVisibility() == View.VISIBLE)
                    loadFailLayout.setVisibility(View.GONE);

                if (coursePackage != null) {
                    showSpecials(coursePackage.getSpecials());
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider errorMessage) {
                setRefreshing(false);

                // The load-fail view replaces the list only when nothing has been shown yet;
                // otherwise the list stays and only the toast reports the error.
                if (specialAdapter == null) {
                    courseListView.setVisibility(View.GONE);
                    loadFailLayout.setVisibility(View.VISIBLE);
                }

                showToast(errorMessage.getMessage());
            }
        });
    }

    /**
     * Replaces the package's specials with a new list of allowed package ids; offline mode is
     * checked first, so its set wins over the "p138" set. A null or empty list leaves the package
     * unchanged. Example: in offline mode, ids 3, 5 and 71 become 3 and 71.
     */
    private void filterSpecials(CoursePackage coursePackage, List<Special> list) {
        if (list != null && list.size() > 0) {
            List<Special> ss = new ArrayList<>();
            for (Special special : list) {
                int packageId = special.getPackageId();
                if (AppConfig.isOfflineEnabled) {
                    if (packageId == 17 || packageId == 18 || packageId == 3 || packageId == 71) {
                        ss.add(special);
                    }
                } else if ("p138".equals(AppConfig.productId)) {
                    if (packageId == 144 || packageId == 143 || packageId == 138) {
                        ss.add(special);
                    }
                }
            }

            coursePackage.setSpecials(ss);
        }
    }

    /**
     * The first page (pageIndex 0) gets a new adapter, which drops any rows shown before; later
     * pages go through addSpecials on the existing adapter.
     */
    private void showSpecials(List<Special> specials) {
        if (courseListView.getVisibility() != View.VISIBLE) {
            courseListView.setVisibility(View.VISIBLE);
        }

        if (pageIndex == 0) {
            pageIndex = 1;

            specialAdapter = new SpecialAdapter(this, specials);
            courseListView.setAdapter(specialAdapter);
        } else {
            pageIndex++;
            specialAdapter.addSpecials(specials);
        }

    }

    /**
     * 设置下拉刷新状态
     *
     * @param refreshing 是否刷新
     */
    public void setRefreshing(final boolean refreshing) {
        // The change is posted 50 ms later and applied only if the layout is shown at that moment;
        // if it is hidden, the indicator keeps its current state.
        swipeRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefresh.isShown()) {
                    swipeRefresh.setRefreshing(refreshing);
                }
            }
        }, 50);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void onRefresh() {
        pageIndex = 0;
        reload(pageIndex);
    }

    private void reload(int index) {
        swipeRefresh.setRefreshing(true);
        loadPackages(index);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    public void onClick(View v) {
        // Tapping the load-fail view retries page 0 when online; offline, it switches to the
        // network-fail view, which onResume retries once a connection returns.
        if (v.getId() == R.id.rl_load_fail) {
            if (!CommonUtils.isNetworkConnected(this)) {
                courseListView.setVisibility(View.GONE);

                loadFailLayout.setVisibility(View.GONE);
                networkFailLayout.setVisibility(View.VISIBLE);
            } else {
                reload(0);
            }
        } else if (v.getId() == R.id.ib_left) {
            finish();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Special special = specialAdapter.getSpecial(position);

        // Ignores taps while a join request is running.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }

        joinSpecial(special);
    }

    private void openHomeActivity(Special special) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("COURSE_SPECIAL_", special);

        launchActivityWithBundle(HomeActivty.class, bundle, true);
    }

    @Override
    public void onBackPressed() {
        // With no special chosen yet, back must be pressed twice within 2000 ms to leave, and
        // leaving also terminates the app. Example: a press at 10000 ms warns and stores 10000; a
        // press at 11500 exits; a press at 12500 would warn again.
        if (cachedSpecial == null) {

            long newTime = SystemClock.elapsedRealtime();
            if (newTime > lastBackPressTime + 2000) {
                showToast("继续返回将退出应用");
                lastBackPressTime = newTime;
            } else {
                super.onBackPressed();
                HermesApp.terminate();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Elapsed-realtime milliseconds of the last warning press, starting at 0.
     */
    long lastBackPressTime = 0;
}
