/*
 * Shows the statistics screen for one finished race (test) and lets the user open full or
 * wrong-only answer explanations. The race id comes from restored state, or else from a Race or
 * FinishRace in the arguments or the launching intent. onBaseCreate binds the views and starts the
 * statistics request; a successful result fills the adapter and then triggers the advertisement
 * request. The ad goes either into a fixed banner or to the end of the list, depending on
 * isAtBottom. Event-bus handlers react to course-jump and ad-close events, and failure layouts let
 * the user retry the load.
 */
package com.up91.android.exercise.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.ad.CourseJumpInfo;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.AdvertisementAction;
import com.up91.android.exercise.action.RaceStatisticsAction;
import com.up91.android.exercise.customview.AdWebView;
import com.up91.android.exercise.service.model.RaceParam;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.service.model.race.RaceStatistics;
import com.up91.android.exercise.view.adapter.RaceStatisticsAdapter;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

/**
 * Description 测评分析
 */
public class EvaluationAnalysysFragment extends TrackAssistFragment implements View.OnClickListener {

    private int columnCount = 3;
    private int itemLimit = 16;

    /**
     * Sent unchanged to AdvertisementAction in loadAds. adPosition is also passed to
     * AdView.loadAds and matched against the payload of the close-ad event.
     */
    private int adPage = 6;
    private int adCount = 10;
    private boolean adEnabled = true;
    private int adPosition = 3;

