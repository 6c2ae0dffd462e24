/*
 * Hosts one exercise paper in a ViewPager and carries it from loading through answering to
 * submission. On creation it binds itself to the ExerciseScene held by ExerciseManager and
 * registers one local broadcast receiver. It then restores the paper status and any paper from
 * saved state or intent extras, and either fetches the paper remotely or shows the one it was
 * given. Showing a paper makes it the scene's current paper, builds the header and footer bars,
 * and fills the pager through PaperBodyPagerAdapter. Page changes write the index back into the
 * paper and are reported through ExerciseManager, while other screens drive this activity by local
 * broadcasts that submit, jump, refresh or exit.
 */
package com.nd.up91.module.exercise.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.ExerciseScene;
import com.nd.up91.module.exercise.action.ExerciseActionRegistry;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.ProjectType;
import com.nd.up91.module.exercise.view.base.ExerciseBaseActivity;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.widget.ExerciseFooterBar;
import com.nd.up91.module.exercise.view.widget.LoadingView;

public class PaperActivity extends ExerciseBaseActivity {

    /**
     * Filled by restoreState and refreshed in onResume; once restoreState returns true it is
     * non-null, and later steps use it without checking.
     */
    private ExerciseScene             exerciseScene;

    private LocalBroadcastManager     localBroadcastManager;
    private Paper                     paper;

    /**
     * Starts as a new paper; restoreState overwrites it from the saved state or intent extras
     * when they hold "BkeyExerciseStatus".
     */
    private PaperStatus               paperStatus  = PaperStatus.NEW_PAPER;                     // 默认是新的试卷

    /**
     * The header and footer bars are built by the scene into these containers, not by this class.
     */
    private FrameLayout               headerContainer, footerContainer;
    private View                      rootView;
    private ViewPager                 bodyPager;
    private LoadingView               loadingView;

    private ProjectType               projectType;

