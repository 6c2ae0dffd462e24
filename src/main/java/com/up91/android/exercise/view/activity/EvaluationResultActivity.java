/*
 * Shows the outcome of a race. The race id comes from a Race or FinishRace in the saved state or
 * intent extras. The user's race state is then fetched off the main thread and compared, through
 * the formal statistics timeout, with a server time captured once at creation. While time remains,
 * a countdown and an advertisement banner are shown; afterwards a two-tab pager with analysis and
 * rank appears. Load and network failures swap in their own layouts, and a tap on the load-fail
 * layout or a return to the screen retries the fetch.
 */
package com.up91.android.exercise.view.activity;

import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.ad.AdView;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.callback.AdvertisementListener;
import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.base.BaseActivity;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.up91.android.exercise.R;
import com.up91.android.exercise.customview.AdWebView;
import com.up91.android.exercise.service.helper.ExerciseRepository;
import com.up91.android.exercise.service.helper.NetworkTools;
import com.up91.android.exercise.service.model.UserRaceState;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;
import com.up91.android.exercise.view.adapter.AnalysisPagerAdapter;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EvaluationResultActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Id of the race whose state is fetched. It stays 0 when neither extra holds a race, and
     * onBaseCreate then stops before any loading.
     */
    @Restore
    private int raceId;
    /**
     * Server time read once in onBaseCreate. Every later fetch, including retries from onResume or
     * onClick, measures the remaining time from this value.
     */
    private long startTime;
    public RadioGroup tabGroup;
    public ViewPager contentPager;
    public RelativeLayout notFinishLayout;
    public LinearLayout finishLayout;
    public TextView timeView;
    /**
     * Milliseconds until the result pages appear; set in loadRaceState and used as the countdown
     * length.
     */
    private long remainingTime;
    private ResultCountDownTimer countDownTimer;
    private RelativeLayout networkFailLayout;
    public ProgressBarCircularIndeterminate loadingView;
    private RelativeLayout loadFailLayout;

    public View headerBottomLine;
    private int pageCount = 3;
    AdView adView;
    private FinishRace finishRace;
    private Race race;
    private AdWebView adWebView;

    //-------------------广告数据---------------------------
    /**
     * 广告类型
     */
    private int adType = 6;
    /**
     * 广告数量
     */
    private int adCount = 10;
    /**
     * 广告循环
     */
    private boolean loopEnabled = true;
    /**
     * 广告显示位置
     */
    private int adPosition = 5;
    private int adRequestType = 0;

    private int fontSize = 16;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_evaluation_result;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        bindViews();
        // A fresh launch has no saved state, so the intent extras are read through the same
        // variable and with the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        // Captured before the fetch starts; loadRaceState subtracts it from the race state's
        // timeout.
        startTime = AssistSession.getInstance().getServerTime();

        initHeader();
        setTitleFromBundle(savedInstanceState);
        readRaceExtras(savedInstanceState);
        // Without a race id no fetch starts, and none of the failure layouts is shown.
        if (raceId == 0) {
            return;
        }
        if (CommonUtils.isNetworkConnected(this)) {
            loadRaceState();
        } else {
            showNetworkError();
        }
    }

    /**
     * Prefers the Race title, then the FinishRace title, and falls back to the evaluation_result
     * string. A null bundle leaves the header title untouched.
     */
    private void setTitleFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String title = null;
            if (savedInstanceState.containsKey("race")) {
                title = ((Race) savedInstanceState.getSerializable("race")).getTitle();
            } else {
                if (savedInstanceState.containsKey("finish_race")) {
                    FinishRace finishRace = ((FinishRace) savedInstanceState.getSerializable("finish_race"));
                    if (finishRace != null) {
                        title = finishRace.getTitle();
                    }
                }
            }
            if (title != null) {
                setHeaderTitle(title);
            } else {
                setHeaderTitle(getResources().getString(R.string.evaluation_result));
            }
        }
    }

    /**
     * Reads both extras. When both are present, the FinishRace id wins because it is assigned
     * second. Expects a non-null bundle.
     */
    private void readRaceExtras(Bundle savedInstanceState) {
        race = (Race) savedInstanceState.getSerializable("race");
        finishRace = (FinishRace) savedInstanceState.getSerializable("finish_race");
        if (race != null) {
            raceId = race.getRaceId();
        }
        if (finishRace != null) {
            raceId = finishRace.getRaceId();
        }
    }

    /**
     * Hides the spinner, the load-fail layout and the result layout, so that only the network-fail
     * layout remains visible.
     */
    private void showNetworkError() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.hide();
        }
        if (loadFailLayout.getVisibility() == View.VISIBLE) {
            loadFailLayout.setVisibility(View.GONE);
        }
        networkFailLayout.setVisibility(View.VISIBLE);
        finishLayout.setVisibility(View.GONE);
    }

    /**
     * Must run before any other method touches a view field, since every view field is looked up
     * here. The load-fail layout also acts as the retry button through onClick.
     */
    private void bindViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_header_tab);
        contentPager = (ViewPager) findViewById(R.id.vp_evaluation_content);
        notFinishLayout = (RelativeLayout) findViewById(R.id.rl_not_finish);
        finishLayout = (LinearLayout) findViewById(R.id.ll_race_finish);
        timeView = (TextView) findViewById(R.id.tv_time);
        networkFailLayout = (RelativeLayout) findViewById(R.id.rl_network_connet_fail);
        loadingView = (ProgressBarCircularIndeterminate) findViewById(R.id.pb_loading);
        loadFailLayout = (RelativeLayout) findViewById(R.id.rl_load_fail);
        loadFailLayout.setOnClickListener(this);
        adView = (AdView) findViewById(R.id.ad_bander);
        adWebView = (AdWebView) findViewById(R.id.third_ad_banner);
        headerBottomLine = findViewById(R.id.header_bottom_line);
        headerBottomLine.setVisibility(View.GONE);
    }

    /**
     * Switches to the not-finished layout and starts a timer of remainingTime ticking every
     * second. The advertisement is requested only on this path, not when the result is shown
     * directly.
     */
    private void startCountDown() {
        Typeface typeface = Typeface.createFromAsset(getAssets(), "time.otf");
        timeView.setTypeface(typeface);
        finishLayout.setVisibility(View.GONE);
        notFinishLayout.setVisibility(View.VISIBLE);
        countDownTimer = new ResultCountDownTimer(remainingTime, 1000);
        countDownTimer.start();
        loadAdvertisement();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retries automatically on return to the screen after a failure, but only if the network
        // is back, and it re-fetches the state.
        if ((networkFailLayout != null && networkFailLayout.getVisibility() == View.VISIBLE)
                || (loadFailLayout != null && loadFailLayout.getVisibility() == View.VISIBLE)) {
            if (CommonUtils.isNetworkConnected(this)) {
                networkFailLayout.setVisibility(View.GONE);
                loadFailLayout.setVisibility(View.GONE);
                loadRaceState();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks and onFinish, so showResult does not run on a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds a new adapter on each call and wires both listeners, so the radio tabs and pager
     * pages follow each other.
     */
    private void setupPager() {
        tabGroup.setOnCheckedChangeListener(this);
        pagerAdapter = new AnalysisPagerAdapter(getSupportFragmentManager());
        contentPager.setAdapter(pagerAdapter);
        contentPager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the two known tab ids move the pager: page 0 is ability analysis and page 1 is
        // rank.
        if (R.id.rb_ability_analysys == checkedId) {
            contentPager.setCurrentItem(0);
        } else if (R.id.rb_rank == checkedId) {
            contentPager.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reflects a swipe back onto the tabs; any other position leaves the checked tab
        // unchanged.
        switch (position) {
            case 0:
                tabGroup.check(R.id.rb_ability_analysys);
                break;
            case 1:
                tabGroup.check(R.id.rb_rank);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * This listener is registered only on the load-fail layout, so this is the manual retry. With
     * a connection it refetches; otherwise it switches to the network-fail layout.
     */
    @Override
    public void onClick(View view) {
        if (CommonUtils.isNetworkConnected(this)) {
            loadFailLayout.setVisibility(View.GONE);
            loadRaceState();
        } else {
            showNetworkError();
        }
    }

    private void showResult() {
        notFinishLayout.setVisibility(View.GONE);
        if (finishLayout.getVisibility() == View.GONE) {
            finishLayout.setVisibility(View.VISIBLE);
        }
        setupPager();
    }

    private void loadRaceState() {
        // defer runs the blocking fetch only on subscribe. subscribeOn moves it to the io
        // scheduler, and observeOn brings both callbacks back to the main thread, where views may
        // be touched.
        Observable.defer(() -> {
            UserRaceState userRaceState = null;
            try {
                userRaceState = ExerciseRepository.fetchUserRaceState(AssistModule.INSTANCE.getUserState().getCourseId(), raceId);
            } catch (BizException e) {
                // Rethrown unchecked so the failure reaches the error callback below and shows the
                // load-fail layout.
                throw new RuntimeException(e.getMessage());
            }
            return Observable.just(userRaceState);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(userRaceState -> {
                    loadingView.hide();
                    if (userRaceState != null) {
                        // Example: a timeout of 1,000,000 and a startTime of 990,000 give 10,000 +
                        // 5,000 = 15,000 ms of countdown. A timeout of 980,000 gives -5,000, so
                        // the result shows at once. Exactly 0 still takes the countdown path.
                        remainingTime = (userRaceState.getFormalStatTimeout() - startTime) + 5000;
                        if (remainingTime >= 0) {
                            startCountDown();
                        } else {
                            showResult();
                        }
                    } else {
                        // A null state is handled like a failed request.
                        showLoadFail();
                    }
                }, throwable -> {
                    throwable.getMessage();
                    showLoadFail();
                });


    }

    /**
     * Leaves only the load-fail layout visible, which the user can tap to retry.
     */
    private void showLoadFail() {
        loadingView.hide();
        networkFailLayout.setVisibility(View.GONE);
        finishLayout.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
    }

    public AnalysisPagerAdapter pagerAdapter;

    private void loadAdvertisement() {
        // Fetch exceptions are only printed and yield null, so no banner appears and no error
        // layout is shown.
        Observable.defer(() -> {
            Advertisement ads = null;
            try {
                ads = NetworkTools.fetchAdvertisements(adType, adRequestType, adCount, loopEnabled, adPosition);
            } catch (BizException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return Observable.just(ads);
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(ads -> {
                    if (ads != null) {
                        if (ads.getItems() != null && ads.getItems().size() > 0) {
                            // The banner is filled only through this listener: it is hidden when
                            // loading starts and shown with the items at adPosition once the
                            // advertisement is loaded.
                            ads.setiLoadAdListener(new AdvertisementListener() {
                                @Override
                                public void onStart() {
                                    adView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAdLoaded(Advertisement advertisement) {
                                    adView.loadAds(advertisement.getItems(), adPosition);
                                    adView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }, throwable -> {
                });
    }


    private class ResultCountDownTimer extends CountDownTimer {
        private long remainingSeconds;

        public ResultCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Example: 3,725,000 ms left gives 3725 s, shown as hours 3725/60/60 = 1, minutes 62 %
            // 60 = 2 and seconds 3725 % 60 = 5, that is 01  :  02  :  05.
            remainingSeconds = millisUntilFinished / 1000;
            timeView.setText(String.format("%02d  :  %02d  :  %02d", ((remainingSeconds / 60) / 60), ((remainingSeconds / 60) % 60), remainingSeconds % 60));
        }

        @Override
        public void onFinish() {
            // The activity field holds this same timer, so this cancels itself before the result
            // pages are shown.
            countDownTimer.cancel();
            showResult();
        }
    }
}
