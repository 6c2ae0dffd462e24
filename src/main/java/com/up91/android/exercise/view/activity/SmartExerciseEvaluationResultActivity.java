/*
 * Shows the report for a finished smart exercise and places an advertisement with it. onBaseCreate
 * takes the exercise data from the saved state or, on a fresh launch, from the intent's bundle,
 * then loadStatistics fetches the report by the data's serial and hands it to SmartReportAdapter.
 * loadAdvertisement runs only after a report arrives, and its loaded callback uses isBottomReached
 * to put the ad either inside the list or in the banner. Clicks open an explanation mode with the
 * same data or retry a failed load, and two bus events open a course or remove the in-list ad.
 */
package com.up91.android.exercise.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.course.detail.CourseDetailActivityV2;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.ad.CourseJumpInfo;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;
import com.up91.android.exercise.R;
import com.up91.android.exercise.action.AdvertisementAction;
import com.up91.android.exercise.action.SmartStatisticsAction;
import com.up91.android.exercise.customview.AdWebView;
import com.up91.android.exercise.service.model.smart.SmartExerciseData;
import com.up91.android.exercise.service.model.smart.SmartStatistics;
import com.up91.android.exercise.view.adapter.SmartReportAdapter;
import com.up91.android.exercise.view.exercise.ExerciseNavigator;
import com.up91.android.exercise.view.exercise.ExerciseType;

/**
 * 智能练习评测结果界面
 */
public class SmartExerciseEvaluationResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown when the statistics request fails; clicking it retries after a network check.
     */
    private RelativeLayout loadFailLayout;
    /**
     * Shown when there is no connection; clicking it hides itself and retries the load without
     * checking again.
     */
    private RelativeLayout networkFailLayout;
    public ProgressBarCircularIndeterminate progressBar;
    private RecyclerView resultRecycler;
    private SmartReportAdapter adapter;

    @Restore
    private SmartExerciseData smartExerciseData; //可以允许序列化的智能练习数据
    private RelativeLayout allAnalysisLayout; // 全部解析
    private RelativeLayout errorAnalysisLayout; //错题解析
    private RelativeLayout bottomButtonLayout;

    private AdView adView;

    /**
     * These four values go to AdvertisementAction in this order; adPosition is also handed to the
     * banner and matched against the position carried by the close event.
     */
    private int pageSize = 6;
    private int adCount = 10;
    private boolean adEnabled = true;
    private int adPosition = 4;

    private View bottomDividerView; // 包含作答且全对时，隐藏该布局的区分竖线
    private AdWebView adWebView;
    private int exerciseMode;
    private int spanCount = 3;
    private int paddingDp = 16;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_smart_exercise_evaluation;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);

        // Both sources are read with the key SMART_EXERCISE_DATA, so a re-created screen and a
        // fresh launch fill the field the same way.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getBundleExtra("EXERCISE_ACTIVITY_INTENT");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("SMART_EXERCISE_DATA")) {
            smartExerciseData = (SmartExerciseData) savedInstanceState.getSerializable("SMART_EXERCISE_DATA");
        }

        // Views are bound before the null check, so the no-data case still shows a titled screen.
        initViews();

        if (smartExerciseData == null) {
            showToast("暂无评测结果");
            return;
        }

        // When offline, nothing is requested; the network layout waits for a click to start
        // loadStatistics.
        if (!CommonUtils.isNetworkConnected(this)) {
            networkFailLayout.setVisibility(View.VISIBLE);
        } else {
            loadStatistics();
        }
    }


    private void initViews() {
        setTitleText(getResources().getString(R.string.evaluation_result));
        allAnalysisLayout = (RelativeLayout) findViewById(R.id.rl_all_analysis);
        bottomButtonLayout = (RelativeLayout) findViewById(R.id.layout_bottom_button);
        errorAnalysisLayout = (RelativeLayout) findViewById(R.id.rl_errow_analysis);
        resultRecycler = (RecyclerView) findViewById(R.id.rv_smart_result);
        loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
        networkFailLayout = (RelativeLayout) findViewById(R.id.rl_network_connet_fail);
        progressBar = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_loading);
        bottomDividerView = findViewById(R.id.bottome_middle_dividle);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultRecycler.setHasFixedSize(true);
        resultRecycler.setLayoutManager(layoutManager);

        allAnalysisLayout.setOnClickListener(this);
        errorAnalysisLayout.setOnClickListener(this);
        loadFailLayout.setOnClickListener(this);
        networkFailLayout.setOnClickListener(this);

        adView = (AdView) findViewById(R.id.ad_bander);
        adWebView = (AdWebView) findViewById(R.id.third_ad_banner);
    }

    private void loadStatistics() {
        progressBar.showLoading();
        executeRequest(new SmartStatisticsAction(smartExerciseData.getSerial()), new RequestCallback<SmartStatistics>() {
            @Override
            public void onSuccess(SmartStatistics result) {
                progressBar.hideLoading();

                if (result == null) {
                    ToastUtils.showToast("暂无评测结果");
                    bottomButtonLayout.setVisibility(View.GONE);
                } else {
                    bottomButtonLayout.setVisibility(View.VISIBLE);
                    // The adapter is created once and reused, so a retry after a failure only
                    // replaces its statistics.
                    if (adapter == null) {
                        adapter = new SmartReportAdapter(SmartExerciseEvaluationResultActivity.this);
                        resultRecycler.setAdapter(adapter);
                    }
                    adapter.setStatistics(result);

                    //如果作答并且全部做对
                    if(result.getCorrectRate() >= 100){
                        // Reached for a correct rate of 100 or more: with no wrong questions, the
                        // wrong-answer entry and the divider between the two buttons are hidden.
                        errorAnalysisLayout.setVisibility(View.GONE);
                        bottomDividerView.setVisibility(View.GONE);
                    }

                    // Requested only here, after the list has its data, because the ad placement
                    // measures the list's last visible row.
                    loadAdvertisement();
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                progressBar.hideLoading();
                // The buttons are hidden and the retry layout is shown; clicking it runs onClick's
                // load-fail branch.
                bottomButtonLayout.setVisibility(View.GONE);
                loadFailLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Both analysis entries change the exercise type on the shared data object before
        // navigating, so the data keeps the last mode chosen.
        int id = v.getId();
        if (id == R.id.rl_all_analysis) {
            // 全部解析
            smartExerciseData.setExerciseType(ExerciseType.RACE_ALL_EXPLAIN);
            ExerciseNavigator.startSmartExercise(this, smartExerciseData);
        } else if (id == R.id.rl_errow_analysis) {
            // 错题解析
            smartExerciseData.setExerciseType(ExerciseType.RACE_WRONG_EXPLAIN);
            ExerciseNavigator.startSmartExercise(this, smartExerciseData);
        } else if (id == R.id.rl_load_fail) {
            // If still offline, the network layout is shown and the load-fail layout is left as it
            // is.
            if (!CommonUtils.isNetworkConnected(this)) {
                networkFailLayout.setVisibility(View.VISIBLE);
            } else {
                loadFailLayout.setVisibility(View.GONE);
                loadStatistics();
            }
        } else if (id == R.id.rl_network_connet_fail) {
            networkFailLayout.setVisibility(View.GONE);
            loadStatistics();
        }
    }

    /**
     * Stops without a message when the response is null or has no items; otherwise it registers a
     * listener that decides where the ad appears once the advertisement reports it has loaded.
     */
    private void loadAdvertisement() {
        //广告
        executeRequest(new AdvertisementAction(pageSize, exerciseMode, adCount, adEnabled, adPosition), new RequestCallback<Advertisement>() {

            @Override
            public void onSuccess(Advertisement result) {
                if (result == null) {
                    return;
                }
                if (result.getItems() == null || result.getItems().size() <= 0) {
                    return;
                }
                result.setiLoadAdListener(new AdvertisementListener() {
                    @Override
                    public void onStart() {
                        // Hides the banner at load start; it only becomes visible again in
                        // onAdLoaded's banner branch.
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded(Advertisement advertisement) {
                        // 广告显示
                        if (isBottomReached()) {
                            // Near the bottom there is no room for the banner, so the ad goes to
                            // the adapter instead and the banner stays hidden.
                            adView.setVisibility(View.GONE);

                            if (adapter != null) {
                                adapter.setShowAd(true);
                                adapter.setAdvertisement(advertisement);
                            }
                        } else {
                            adView.loadAds(advertisement.getItems(), adPosition);
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                // An ad failure only shows the message; the report stays as loaded.
                showToast(messageProvider.getMessage());
            }
        });
    }

    /**
     * 判断列表是否到底部
     */
    private boolean isBottomReached() {
        // Compares the top of the bottom button area with the bottom edge of the last visible row,
        // both in screen coordinates, against an ad height of 0.1875 times the first value from
        // getScreenDimention. For a first value of 1080 the ad height is 202; a button top at y
        // 1700 and a row bottom at 1600 leave a gap of 100, which is less than 202, so the result
        // is true. With no layout manager or no visible rows it returns false.
        RecyclerView.LayoutManager layoutManager = resultRecycler.getLayoutManager();
        if (layoutManager != null && layoutManager.getChildCount() > 0) {
            int[] bottomLocation = new int[2];
            bottomButtonLayout.getLocationOnScreen(bottomLocation);

            int[] itemLocation = new int[2];
            // The layout manager's child count indexes the RecyclerView's children, so this is the
            // last row currently laid out, not the last item of the data.
            resultRecycler.getChildAt(layoutManager.getChildCount() - 1).getLocationOnScreen(itemLocation);
            itemLocation[1] += resultRecycler.getChildAt(layoutManager.getChildCount() - 1).getHeight();

            int adHeight = (int) (MixedUtils.getScreenDimention(this)[0] * 0.1875f);
            if (bottomLocation[1] - itemLocation[1] < adHeight) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @ReceiveEvents(name = "JUMP_COURSE_DETAIL")
    private void jump2CourseDetails(final CourseJumpInfo courseJumpInfo) {
        EventBus2.removeEvents(new String[]{});
        // 进入课程详情或者学习界面
        executeRequest(new CourseEnrollmentCheck(courseJumpInfo.getCourseId()), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result == null) {
                    return;
                }
                if (result) {
                    CourseStudyActivity.launch(SmartExerciseEvaluationResultActivity.this, (int) courseJumpInfo.getCourseId(), false);
                } else {
                    CourseDetailActivityV2.start(SmartExerciseEvaluationResultActivity.this, courseJumpInfo.getCourseId(), courseJumpInfo.getTitle());
                }
            }

            @Override
            public void onFail(MessageProvider messageProvider) {
                // A failed check only shows the message; neither screen opens.
                showToast(messageProvider.getMessage());
            }
        });
    }

    @ReceiveEvents(name = "CLOSE__AD")
    private void closeAd(int adPosition) {
        // The ad is removed from the list only when the event's position matches this screen's and
        // the list is again measured near the bottom, the case in which onAdLoaded put the ad into
        // the adapter.
        if (this.adPosition == adPosition && isBottomReached()) {
            adapter.clearAd();
        }
    }
}
