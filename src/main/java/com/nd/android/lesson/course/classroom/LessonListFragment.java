/*
 * Builds a lesson screen from a header, an ad banner, a live-schedule preview list and a child
 * SubFragment holding the course list. onBaseCreate looks up views, binds listeners and adds the
 * child fragment. Only when isShowMainHeader is set does it enable pull-to-refresh and run a first
 * refresh; otherwise refreshing is disabled and nothing loads here. A refresh requests live
 * schedules and ads, and also refreshes the child. pendingCount rises and falls around these
 * loads, while each completion stops the spinner directly. Course taps from the banner or from the
 * live list go through openCourse, which asks the server whether the course is being studied
 * before choosing a screen.
 */
package com.nd.android.lesson.course.classroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.SubFragment;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.course.mine.MyCourseActivity;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.live.LiveEnterHelper;
import com.nd.android.lesson.live.LiveListActvity;
import com.nd.android.lesson.model.CourseType;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.android.lesson.service.api.facade.AdvertisementApi;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.android.lesson.view.widget.VpSwipeRefreshLayout;
import com.nd.cloudatlas.CloudAtlas;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.ad.AdConfig;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.callback.DownloadStarter;
import com.nd.hy.android.hermes.assist.callback.OnCompleteListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.base.AssistFragment;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.assist.view.widget.CounselFloatView;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class LessonListFragment extends AssistFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        LiveEnterHelper.LiveEnterListener {

    /**
     * The keys on these fields match the ones newInstance(int, boolean, boolean) and
     * LessonListActivity.start write into the arguments.
     */
    @Restore("entry_type")
    private int entryType;
    @Restore("isShowHeaderBack")
    private boolean isShowHeaderBack = true;
    @Restore("isShowMainHeader")
    private boolean isShowMainHeader = false;
    /**
     * Defaults to the session's current status, which is passed as the package id when live
     * schedules are requested.
     */
    @Restore
    private int mPackageId = AssistSession.getInstance().getStatus();

    private LinearLayout headerMainLayout;
    private VpSwipeRefreshLayout refreshLayout;
    private RelativeLayout headerLayout;
    private AppBarLayout appBarLayout;

    private SubFragment subFragment;

    private TextView titleView;
    private RelativeLayout myCourseLayout;
    private RelativeLayout liveForeshowHeader;
    private LinearLayout liveLayout;
    private RecyclerView liveRecyclerView;
    private ImageView backButton;
    private TextView liveAllView;
    private LiveScheduleAdapter adapter;
    private LinearLayoutManager layoutManager;
    private AdView adView;
    private CounselFloatView counselView;
    private RelativeLayout networkFailLayout;
    private ProgressBarCircularIndeterminate loadingView;

    /**
     * Set by each loadAdvertisement call before its request: 8 for entry type 0 and 25 otherwise.
     * The success callback copies it into the AdConfig.
     */
    private int adPosition;

    private List<CourseType> courseTypes = new ArrayList<>();
    // 进行中的加载请求数
    private int pendingCount = 0;
    /**
     * Holds only the most recent course-state check, so onDestroy can cancel it. Each openCourse
     * call replaces it.
     */
    private Subscription openSubscription;

    /**
     * Sets no arguments. The caller supplies them, as LessonListActivity does with its intent
     * extras.
     */
    public static LessonListFragment newInstance() {
        return new LessonListFragment();
    }

    public static LessonListFragment newInstance(int entryType, boolean isShowHeaderBack, boolean isShowMainHeader) {
        LessonListFragment lessonListFragment = new LessonListFragment();
        Bundle args = new Bundle();
        args.putInt("entry_type", entryType);
        args.putBoolean("isShowHeaderBack", isShowHeaderBack);
        args.putBoolean("isShowMainHeader", isShowMainHeader);
        lessonListFragment.setArguments(args);
        return lessonListFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_list;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // initViews must run first, because the listeners and the refresh setup use the views it
        // looks up, including refreshLayout.
        initViews();
        bindListeners();

        subFragment = SubFragment.newInstance(entryType);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fl_course_list_contain, subFragment);
        // commitAllowingStateLoss lets the child be added even if the host's state has already
        // been saved; Android would otherwise throw.
        transaction.commitAllowingStateLoss();

        // The adapter must exist before any schedule result arrives, and onRefresh below starts
        // that request.
        initRecyclerView();
        if (isShowMainHeader) {
            initRefreshLayout();
            // Runs the first load right away. It needs subFragment, which is created above.
            onRefresh();
        } else {
            // Without the main header the pull gesture is switched off, and no schedules or ads
            // are loaded by this fragment.
            refreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the course-state check so its answer does not open a course after the fragment is gone.
        if (openSubscription != null && !openSubscription.isUnsubscribed()) {
            openSubscription.unsubscribe();
            openSubscription = null;
        }
    }

    private void initRefreshLayout() {
        // Spinner colours come from the current theme's attributes, so they follow theme changes.
        refreshLayout.setColorSchemeResources(ThemeManager.getThemeResourceId(R.attr.color_progress_bar_arrow));
        refreshLayout.setProgressBackgroundColor(ThemeManager.getThemeResourceId(R.attr.color_common_bg));
        refreshLayout.setOnRefreshListener(this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded. Any negative offset, such as
                // -120 while it is partly collapsed, disables pull-to-refresh, so a downward drag
                // expands the bar before it can trigger a refresh.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Fetches banner items on the io scheduler and applies them on the main thread. This load is
     * not counted in pendingCount and does not stop the spinner, and a failure leaves the ad view
     * as it was.
     */
    protected void loadAdvertisement() {
        if (entryType == 0) {
            adPosition = 8;
        } else {
            adPosition = 25;
        }

        AdvertisementApi.getAdvertisements(adPosition)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseEntry<Advertisement>>() {
                    @Override
                    public void call(BaseEntry<Advertisement> advertisementBaseEntry) {
                        onAdvertisementLoaded(advertisementBaseEntry);
                    }

                    private void onAdvertisementLoaded(BaseEntry<Advertisement> entry) {
                        Advertisement advertisement = entry.getData();
                        // With no items the banner keeps its previous visibility, so an empty
                        // result never reveals it.
                        if(advertisement == null || advertisement.getItems() == null || advertisement.getItems().isEmpty()) {
                            return;
                        }

                        AdConfig config = new AdConfig();
                        config.position = adPosition;
                        config.roundCorners = false;
                        config.showClose = false;
                        config.items = advertisement.getItems();
                        config.removePadding = true;
                        config.selectedDotAttr = R.attr.ic_ad__lesson_point_selected;
                        // 0.4375 is 7/16.
                        config.ratio = 0.4375f;
                        config.height = MixedUtils.getScreenDimention(getActivity())[0];

                        adView.setData(config);
                        adView.setVisibility(View.VISIBLE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onAdvertisementFailure(throwable);
                    }

                    private void onAdvertisementFailure(Throwable e) {
                    }
                });
    }

    private void initRecyclerView() {
        adapter = new LiveScheduleAdapter(getActivity());

        // Vertical scrolling is disabled, so this list never scrolls by itself and only shows as
        // many rows as it lays out.
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        liveRecyclerView.setAdapter(adapter);
        liveRecyclerView.setLayoutManager(layoutManager);
    }

    private void loadLiveSchedules() {
        // Counted before the request starts. The success and error paths each take one back off
        // and stop the spinner.
        ++pendingCount;

        CourseApi.getLiveSchedules(mPackageId, true, false, 4, 1, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<LiveCourseSchedules>>() {
                    @Override
                    public void call(List<LiveCourseSchedules> liveCourseSchedulesList) {
                        onSchedulesLoaded(liveCourseSchedulesList);
                    }

                    private void onSchedulesLoaded(final List<LiveCourseSchedules> schedulesList) {
                        if (schedulesList != null && schedulesList.size() > 0) {
                            liveLayout.setVisibility(View.VISIBLE);

                            // With one or two schedules, the header is not clickable and the "all"
                            // link is hidden. With three or more, the header becomes clickable,
                            // and onClick opens the full live list.
                            if (schedulesList.size() <= 2) {
                                liveForeshowHeader.setClickable(false);
                                liveAllView.setVisibility(View.GONE);
                            } else {
                                liveForeshowHeader.setClickable(true);
                                liveAllView.setVisibility(View.VISIBLE);
                            }

                            adapter.setSchedules(schedulesList);
                            // The listener is replaced on every load and captures this load's
                            // list, so clicked positions index the data the adapter was given.
                            adapter.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    MobclickAgent.onEvent(getActivity(), "LESSON_LIVE_PREVIEW");
                                    CloudAtlas.endPage("COURSE_LIVE_CLICK");
                                    LiveCourseSchedules schedule = schedulesList.get(position);
                                    // A type 0 schedule that is live (its current info contains
                                    // the "living" text) or about to begin enters the live room,
                                    // and any other type 0 schedule opens as a course. Every other
                                    // type goes through buy-and-enter. The loading view shown here
                                    // is hidden by onFinish or onError.
                                    if (schedule.getType() == 0) {
                                        if (schedule.getCurrentInfo().contains(getString(R.string.text_key_living)) || schedule.isWillBegin()) {
                                            loadingView.show();
                                            LiveEnterHelper.openLiveRoom(getActivity(), schedule.getCourseId(), schedule.getLiveId(), LessonListFragment.this);
                                        } else {
                                            openCourse(schedule.getCourseId(), schedule.getTitle());
                                        }
                                    } else {
                                        loadingView.show();
                                        LiveEnterHelper.buyAndEnterLiveRoom(getActivity(), schedule.getCourseId(), schedule.getLiveId(), LessonListFragment.this);
                                    }
                                }
                            });
                        } else {
                            liveLayout.setVisibility(View.GONE);
                        }

                        // This runs for an empty list too, so the count and spinner are released
                        // either way.
                        --pendingCount;
                        stopRefreshing();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onSchedulesError(throwable);
                    }

                    private void onSchedulesError(Throwable e) {
                        --pendingCount;
                        stopRefreshing();
                    }
                });
    }

    protected void stopRefreshing() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Shows the loading view, then checks the course state on the io scheduler. True opens the
     * study screen, with the long id narrowed to int. False opens the course detail page. Null
     * only hides the loading view. An error hides it and shows the error message.
     */
    private void openCourse(final long courseId, final String title) {
        loadingView.show();
        // defer postpones building the request until subscription, so the API call itself runs on
        // the io scheduler chosen below.
        openSubscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return queryCourseState();
            }

            private Observable<Boolean> queryCourseState() {
                return AppClient.INSTANCE.getRxApi().isCourseOpenAsync(courseId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isStudying) {
                onCheckResult(isStudying);
            }

            private void onCheckResult(Boolean isStudying) {
                loadingView.hide();
                if (isStudying == null) {
                    return;
                }

                if (isStudying) {
                    CourseStudyActivity.launch(getActivity(), (int) courseId, false);
                } else {
                    CourseDetailActivityV2.start(getActivity(), courseId, title);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onCheckError(throwable);
            }

            private void onCheckError(Throwable e) {
                loadingView.hide();
                showToast(e.getMessage());
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.btn_back);
        loadingView = (ProgressBarCircularIndeterminate) findView(R.id.pb_loading);
        networkFailLayout = (RelativeLayout) findView(R.id.rl_network_connet_fail);
        myCourseLayout = (RelativeLayout) findView(R.id.rl_my_course);
        liveForeshowHeader = (RelativeLayout) findView(R.id.rl_live_foreshow_header);
        liveRecyclerView = (RecyclerView) findView(R.id.mrv_live_foreshow);
        counselView = (CounselFloatView) findView(R.id.iv_counsel);
        counselView.setEvents("ENTRY_LESSON_COUNSEL");
        adView = (AdView) findView(R.id.ad);
        liveLayout = (LinearLayout) findView(R.id.ll_live);
        headerMainLayout = (LinearLayout) findView(R.id.ll_header_main);
        titleView = (TextView) findView(R.id.tv_header_title);
        headerLayout = (RelativeLayout) findView(R.id.header);
        liveAllView = (TextView) findView(R.id.tv_live_all);
        appBarLayout = (AppBarLayout) findView(R.id.appbar_layout);

        // Outside LessonListActivity, the header is hidden when the session is both shown and
        // auto-open. Inside that activity, it is always visible.
        if (!(getActivity() instanceof LessonListActivity)) {
            if (AssistSession.getInstance().isShown()
                    && AssistSession.getInstance().isAutoOpen()) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }

        if (!isShowHeaderBack) {
            backButton.setVisibility(View.GONE);
        }
        // Entry type 0 takes the classroom string resource, and any other value shows the literal
        // "教材" text.
        if (entryType == 0) {
            titleView.setText(R.string.classroom);
        } else {
            titleView.setText("教材");
        }

        if (isShowMainHeader) {
            headerMainLayout.setVisibility(View.VISIBLE);
        } else {
            headerMainLayout.setVisibility(View.GONE);
        }

        // The counsel view gets a key and source that match the entry type, under the same
        // 0-versus-other rule as the title.
        String key = entryType == 0 ? "LessonHasOpenCounsel" : "BookHasOpenCounsel";
        String source = entryType == 0 ? "lesson" : "book";
        counselView.setup(key, source);

        // Assigned last, since nothing earlier in this method uses it.
        refreshLayout = (VpSwipeRefreshLayout) findView(R.id.srl);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This can run before initViews has assigned titleView, so a missing view skips the
        // update. Otherwise the title is set again by the same entry-type rule.
        if (titleView == null) {
            return;
        }

        if (entryType == 0) {
            titleView.setText(R.string.classroom);
        } else {
            titleView.setText("教材");
        }
    }

    private void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    private void bindListeners() {
        // Banner items that lead to a course open through openCourse, the same path as non-live
        // schedule taps.
        adView.setiJump2CourseDetailsListener(new DownloadStarter() {
            @Override
            public void startDownload(long courseId, String title, String imageUrl, OnCompleteListener listener) {
                openCourse(courseId, title);
            }
        });

        myCourseLayout.setOnClickListener(this);
        liveForeshowHeader.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        networkFailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                networkFailLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered with this listener in bindListeners are handled, matched
        // by id.
        int id = v.getId();
        if (id == R.id.rl_my_course) {
            MobclickAgent.onEvent(getActivity(), "LESSON_ENTRY_HAS_JOIN_COURSE");
            MyCourseActivity.start(getActivity());

        } else if (id == R.id.rl_live_foreshow_header) {
            MobclickAgent.onEvent(getActivity(), "SEE_ALL_LIVE");
            LiveListActvity.start(getActivity());
        }
    }

    /**
     * LiveEnterHelper callbacks: both hide the loading view shown before openLiveRoom or
     * buyAndEnterLiveRoom.
     */
    @Override
    public void onFinish() {
        loadingView.hide();
    }

    @Override
    public void onError(String message) {
        loadingView.hide();
        showToast(message);
    }

    /**
     * Called by the pull gesture, and once from onBaseCreate when the main header is shown.
     */
    @Override
    public void onRefresh() {
        refreshAll();
        refreshSubFragment();
    }

    private void refreshSubFragment() {
        // A new callback replaces the old one on every refresh. The child's onLoadStart adds to
        // pendingCount and shows the spinner, and onLoadFinished subtracts and stops it.
        subFragment.setRefreshCallback(new SubFragment.RefreshCallback() {
            @Override
            public void onLoadFinished() {
                --pendingCount;
                stopRefreshing();
            }

            @Override
            public void onLoadStart() {
                ++pendingCount;
                showRefreshing();
            }
        });
        subFragment.onRefresh();
        // A full refresh adds 1 for live schedules and 1 here, plus 1 for each onLoadStart the
        // child reports. Ads add nothing.
        ++pendingCount;
    }

    private void refreshAll() {
        // Schedules are requested before ads. Neither waits for the other.
        loadLiveSchedules();
        loadAdvertisement();
    }
}
