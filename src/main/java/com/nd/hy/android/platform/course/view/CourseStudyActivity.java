/*
 * Hosts the course study screen: a collapsing header that shows a cover image or the player, a tab
 * strip, a ViewPager of study tabs, and an expander area that listeners hook into. launch packs
 * the course info, configuration, both policy objects and the tab items into intent extras, and
 * fields marked @Restore use the same keys. beforeCreate applies the theme, and afterCreate builds
 * the toolbar and pager and then asks the data provider for course info and, in single-resource
 * mode, the catalog. Open, close, download and record requests arrive as named EventBus2 events
 * and pass through CourseStudyExpander, which can veto or observe them. The resource is then
 * played by PlayerLauncher or handed to the policy, and the last opened resource id is kept in
 * SharedPreferences.
 */
package com.nd.hy.android.platform.course.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nd.hy.android.commons.bridge.BridgeManager;
import com.nd.hy.android.commons.bridge.ann.ExportMethod;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.base.BaseToolbarActivity;
import com.nd.hy.android.platform.course.view.common.BasePlatformDataProvider;
import com.nd.hy.android.platform.course.view.common.ICourseStudyPolicy;
import com.nd.hy.android.platform.course.view.common.IUserRecordPolicy;
import com.nd.hy.android.platform.course.view.common.ItemType;
import com.nd.hy.android.platform.course.view.common.ItemViewHolder;
import com.nd.hy.android.platform.course.view.common.SimpleCourseStudyPolicy;
import com.nd.hy.android.platform.course.view.common.StudyTabItem;
import com.nd.hy.android.platform.course.view.content.StudyContentFragment;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.expand.CourseStudyExpander;
import com.nd.hy.android.platform.course.view.expand.listener.OnCatalogListener;
import com.nd.hy.android.platform.course.view.expand.listener.OnResourceListener;
import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.player.PlayerLauncher;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Activity - 课程学习主页<br>
 * 用于学习页面的容纳，包括页面切换，页面控制等
 */