    public RecyclerView knowledgeList;
    public RelativeLayout allAnalysisLayout;
    public RelativeLayout errorAnalysisLayout;
    public RelativeLayout bottomButtonLayout;
    public ProgressBarCircularIndeterminate loadingBar;
    private RelativeLayout loadFailLayout;
    private RelativeLayout networkFailLayout;
    /**
     * Kept across re-creation, so a non-zero value makes loadArguments keep it rather than read
     * the bundle again.
     */
    @Restore
    private int raceId;
    private View bottomDivider;
    private RaceStatisticsAdapter adapter;
    private Race race;
    private FinishRace finishRace;
    private String title;
    private AdView adBanner;
    private int adSize;
    private AdWebView thirdAdBanner;
    private LinearLayout bannerLayout;
    private RecyclerView.LayoutManager layoutManager;
    private View bottomLine;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_evaluation_analysys;
    }

    /**
     * bindViews must run first because setListeners and loadStatistics use the bound view fields.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        bindViews();
        // With no saved state, the launching intent's extras supply the race objects.
        if (savedInstanceState == null) {   //页面跳转
            savedInstanceState = getActivity().getIntent().getExtras();
        }
        loadArguments(savedInstanceState);
        getActivity().setTitle(title);
        setListeners();
        loadStatistics();

        layoutManager = new LinearLayoutManager(getActivity());
        knowledgeList.setHasFixedSize(true);
        knowledgeList.setLayoutManager(layoutManager);

    }

    private void bindViews() {
        this.knowledgeList = (RecyclerView) findView2(R.id.rv_knowledge_analysys);
        this.allAnalysisLayout = (RelativeLayout) findView2(R.id.rl_all_analysis);
        this.errorAnalysisLayout = (RelativeLayout) findView2(R.id.rl_errow_analysis);
        this.loadingBar = (ProgressBarCircularIndeterminate) findView2(R.id.pb_loading);
        this.bottomButtonLayout = (RelativeLayout) findView2(R.id.rl_bottom_button);
        this.loadFailLayout = (RelativeLayout) findView2(R.id.rl_load_fail);
        this.networkFailLayout = (RelativeLayout) findView2(R.id.rl_network_connet_fail);
        this.bottomDivider = findView2(R.id.bottome_middle_dividle);
        this.adBanner = (AdView) findView2(R.id.ad_bander);
        this.bottomLine = findView2(R.id.view_bottom_line);
        this.thirdAdBanner = (AdWebView) findView2(R.id.third_ad_banner);
        this.bannerLayout = (LinearLayout) findView2(R.id.ll_banner);
    }


    private void loadArguments(Bundle bundle) {
        // Restored state wins: a non-zero id means the bundle is not read, and title is not set
        // from it either.
        if (this.raceId != 0) {
            return;
        }
        if(bundle.containsKey("race")) {
            this.race = (Race) bundle.getSerializable("race");
        }
        if(bundle.containsKey("finish_race")) {
            this.finishRace = (FinishRace) bundle.getSerializable("finish_race");
        }
        // Race takes precedence over FinishRace when both are present; with neither, raceId stays
        // 0 and title stays null.
        if(race != null) {
            this.raceId = race.getRaceId();
            this.title = race.getTitle();
        }else if(finishRace != null) {
            this.raceId = finishRace.getRaceId();
            this.title = finishRace.getTitle();
        }
    }

    private void setListeners() {
        this.errorAnalysisLayout.setOnClickListener(this);
        this.allAnalysisLayout.setOnClickListener(this);
        this.loadFailLayout.setOnClickListener(this);
    }


    /**
     * Shows the loading bar and requests statistics for raceId. The success path shows the bottom
     * buttons, fills or refreshes the adapter, then starts loadAds. The failure path reveals the
     * clickable load-fail layout that onClick uses to retry.
     */
    private void loadStatistics() {
        this.loadingBar.show();
        executeRequest(new RaceStatisticsAction(this.raceId), new RequestCallback<RaceStatistics>() {
            @Override
            public void onSuccess(RaceStatistics raceStatistics) {
                loadingBar.hide();
                // A null result ends here, so the bottom buttons stay hidden and no ads are
                // requested.
                if (raceStatistics == null) {
                    ToastUtils.showToast("暂无测评结果");
                    return;
                }
                // The join event carries the current course id and raceId.
                EventBus2.postEvent("USER_JOIN_RACE", new RaceParam(AssistModule.INSTANCE.getUserState().getCourseId(), raceId, true));
                bottomLine.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
                // Example: 20 questions with 20 correct hides the wrong-answer entry and its
                // divider; 20 with 19 correct leaves them visible.
                if (raceStatistics.getTotalQuestionCount() == raceStatistics.getUserCorrectCount()) {  //说明全部答对，隐藏错误解析item
                    errorAnalysisLayout.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                }
                // The adapter is built once; later loads such as retries reuse it and only replace
                // its statistics.
                if (adapter == null) {
                    adapter = new RaceStatisticsAdapter(getActivity());
                    knowledgeList.setAdapter(adapter);
                    adapter.setStatistics(raceStatistics);
                    if (knowledgeList.getVisibility() == View.GONE) {
                        knowledgeList.setVisibility(View.VISIBLE);
                    }
                } else {
                    adapter.setStatistics(raceStatistics);
                    adapter.notifyDataSetChanged();
                }
                // Ads are requested only after statistics succeed, so isAtBottom can measure list
                // items already bound.
                loadAds();

                // An empty or missing catalog list gets the page background colour instead of the
                // list's own.
                if (raceStatistics.getCatalogStats() == null || raceStatistics.getCatalogStats().size() <= 0) {
                    knowledgeList.setBackgroundColor(getResources().getColor(R.color.page_backgroud));
                }


            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                loadingBar.hide();
                loadFailLayout.setVisibility(View.VISIBLE);
                showToast(messageProvider.getMessage());
            }

        });
    }

    /**
     * Decides whether the list has grown close to the bottom button bar. It takes the screen
     * bottom of the last attached list child and subtracts it from the top of bottomButtonLayout,
     * then compares that gap with an ad height of 0.1875 times the first value from
     * MixedUtils.getScreenDimention. Example: a value of 1080 gives an ad height of 202; a button
     * top of 1700 and a child bottom of 1550 give a gap of 150 < 202, so the method returns true.
     * With no layout manager or no children, it returns false.
     */
    private boolean isAtBottom() {
        RecyclerView.LayoutManager linearLayoutManager = knowledgeList.getLayoutManager();
        if (linearLayoutManager != null && linearLayoutManager.getChildCount() > 0) {
            int[] location1 = new int[2];
            bottomButtonLayout.getLocationOnScreen(location1);

            int[] location2 = new int[2];
            knowledgeList.getChildAt(linearLayoutManager.getChildCount() - 1).getLocationOnScreen(location2);
            location2[1] += knowledgeList.getChildAt(linearLayoutManager.getChildCount() - 1).getHeight();
            int adHeight = (int) (MixedUtils.getScreenDimention(getActivity())[0] * 0.1875f);

            if (location1[1] - location2[1] < adHeight) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The network-fail layout is shown only by onClick when offline. Once connectivity
        // returns, resuming hides it and reloads. The null check covers a resume before bindViews
        // has run.
        if (networkFailLayout != null && networkFailLayout.getVisibility() == View.VISIBLE) {
            if (CommonUtils.isNetworkConnected(getActivity())) {
                networkFailLayout.setVisibility(View.GONE);
                loadStatistics();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The param is built before branching, so both explanation types receive the same course
        // id and raceId.
        RaceParam param = new RaceParam(AssistModule.INSTANCE.getUserState().getCourseId(), raceId);
        if (v.getId() == R.id.rl_all_analysis) {
            ExerciseNavigator.startExercise(getActivity(), ExerciseType.RACE_ALL_EXPLAIN, param);
        } else if (v.getId() == R.id.rl_errow_analysis) {
            ExerciseNavigator.startExercise(getActivity(), ExerciseType.RACE_WRONG_EXPLAIN, param);
        } else if (v.getId() == R.id.rl_load_fail) {
            // A retry when offline swaps in the network-fail layout. In both cases the load-fail
            // layout is hidden.
            if (CommonUtils.isNetworkConnected(getActivity())) {
                loadingBar.show();
                loadStatistics();
            } else {
                networkFailLayout.setVisibility(View.VISIBLE);
            }
            loadFailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Depends on getView(), so it is usable only after the fragment's view exists; hence bindViews
     * runs in onBaseCreate.
     */
    protected View findView2(int id) {
        return getView().findViewById(id);
    }

    private void loadAds() {
        // Empty responses, or responses without items, are ignored silently, leaving the banner as
        // it was.
        executeRequest(new AdvertisementAction(this.adPage, this.adSize, this.adCount, this.adEnabled, this.adPosition),
                new RequestCallback<Advertisement>() {
                    @Override
                    public void onSuccess(Advertisement advertisement) {
                        if (advertisement == null) {
                            return;
                        }
                        if (advertisement.getItems() == null || advertisement.getItems().size() <= 0) {
                            return;
                        }

                        // Placement is decided when the ad finishes loading. Near the bottom, the
                        // fixed banner is hidden and the ad is appended as the last adapter item
                        // under "AD_BANNER". Otherwise, the ad is shown in the fixed banner at
                        // adPosition.
                        advertisement.setiLoadAdListener(new AdvertisementListener() {
                            @Override
                            public void onAdLoaded(Advertisement advertisement) {
                                if (isAtBottom()) {
                                    bannerLayout.setVisibility(View.GONE);
                                    adBanner.setVisibility(View.GONE);
                                    if (adapter != null) {
                                        adapter.addAdvertisement("AD_BANNER", adapter.getItemCount(), advertisement);
                                    }
                                } else {
                                    bannerLayout.setVisibility(View.VISIBLE);
                                    adBanner.loadAds(advertisement.getItems(), adPosition);
                                    adBanner.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onStart() {
                                if (adBanner != null) {
                                    adBanner.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(MessageProvider messageProvider) {
                        showToast(messageProvider.getMessage());
                    }
                });
    }

    /**
     * Handles a course-jump event by checking enrollment for the course. An enrolled user goes to
     * course study; anyone else goes to course details.
     */
    @ReceiveEvents(name = "JUMP_COURSE_DETAIL")
    private void jump2CourseDetails(final CourseJumpInfo courseJumpInfo) {
        EventBus2.removeStickyEvents(new String[]{});
        executeRequest(new CourseEnrollmentCheck(courseJumpInfo.getCourseId()), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isEnrolled) {
                FragmentActivity activity = getActivity();
                // The activity may have finished while the check ran, so nothing is launched then
                // or on a null answer.
                if (isEnrolled == null || activity == null || activity.isFinishing()) {
                    return;
                }

                if (isEnrolled) {
                    CourseStudyActivity.launch(activity, (int)courseJumpInfo.getCourseId(), false);
                } else {
                    CourseDetailActivityV2.start(activity, courseJumpInfo.getCourseId(), courseJumpInfo.getTitle());
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                showToast(messageProvider.getMessage());
            }
        });
    }

    /**
     * Acts only when the event's int equals adPosition. It removes the ad from wherever isAtBottom
     * now says it sits: the list items or the banner layout.
     */
    @ReceiveEvents(name = "CLOSE__AD")
    private void closeAd(int hashCode) {
        if (adPosition == hashCode) {
            if (isAtBottom()) {
                adapter.clearAdvertisements();
            } else {
                bannerLayout.setVisibility(View.GONE);
            }

        }
    }

}