     /**
      * Both outcomes go through onPaperFetched, which moves the work onto the UI thread, because
      * this callback may arrive on another thread.
      */
     private ExerciseCallback<Paper> paperCallback = new ExerciseCallback<Paper>() {
        @Override

        public void onSuccess(Paper paper) {
            onPaperFetched(true, paper);
        }

        @Override
        public void onFail(String errMsg) {
            onPaperFetched(false, null);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Stores the position in the paper, so a paper shown again in continue mode can reopen
            // on this page.
            exerciseScene.getCurrentPaper().setCurrentIndex(position);

            // Outside check mode, only the last page shows the submit view: with 10 pages,
            // position 9 shows it and positions 0 to 8 hide it. In check mode every position hides
            // it.
            if (!paperStatus.isPaperCheck() && position == adapter.getCount() - 1) {
                // 非检查模式下，最后一页显示提交
                ExerciseFooterBar footerView = exerciseScene.getFooterBar();
                if (footerView != null && !paperStatus.isPaperCheck()) {
                    footerView.showSubmitView();
                }
            } else {
                ExerciseFooterBar footerView = exerciseScene.getFooterBar();
                if (footerView != null) {
                    footerView.hideSubmitView();
                }
            }
            // Listeners receive the whole current paper under "BkeyPaper" and the new page under
            // "BkeyPaperPosition".
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("BkeyPaper", exerciseScene.getCurrentPaper());
            mBundle.putInt("BkeyPaperPosition", position);
            ExerciseManager.INSTANCE.notifyPaperState(NotifyStatus.PAPER_PAGE_CHANGED, mBundle);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private PaperBodyPagerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // 初始化fragmentActivity
        ExerciseScene exerciseScene = ExerciseManager.INSTANCE.getExerciseScene();
        // A local variable here shadows the field, so the field stays unset until restoreState
        // fills it.
        if (exerciseScene != null) {
            exerciseScene.initFragmentActivity(this);
        }
        // Receivers are registered before restoreState can finish the activity, so onDestroy
        // always finds a non-null manager to unregister from.
        registerReceivers();

        // Without a scene the activity is already finishing, so no views are bound and nothing is
        // loaded.
        if (!restoreState(savedInstanceState))
            return;

        initViews();
        bindListeners();

        // A paper passed under "BkeyPaper" is shown directly; otherwise it is fetched, with the
        // loading view shown until the callback arrives.
        if (paper == null) {
            // 远程拉取试卷
            loadRemotePaper();
        } else {
            // 展示试卷
            showPaper(paper);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the status is put into outState here, not the paper.
        outState.putSerializable("BkeyExerciseStatus", paperStatus);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the manager's scene on every resume, so the field follows whatever scene the
        // manager holds at that moment.
        exerciseScene = ExerciseManager.INSTANCE.getExerciseScene();
    }

    @Override
    protected void onDestroy() {
        if (localBroadcastManager != null) {
            // One unregister call removes this receiver from all nine actions it was registered
            // for.
            localBroadcastManager.unregisterReceiver(pageReceiver);
        }
        ExerciseManager.INSTANCE.notifyPaperState(NotifyStatus.PAPER_ACTIVITY_DESTROY, null);
        super.onDestroy();
    }

    /**
     * 屏蔽返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default finish, so leaving the paper is left entirely
        // to the scene.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exerciseScene.exitExercisePaper(PaperActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {

        rootView = findViewById(R.id.rl_paper_rootview);

        headerContainer = (FrameLayout)findViewById(R.id.fl_paper_header);
        footerContainer = (FrameLayout)findViewById(R.id.fl_paper_footer);
        bodyPager = (ViewPager)findViewById(R.id.vp_paper_body);
        loadingView = (LoadingView)findViewById(R.id.vg_paper_loading);
        // Must run after rootView is found, because applyPaperBackground does nothing while
        // rootView is null.
        applyPaperBackground();

        // The header is built here before any paper exists and is built again in showPaper once
        // the paper is known.
        exerciseScene.initHeaderBar(this, headerContainer);
    }

    private void bindListeners() {
        bodyPager.setOnPageChangeListener(pageChangeListener);
        // Tapping the loading view restarts the fetch, which lets the user retry after the failure
        // text appears.
        loadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadRemotePaper();
            }
        });
    }

    /**
     * 设置试卷背景
     */
    private void applyPaperBackground() {
        if(exerciseScene == null) {
            return;
        }
        // A colour id of 0 means the scene wants no custom background, so the layout's own
        // background stays.
        int colorId = exerciseScene.getPaperBackground();
        if(rootView != null && colorId != 0) {
            rootView.setBackgroundColor(getResources().getColor(colorId));
        }
    }

    /**
     * 从远端获取试卷
     */
    private void loadRemotePaper() {
        // The pager stays hidden until showPaper makes it visible again after a successful fetch.
        bodyPager.setVisibility(View.GONE);
        loadingView.setWait(getString(R.string.wait_for_loading));
        exerciseScene.getRemotePaper(this, paperCallback);
    }

    /**
     * 进入到试卷主体
     */
    private void showPaper(Paper aPaper) {

        bodyPager.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // The activity's status overrides whatever state the paper carried, so pages and bars
        // follow this screen's mode.
        aPaper.setState(paperStatus);
        exerciseScene.setCurrentPaper(aPaper);
        // Unless the paper is being continued, it restarts at the first question; in continue mode
        // it keeps the stored index that setCurrentItem selects below.
        if (!paperStatus.isPaperContinue()) {
            aPaper.setCurrentIndex(0);
        }

        // 通知界面更新
        exerciseScene.initHeaderBar(this, headerContainer);
        exerciseScene.initFooterBar(this, footerContainer);

        // The scene is asked to load the paper's questions before the pager creates its pages.
        exerciseScene.getRemoteQuestions(this);

        // A new adapter is created each time a paper is shown, replacing any previous one.
        adapter = new PaperBodyPagerAdapter(getSupportFragmentManager(), aPaper);
        bodyPager.setAdapter(adapter);
        bodyPager.setCurrentItem(aPaper.getCurrentIndex());

        // Runs only after the adapter is set and the starting page is selected.
        exerciseScene.afterBuildPaper(this, aPaper);
    }

    private void onPaperFetched(final Boolean aSuccess, final Paper aPaper) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (aSuccess) {
                    // A successful callback with no paper, or with a paper count of 0, is treated
                    // like a failure. The loading view keeps the failure text and stays tappable
                    // for a retry.
                    if (aPaper != null && aPaper.getPaperCount() > 0) {
                        // In check mode, the fetched paper's title is replaced with the check-all
                        // title before it is shown.
                        if(paperStatus == PaperStatus.CHECK_PAPER) {
                           aPaper.setTitle(getResources().getString(R.string.score_check_all));
                        }
                        showPaper(aPaper);
                    } else {
                        loadingView.setText(getString(R.string.fetch_paper_fail));
                    }
                } else {
                    loadingView.setText(getString(R.string.fetch_paper_fail));
                }

            }
        });
    }

    /**
     * 下一页
     */
    private void goToNextPage() {
        if (adapter == null) {
            return;
        }
        // Computes the next index and moves only if it exists: with 5 pages and the current page
        // at 3 it moves to 4, and from page 4 the index 5 is out of range, so nothing happens.
        final int currentIndex = bodyPager.getCurrentItem() + 1;
        if (currentIndex >= 0 && currentIndex < bodyPager.getAdapter().getCount()) {
            bodyPager.setCurrentItem(bodyPager.getCurrentItem() + 1);
            // Notifies the adapter after the move so the pager asks it again for its pages.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 定位到某页
     */
    private void goToPage(int aPosition) {
        if (adapter == null) {
            return;
        }
        // No range check here; ViewPager clamps an out-of-range position to the first or last
        // page.
        bodyPager.setCurrentItem(aPosition);
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击了提交按钮
     * */
    private void onSubmitClicked() {
        // Submitting needs at least one answered question: a done count of 0 shows a toast and no
        // dialog.
        int doCount = exerciseScene.getCurrentPaper().getUserAnswerResult().getDoneCnt();
        boolean isCanSubmit = (doCount != 0);
        if (!isCanSubmit) {
            showToast(getString(R.string.confirm_submit_content_nodoned));
            return;
        }
        exerciseScene.showSubmitDialog(this);
    }

    /**
     * 操作卡片
     * */
    private void showSummary() {
        exerciseScene.showSummaryDialog(this);
    }

    /**
     * 提交试卷结果，展示得分界面
     * */
    private void submitPaperResult() {
        exerciseScene.submitPaperResult(new ExerciseCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean obj) {
                // On a confirmed submit the score dialog is shown. On a phone in the MOOCK project
                // this activity then closes, while a tablet keeps it open.
                if (obj) {
                    exerciseScene.showScoreDialog(PaperActivity.this);
                    if(!isTablet && ExerciseManager.INSTANCE.getProjectType() == ProjectType.MOOCK) {// 模考需要关闭
                        finish();
                    }
                } else {
                    // Failure toasts are posted to the UI thread because the submit callback may
                    // arrive on another thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showToast(getString(R.string.exercise_submit_fail));
                        }
                    });
                }
            }

            @Override
            public void onFail(final String errMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(errMsg);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 closes this activity whatever the result code is.
        if(requestCode == 1) {
            finish();
        }
    }

    /**
     * 退出试卷
     */
    private void exitPaper() {
        exerciseScene.exitExercisePaper(this);
    }

    private boolean restoreState(Bundle savedInstanceState) {

        // On a fresh start there is no saved state, so the launch intent's extras are read under
        // the same keys.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }

        if (savedInstanceState != null) {
            // A missing status key keeps the NEW_PAPER default.
            PaperStatus savedStatus = (PaperStatus)savedInstanceState.getSerializable("BkeyExerciseStatus");
            if (savedStatus != null) {
                paperStatus = savedStatus;
            }
            // The paper and project type are taken as found; a missing key leaves them null, and a
            // null paper leads initData to fetch it remotely.
            paper = (Paper)savedInstanceState.getSerializable("BkeyPaper");
            projectType = (ProjectType)savedInstanceState.getSerializable("projectType");
        }

        // 检查数据
        if (exerciseScene == null) {
            exerciseScene = ExerciseManager.INSTANCE.getExerciseScene();
        }
        // Without a scene none of the screen can work, so the activity shows a toast, finishes and
        // reports false to stop initData.
        if (exerciseScene == null) {
            showToast(getString(R.string.exercise_init_invalid));
            finish();
            return false;
        }

        return true;
    }

    /*
     * 注册广播接收器
     */
    private void registerReceivers() {

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The same receiver gets one IntentFilter per action, and onReceive tells the actions
        // apart by name.
        String[] filterActions = { ExerciseActionRegistry.showCardAction, ExerciseActionRegistry.closeCardAction, ExerciseActionRegistry.showCommitDialogAction,
                ExerciseActionRegistry.commitPaperAction, ExerciseActionRegistry.setPaperPositionAction, ExerciseActionRegistry.exitAction, ExerciseActionRegistry.showSummaryAction,
                ExerciseActionRegistry.refreshViewAction, ExerciseActionRegistry.setPaperNextPositionAction };

        for (String actionName : filterActions) {
            localBroadcastManager.registerReceiver(pageReceiver, new IntentFilter(actionName));
        }
    }

    /**
     * 刷新试卷
     * */
    private void refreshPaper() {
        // Does nothing until showPaper has created the adapter.
        if(bodyPager == null || adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // 将‘提交’按钮去掉
        if (!paperStatus.isPaperCheck() && exerciseScene != null) {
            ExerciseFooterBar footerView = exerciseScene.getFooterBar();
            if (footerView != null) {
                footerView.hideSubmitView();
                footerView.setHasBackView(false);
            }
        }
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver pageReceiver        = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // The card actions are registered but deliberately ignored.
            if (ExerciseActionRegistry.showCardAction.equals(action)) {// 显示答题卡
                // 不处理
            } else if (ExerciseActionRegistry.closeCardAction.equals(action)) {// 关闭答题卡
                // 不处理
            } else if (ExerciseActionRegistry.showCommitDialogAction.equals(action)) {// 点击了提交按钮
                onSubmitClicked();
            } else if (ExerciseActionRegistry.commitPaperAction.equals(action)) {// 提交试卷
                submitPaperResult();
            } else if (ExerciseActionRegistry.setPaperPositionAction.equals(action)) {// 更改题目
                Bundle b = intent.getExtras();
                if (b != null) {
                    // A missing "BkeyPaperPosition" reads as 0, so the pager jumps to the first
                    // page.
                    final int position = b.getInt("BkeyPaperPosition");
                    goToPage(position);
                }
            } else if (ExerciseActionRegistry.exitAction.equals(action)) {// 退出试卷
                exitPaper();
            } else if (ExerciseActionRegistry.showSummaryAction.equals(action)) {// 操作卡片
                showSummary();
            } else if (ExerciseActionRegistry.refreshViewAction.equals(action)) {// 刷新试卷
                refreshPaper();
            } else if (ExerciseActionRegistry.setPaperNextPositionAction.equals(action)) {// 设置下一个题目
                goToNextPage();
            }
        }
    };
}