public class CourseStudyActivity extends BaseToolbarActivity
    implements ICourseStudyPolicy, OnCatalogListener {

    public static final String STUDY_TAB_ITEMS = "studyTabItems";
    public static final String STUDY_RECORD = "studyRecord";
    public static final String COURSE_INFO = "courseInfo";
    public static final String USER_RECORD_POLICY_CLASS = "userRecordPolicyClass";
    public static final String COURSE_STUDY_POLICY_CLASS = "courseStudyPolicyClass";
    public static final String STUDY_RECORD_ITEM = "studyRecordItem";
    public static final String COURSE_STUDY_CONFIGURATION = "courseStudyConfiguration";
    private static final String PLATFORM_CATALOG = "platformCatalog";

    /**
     * Every argument is required; the course info, configuration and both policies are stored with
     * putSerializable, so each must be Serializable to reach the new activity through the intent.
     */
    public static void launch(@NonNull Context context, @NonNull PlatformCourseInfo courseInfo,
                              @NonNull CourseStudyConfiguration configuration, @NonNull ICourseStudyPolicy courseStudyPolicy,
                              @NonNull IUserRecordPolicy userRecordPolicy, @NonNull ArrayList<StudyTabItem> studyTabItems) {
        Bundle data = new Bundle();
        data.putSerializable(COURSE_INFO, courseInfo);
        data.putSerializable(COURSE_STUDY_CONFIGURATION, configuration);
        data.putSerializable(COURSE_STUDY_POLICY_CLASS, courseStudyPolicy);
        data.putSerializable(USER_RECORD_POLICY_CLASS, userRecordPolicy);

        // An empty tab list is not stored, so mStudyTabItems stays null after launch and
        // afterCreate skips the whole pager and tab setup.
        if (!studyTabItems.isEmpty()) {
            data.putParcelable(STUDY_TAB_ITEMS, Parcels.wrap(studyTabItems));
        }

        Intent intent = new Intent(context, CourseStudyActivity.class);
        intent.putExtras(data);
        // Zero means no extra flags; any flags needed to start from a non-activity context have to
        // come from the configuration, because this method adds none of its own.
        if (configuration.getIntentFlags() != 0) {
            intent.addFlags(configuration.getIntentFlags());
        }
        context.startActivity(intent);
    }

    /**
     * Also read straight from the extras in beforeCreate when it is still null there, because the
     * theme has to be chosen early.
     */
    @Restore(COURSE_STUDY_CONFIGURATION)
    private CourseStudyConfiguration mConfiguration;

    @Restore(COURSE_STUDY_POLICY_CLASS)
    private ICourseStudyPolicy mCourseStudyPolicy;

    @Restore(COURSE_INFO)
    private PlatformCourseInfo mCourseInfo;

    /**
     * Filled only by a successful requestCatalogs; it is null until then unless a restore supplies
     * it.
     */
    @Restore(PLATFORM_CATALOG)
    private PlatformCatalog mRootCatalog;

    @Restore(USER_RECORD_POLICY_CLASS)
    private IUserRecordPolicy mUserRecordPolicy;

    private List<StudyTabItem> mStudyTabItems;

    Toolbar mToolbar;

    TabLayout mTabs;
    AppBarLayout mAppBar;
    ViewPager mViewpager;
    CoordinatorLayout mMainContent;
    StudyTabPagerAdapter mTabPagerAdapter;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    ImageView mCourseImage;

    private CourseStudyExpander mCourseStudyExpander;
    private PlayerLauncher mCoursePlayerLauncher;

    /**
     * Original scroll flags of the collapsing toolbar, captured before anything changes them, so
     * setAppBarLayoutShrinkable(true) can put them back after they were set to 0.
     */
    private int mAppBarScrollFlags;

    /**
     * Starts true, so isSingleResourceMode follows the configuration alone until requestCatalogs
     * sees a catalog that holds more than one resource.
     */
    private boolean mIsSingleResMode = true;

    /**
     * The order here matters: the scroll flags are read from the layout before any call can zero
     * them, and createPolicy runs before anything uses the policy.
     */
    private void initFields(final Bundle savedInstanceState) {
        mToolbar = findViewFromId(R.id.tb_common);
        mTabs = findViewFromId(R.id.tab_course_study);
        mAppBar = findViewFromId(R.id.abl_course_study);
        mViewpager = findViewFromId(R.id.vp_course_study);
        mMainContent = findViewFromId(R.id.main_content);
        mCollapsingToolbarLayout = findViewFromId(R.id.ctb_course_study);
        // This cast needs ctb_course_study to be a direct child of the AppBarLayout, or the layout
        // params are not AppBarLayout.LayoutParams.
        mAppBarScrollFlags = ((AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams()).getScrollFlags();
        mCourseImage = findViewFromId(R.id.sdv_cover);

        createPolicy();
        // onSaveInstanceState writes the same STUDY_TAB_ITEMS key, so the tab list is read from
        // here both on first start and after recreation when present.
        Bundle data = getExData(savedInstanceState);
        if (data != null && data.containsKey(STUDY_TAB_ITEMS)) {
            mStudyTabItems = Parcels.unwrap(data.getParcelable(STUDY_TAB_ITEMS));
        }

        setHeaderSize();
        setCover();

        mCoursePlayerLauncher = new PlayerLauncher(this);
    }

    private void setCover() {
        if (mCourseImage != null) {
            Glide.with(this)
                .load(mCourseInfo.getImageUrl())
                .into(mCourseImage);
        }
    }

    /**
     * The header is as wide as the screen, and its height is the configured pixel height, or 8/15
     * of the width when the configured value is 0. For example, a width of 1000 gives 1000 * 8 /
     * 15 = 533, because the multiplication comes before the integer division.
     */
    private void setHeaderSize() {
        ViewGroup.LayoutParams layoutParams = mCollapsingToolbarLayout.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams.width = displayMetrics.widthPixels;
        if (mConfiguration != null && mConfiguration.getCollapsingToolbarHeight() != 0) {
            layoutParams.height = mConfiguration.getCollapsingToolbarHeight();
        } else {
            layoutParams.height = (layoutParams.width * 8 / 15);
        }
        mCollapsingToolbarLayout.setLayoutParams(layoutParams);
    }

    /**
     * Ends the activity when the base class offers no data layer, logging the reason.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);

        if (getDataLayer() == null) {
            Log.e("CourseStudyActivity", "getDataLayer return null");
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mStudyTabItems != null) {
            outState.putParcelable(STUDY_TAB_ITEMS, Parcels.wrap(mStudyTabItems));
        }
        // Writing null under the support library's fragment key means no saved fragments are
        // restored on recreation, so the pager adapter builds its fragments again.
        outState.putParcelable("android:support:fragments", null);
    }

    /**
     * Falls back to SimpleCourseStudyPolicy when no policy was passed or restored; the fragment
     * manager is set every time, because a policy read back from the extras does not carry this
     * activity's manager.
     */
    private void createPolicy() {
        if (mCourseStudyPolicy == null) {
            mCourseStudyPolicy = new SimpleCourseStudyPolicy();
        }
        mCourseStudyPolicy.setFragmentManager(getSupportFragmentManager());
    }

    /**
     * The up icon comes from the theme attribute plt_course_study_ic_back, with
     * ic_course_study_back as the default. Both titles are cleared here, and setupTitle fills them
     * later.
     */
    private void setupActionBar() {

        if (getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
        }
        //HomeUpIndicator，采用overrdie attr方式，动态修改图标。
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{R.attr.plt_course_study_ic_back});
        int homeAsUpIndicator = a.getResourceId(0, R.drawable.ic_course_study_back);
        a.recycle();
        getSupportActionBar().setHomeAsUpIndicator(homeAsUpIndicator);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // 自定义CustomView
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        setupActionBar(getSupportActionBar());

        getSupportActionBar().setTitle("");
        mCollapsingToolbarLayout.setTitle("");
    }

    /**
     * The custom view is an empty View, so the custom slot takes a 40dp square at the right end
     * with a 15dp margin and draws nothing.
     */
    private void setupActionBar(ActionBar actionBar) {
        View view = new View(this);

        final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.height = layoutParams.width = getResources().getDimensionPixelSize(R.dimen.video_common_40dp);
        layoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.video_common_15dp);
        actionBar.setCustomView(view, layoutParams);
    }

    /**
     * The expander gets the first chance to handle up navigation, and the activity finishes only
     * if it declines. Returning false stops the base class from navigating any further.
     */
    @Override
    public boolean onSupportNavigateUp() {
        boolean dispatch = mCourseStudyExpander.dispatchStudyBackPressed();
        if (!dispatch) {
            finish();
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plt_activity_course_study;
    }

    /**
     * setTheme only affects views inflated afterward, so the configured style is applied here and
     * only when it is non-zero.
     */
    @Override
    protected void beforeCreate(Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);
        if (mConfiguration == null && getIntent().getExtras() != null) {
            mConfiguration = (CourseStudyConfiguration) getIntent().getExtras().getSerializable(COURSE_STUDY_CONFIGURATION);
        }

        if (mConfiguration != null && mConfiguration.getStudyActivityStyle() != 0) {
            setTheme(mConfiguration.getStudyActivityStyle());
        }
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        BridgeManager.register(this);
        initFields(savedInstanceState);

        setupActionBar();
        if (mUserRecordPolicy != null) {
            // The download helper is set up statically from the user record policy, and only when
            // that policy was supplied.
            CourseDownloadHelper.setExtraData(mUserRecordPolicy.getTaskFilter());
            CourseDownloadHelper.setDocumentType(mUserRecordPolicy.getDocType());
        }
        mCourseStudyExpander = CourseStudyExpander.create(this, mConfiguration, R.id.fr_expand_entry, mCourseInfo);

        if (mStudyTabItems != null) {
            mViewpager.setOffscreenPageLimit(mConfiguration.getOffscreenPageLimit());

            // In single-resource mode the StudyContentFragment tab is left out at first, and
            // requestCatalogs puts the full list back if the catalog turns out to hold more than
            // one resource. The check uses exact class equality, so subclasses of that fragment
            // stay in the list.
            if (mConfiguration.isEnableSingleResource()) {
                List<StudyTabItem> items = new ArrayList<>();
                for (StudyTabItem studyTabItem : mStudyTabItems) {
                    if (studyTabItem.getFragmentClazz() != StudyContentFragment.class) {
                        items.add(studyTabItem);
                    }
                }
                mTabPagerAdapter = new StudyTabPagerAdapter(getApplicationContext(), getSupportFragmentManager(), items);
            } else {
                mTabPagerAdapter = new StudyTabPagerAdapter(getApplicationContext(), getSupportFragmentManager(), mStudyTabItems);
            }

            mViewpager.setAdapter(mTabPagerAdapter);
            if (mTabs != null) {
                mTabs.setupWithViewPager(mViewpager);
            }
            // An out-of-range default index is ignored; with 3 tabs, an index of 3 leaves the
            // pager on tab 0.
            if (mConfiguration.getDefaultTabIndex() < mViewpager.getAdapter().getCount())
                mViewpager.setCurrentItem(mConfiguration.getDefaultTabIndex());

            // This listener replaces any listener set earlier on the tabs, so it moves the pager
            // itself after telling the expander which tab was chosen.
            mTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The position indexes the adapter's current list, which shrinks or grows with
                    // the single-resource filtering and setTabs.
                    StudyTabItem studyTabItem = mTabPagerAdapter.getTabs().get(tab.getPosition());
                    mCourseStudyExpander.dispatchStudyTabChanged(studyTabItem);
                    mViewpager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        // The saved record is posted before the data requests start. Single-resource mode pins the
        // header open and waits for the catalog to decide the layout, while other modes show the
        // course title from the launch data at once.
        restoreRecord();
        requestCourseInfo();
        if (mConfiguration.isEnableSingleResource()) {
            setAppBarLayoutShrinkable(false);
            requestCatalogs();
        } else {
            setupTitle();
        }
    }

    private void setupTitle() {
        if (mCourseInfo != null) {

            getSupportActionBar().setTitle(mCourseInfo.getTitle());
            mCollapsingToolbarLayout.setTitle(mCourseInfo.getTitle());
        }
    }

    /**
     * Needs the pager adapter, which exists only when tab items were passed in.
     */
    public StudyTabItem getCurrentTabItem() {
        return mTabPagerAdapter.getTabs().get(mViewpager.getCurrentItem());
    }

    /**
     * True while the player is showing.
     */
    public boolean isStudyState() {
        return mCoursePlayerLauncher.isPlayerShowing();
    }

    /**
     * Not shrinkable means the app bar is expanded and the scroll flags are set to 0, so the
     * header no longer collapses; shrinkable puts back the flags captured in initFields.
     */
    private void setAppBarLayoutShrinkable(boolean shrinkable) {
        if (shrinkable) {
            ((AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams()).setScrollFlags(mAppBarScrollFlags);
        } else {
            mAppBar.setExpanded(true);
            ((AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams())
                .setScrollFlags(0);
        }
    }

    /**
     * 配置项-自定义课程学习的item布局
     *
     * @param itemType 类型
     * @return 布局文件ID
     */
    @Override
    public int getItemLayoutId(ItemType itemType) {
        // This and the following configuration methods forward to mCourseStudyPolicy, which
        // createPolicy sets during initFields.
        return mCourseStudyPolicy.getItemLayoutId(itemType);
    }

    /**
     * 配置项-自定义课程学习的item布局所对应的ViewHolder
     *
     * @param view     布局文件对应的view
     * @param itemType 类型
     * @return 布局文件对应的ViewHodler
     */
    @Override
    public ItemViewHolder getViewHolderFromType(View view, ItemType itemType) {
        return mCourseStudyPolicy.getViewHolderFromType(view, itemType);
    }

    /**
     * 配置项-课程学习数据接口提供者
     *
     * @return 课程学习数据接口提供者
     */
    @Override
    public BasePlatformDataProvider getPlatformDataProvider() {
        return mCourseStudyPolicy.getPlatformDataProvider();
    }

    /**
     * 配置项-是否需要下拉刷新功能
     *
     * @return true-支持下拉刷新，false-不支持
     */
    @Override
    public boolean isSwipeRefreshEnabled() {
        return mCourseStudyPolicy.isSwipeRefreshEnabled();
    }

    @Override
    public boolean isSupportOpenResource(PlatformResource resource) {
        return mCourseStudyPolicy.isSupportOpenResource(resource);
    }

    @Override
    public boolean openUnsupportedResource(FragmentActivity activity, PlatformResource resource) {
        return mCourseStudyPolicy.openUnsupportedResource(activity, resource);
    }

    @Override
    public boolean hasListHeader() {
        return mCourseStudyPolicy.hasListHeader();
    }

    /**
     * Called directly from afterCreate and also run on the eOnRefreshCourseInfo event. The sticky
     * copy is cleared first, so the same refresh is not delivered again.
     */
    @ReceiveEvents(name = "eOnRefreshCourseInfo")
    private void requestCourseInfo() {
        EventBus2.clearStickyEvents("eOnRefreshCourseInfo");
        Log.d("CourseStudy", "start refresh course info! hasDataProvider? " + hasDataProvider());
        if (hasDataProvider()) {
            // A null observable means the provider gives no course info, and then no callback runs
            // at all.
            Observable<PlatformCourseInfo> observable = mCourseStudyPolicy.getPlatformDataProvider().getCourseInfo();
            if (observable != null) {
                // Results are observed on the main thread because the success path updates the
                // toolbar titles and the error path shows a Toast.
                bind(observable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PlatformCourseInfo>() {
                        @Override
                        public void call(PlatformCourseInfo courseInfo) {
                            Log.d("CourseStudy", "catch new CourseInfo");
                            // The new info replaces the launch copy. Listeners hear about it
                            // twice: first through the eAfterRefreshCourseInfo event, then through
                            // the expander.
                            mCourseInfo = courseInfo;
                            if (!isSingleResourceMode()) {
                                setupTitle();
                            }
                            EventBus2.post("eAfterRefreshCourseInfo");
                            onCourseUpdate(mCourseInfo);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e("CourseStudy", "getCourseInfo()", throwable);
                            Toast.makeText(CourseStudyActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            onCourseError(new Exception(throwable));
                        }
                    });
            }
        }
    }

    /**
     * Exported under a bridge name so other modules can force a catalog reload; in this class it
     * is called only in single-resource mode.
     */
    @ExportMethod(name = "com.nd.hy.android.platform.course.RequestCatalog")
    public void requestCatalogs() {
        Log.d("CourseStudy", "start refresh study content! hasDataProvider? " + hasDataProvider());
        if (hasDataProvider()) {
            Observable<PlatformCatalog> observable = mCourseStudyPolicy.getPlatformDataProvider().getRootCatalog();
            if (observable != null) {
                bind(observable)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<PlatformCatalog>() {
                        @Override
                        public void call(PlatformCatalog platformCatalog) {
                            Log.d("CourseStudy", "catch new PlatformCatalog");
                            mRootCatalog = platformCatalog;
                            // A single-resource catalog keeps the fixed header. Any other catalog
                            // makes the header collapsible, puts back the full tab list, including
                            // the content tab filtered out in afterCreate, links the tabs to the
                            // pager again and shows the title.
                            if (isSingleResource(platformCatalog)) {
                                mIsSingleResMode = true;
                                setAppBarLayoutShrinkable(false);
                            } else {
                                mIsSingleResMode = false;
                                setAppBarLayoutShrinkable(true);
                                if (mTabPagerAdapter != null) {
                                    mTabPagerAdapter.setTabs(mStudyTabItems);
                                    mTabPagerAdapter.notifyDataSetChanged();
                                    mTabs.setupWithViewPager(mViewpager);
                                }
                                setupTitle();
                            }
                            onCatalogUpdate(platformCatalog);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e("CourseStudy", "getRootCatalog()", throwable);
                            Toast.makeText(CourseStudyActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                            onCatalogError(new Exception(throwable));
                        }
                    });
            }
        }
    }

    /**
     * Two shapes count as single. One is a root with one child, whose one child holds one
     * resource. The other is a root with one child that has no children and holds one resource
     * itself. A root with two children, a null child list, or a grandchild with two resources all
     * give false.
     */
    private boolean isSingleResource(PlatformCatalog platformCatalog) {
        if (platformCatalog.getChildren() != null && platformCatalog.getChildren().size() == 1
            && platformCatalog.getChildren().get(0).getChildren() != null
            && platformCatalog.getChildren().get(0).getChildren().size() == 1
            && platformCatalog.getChildren().get(0).getChildren().get(0).getPlatformResources() != null
            && platformCatalog.getChildren().get(0).getChildren().get(0).getPlatformResources().size() == 1
            ) {
            return true;
        }

        return (platformCatalog.getChildren() != null && platformCatalog.getChildren().size() == 1 &&
            (platformCatalog.getChildren().get(0).getChildren() == null || platformCatalog.getChildren().get(0).getChildren().isEmpty()) &&
            platformCatalog.getChildren().get(0).getPlatformResources() != null &&
            platformCatalog.getChildren().get(0).getPlatformResources().size() == 1
        );
    }

    /**
     * True only when a policy exists and it returns a data provider.
     */
    private boolean hasDataProvider() {

        return mCourseStudyPolicy != null && (mCourseStudyPolicy.getPlatformDataProvider() != null);
    }

    /**
     * Returns early when this exact resource is already playing, or when the expander vetoes the
     * open. eAfterOpenResource is posted before the choice between the player and the policy, so
     * it fires even if the resource cannot be opened.
     */
    @ReceiveEvents(name = "eOnOpenResource")
    private void openResource(final PlatformResource resource) {
        EventBus2.clearStickyEvents("eOnOpenResource");

        if (mCoursePlayerLauncher.isPlayingResource(resource)) {
            return;
        }

        if (!mCourseStudyExpander.dispatchBeforeResourceAction(OnResourceListener.Action.OPEN, resource)) return;

        EventBus2.post("eAfterOpenResource", resource);

        if (!mCourseStudyPolicy.isSupportOpenResource(resource) || !mCoursePlayerLauncher.isTypeSupported(resource.getType())) {
            // The unsupported path closes any open player and still gives the launcher a request
            // naming this resource before handing it to the policy. If the policy reports that it
            // could not open the resource, a Toast is shown.
            if (mCoursePlayerLauncher.isPlayerShowing()) {
                mCoursePlayerLauncher.close();
            }

            PlayerLauncher.PlayRequest playRequest = new PlayerLauncher.PlayRequest();
            playRequest.setResource(resource);
            mCoursePlayerLauncher.setRequest(playRequest);

            if (mCourseStudyPolicy.openUnsupportedResource(this, resource)) {
                mCourseStudyExpander.dispatchResourceAction(OnResourceListener.Action.OPEN, resource);
            } else {
                Toast.makeText(this, getString(R.string.unknown_resource_player), Toast.LENGTH_LONG).show();
            }
        } else {
            // The record is saved before playing, so it always names the last resource sent to the
            // player. The player is sized to the current header, whose dimensions come from
            // setHeaderSize.
            saveRecord(resource);
            mCoursePlayerLauncher.play(new PlayerLauncher.PlayRequestBuilder()
                .setCourseInfo(mCourseInfo)
                .setResource(resource)
                .setSize(mCollapsingToolbarLayout.getWidth(), mCollapsingToolbarLayout.getHeight())
                .setDisplayFlags(mConfiguration.getFullScreenType())
                .setScaleType(mConfiguration.getScaleTypePlayer())
                .setFitWidth(mConfiguration.isEnableReaderFitWidth())
                .build());
        }
    }

    /**
     * Closing only notifies the expander; the player itself is not touched here.
     */
    @ReceiveEvents(name = "eOnCloseResource")
    private void closeResource(final PlatformResource resource) {
        EventBus2.clearStickyEvents("eOnCloseResource");
        mCourseStudyExpander.dispatchResourceAction(OnResourceListener.Action.CLOSE, resource);
    }

    /**
     * The expander can veto the download. When it does not, the resource is queued with the
     * current course info and eAfterDownloadResource is posted.
     */
    @ReceiveEvents(name = "eOnDownloadResource")
    private void downloadResource(final PlatformResource resource) {
        EventBus2.clearStickyEvents("eOnDownloadResource");
        if (!mCourseStudyExpander.dispatchBeforeResourceAction(OnResourceListener.Action.DOWNLOAD, resource)) return;
        CourseDownloadHelper.enqueue(mCourseInfo, resource, null);
        EventBus2.post("eAfterDownloadResource", resource);
    }

    /**
     * Unlike the other event handlers, this one does not clear a sticky event before dispatching.
     */
    @ReceiveEvents(name = "eOnRecordResourceEx")
    private void recordResource(final PlatformResource resource) {
        mCourseStudyExpander.dispatchRecordResource(resource);
    }

    @Override
    public void onBackPressed() {
        // Outside single-resource mode, back closes an open player and nothing more. Otherwise the
        // expander may consume back, and the default handling runs only if it does not.
        if (mCoursePlayerLauncher.isPlayerShowing() && !isSingleResourceMode()) {
            mCoursePlayerLauncher.close();
        } else {
            boolean dispatch = mCourseStudyExpander.dispatchStudyBackPressed();
            if (!dispatch) {
                super.onBackPressed();
            }
        }
    }

    /**
     * Keyed by the user id and the course id, so each user keeps one record per course. commit
     * writes synchronously, before the player is launched.
     */
    private void saveRecord(PlatformResource resource) {
        SharedPreferences sharedPreferences = getSharedPreferences(STUDY_RECORD, MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(mUserRecordPolicy.getUserId() + mCourseInfo.getCourseId(), Integer.valueOf(resource.getResourceId())).commit();
    }

    /**
     * Uses a separate preferences file with the same user and course key, holding the list scroll
     * position sent by the eventscrollposition event.
     */
    @ReceiveEvents(name = "eventscrollposition")
    private void saveItemPosition(int position) {
        SharedPreferences sharedPreferences = getSharedPreferences(STUDY_RECORD_ITEM, MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(mUserRecordPolicy.getUserId() + mCourseInfo.getCourseId(), position).commit();
    }

    /**
     * Posts the saved resource id as eOnRecordResource, or 0 when nothing was saved for this user
     * and course. Listeners can also ask for it with eOnReadyRecordResourceEx.
     */
    @ReceiveEvents(name = "eOnReadyRecordResourceEx")
    private void restoreRecord() {
        SharedPreferences sharedPreferences = getSharedPreferences(STUDY_RECORD, MODE_PRIVATE);
        int record = sharedPreferences.getInt(mUserRecordPolicy.getUserId() + mCourseInfo.getCourseId(), 0);
        EventBus2.post("eOnRecordResource", record);
    }

    @ReceiveEvents(name = "eOnRefreshRecordResourceEx")
    private void restoreRecord(PlatformResource resource) {
        if (mCoursePlayerLauncher.isPlayerShowing()) {
            // 播放器打开状态，不记录
            return;
        }
        saveRecord(resource);
        restoreRecord();
    }

    /**
     * Clears the sticky event, then passes the player's full-screen state to the expander.
     */
    @ReceiveEvents(name = "eventPlayerFullScreenChanged")
    private void onPlayerFullScreenChanged(boolean full) {
        EventBus2.clearStickyEvents("eventPlayerFullScreenChanged");
        mCourseStudyExpander.dispatchPlayerScreenSizeChanged(full);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BridgeManager.unregister(this);
    }

    /**
     * The exit animation is applied on every finish, including the ones from onBaseCreate and
     * onSupportNavigateUp.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.plt_anim_course_study_enter, R.anim.plt_anim_course_study_exit);
    }

    /**
     * 导出接口 - 获取当前的课程信息
     * @return 当前的课程信息
     */
    @ExportMethod(name = "com.nd.hy.android.platform.course.GetCourseInfo")
    public PlatformCourseInfo getPlatformCourseInfo() {
        // Returns the launch copy until requestCourseInfo replaces it.
        return mCourseInfo;
    }

    /**
     * 导出接口 - 获取当前的课程内容
     * @return 当前的课程内容
     */
    @ExportMethod(name = "com.nd.hy.android.platform.course.GetCatalog")
    public PlatformCatalog getPlatformCatalog() {
        // Null until a catalog request succeeds, unless a restore supplied one.
        return mRootCatalog;
    }

    /**
     * Both must hold: configuration enables single-resource mode and the last catalog was single,
     * or no catalog has arrived yet.
     */
    @ExportMethod(name = "com.nd.hy.android.platform.course.IsSingleResourceMode")
    private boolean isSingleResourceMode() {
        return mConfiguration.isEnableSingleResource() && mIsSingleResMode;
    }

    /**
     * Passes refreshed course info to the expander's listeners.
     */
    public void onCourseUpdate(PlatformCourseInfo courseInfo) {
        mCourseStudyExpander.dispatchCourseUpdate(courseInfo);
    }

    /**
     * The error passed here wraps the original throwable from the course info request.
     */
    public void onCourseError(Exception e) {
        mCourseStudyExpander.dispatchCourseError(e);
    }

    /**
     * Called after requestCatalogs has updated mRootCatalog and the layout mode.
     */
    @Override
    public void onCatalogUpdate(PlatformCatalog platformCatalog) {
        mCourseStudyExpander.onCatalogUpdate(platformCatalog);
    }

    /**
     * The error passed here wraps the original throwable from the catalog request.
     */
    @Override
    public void onCatalogError(Exception e) {
        mCourseStudyExpander.onCatalogError(e);
    }

    /**
     * Does nothing here; the wrapped policy receives the fragment manager in createPolicy instead.
     */
    @Override
    public void setFragmentManager(FragmentManager fragmentManager) {

    }

}
