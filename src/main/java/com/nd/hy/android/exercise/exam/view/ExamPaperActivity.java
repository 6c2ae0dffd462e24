/*
 * Shows an exam paper one question per page in a ViewPager. Most behaviour is handed to the exam
 * scene obtained from ExamManager: header and footer, remote loading, dialogs, submission and
 * exit. initData restores the status and paper from saved state or the launch intent, then either
 * shows that paper or fetches one, with the fetch result moved to the UI thread before display.
 * Local broadcasts, registered in initData and unregistered in onDestroy, trigger submit, page
 * jump, exit, summary, time-up and quiet-commit actions. Page changes store the current index on
 * the paper and are announced through ExamManager.
 */
package com.nd.hy.android.exercise.exam.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.ExamManager;
import com.nd.hy.android.exercise.exam.ExamScene;
import com.nd.hy.android.exercise.exam.data.ExamPaper;
import com.nd.up91.module.exercise.action.ExerciseActionRegistry;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.view.base.ExerciseBaseActivity;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.widget.ExerciseFooterBar;
import com.nd.up91.module.exercise.view.widget.LoadingView;

/**
 * 考试页面
 */
public class ExamPaperActivity extends ExerciseBaseActivity {

    private View rootView;
    private FrameLayout headerContainer;
    private FrameLayout footerContainer;
    private ViewPager paperPager;
    private LoadingView loadingView;

    private LocalBroadcastManager broadcastManager;

    /**
     * Filled by restoreState and refreshed in onResume; most methods below dereference it without
     * a null check.
     */
    private ExamScene examScene;
    /**
     * Replaced by restoreState when the bundle holds
     * "BkeyExerciseStatus".
     */
    private PaperStatus status = PaperStatus.NEW_PAPER;
    private ExamPaper paper;
    private ExamPaperPagerAdapter pagerAdapter;

    /**
     * 试卷操作回调
     */
    private ExerciseCallback<ExamPaper> paperCallback = new ExerciseCallback<ExamPaper>() {

        @Override
        public void onFail(String errorMessage) {
            onPaperFetched(false, null);
        }

        @Override
        public void onSuccess(ExamPaper object) {
            onPaperFetched(true, object);
        }
    };

    /**
     * 试卷题目切换监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The index is stored on the paper so that a paper in continue status can resume from
            // it in showPaper.
            examScene.getCurrentPaper().setCurrentIndex(position);

            // The footer hears about the last page only when the paper is not in check mode.
            if (!status.isPaperCheck() && position == pagerAdapter.getCount() - 1) {
                ExerciseFooterBar footerBar = examScene.getFooterBar();
                if (footerBar != null) {
                    footerBar.onLastPageReached();
                }
            }
            // Listeners receive the whole current paper under "BkeyPaper" and the page index under
            // "BkeyPaperPosition".
            Bundle args = new Bundle();
            args.putSerializable("BkeyPaper", examScene.getCurrentPaper());
            args.putInt("BkeyPaperPosition", position);
            ExamManager.getInstance().notifyPaperState(NotifyStatus.PAPER_PAGE_CHANGED, args);
        }
    };

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The show-card and close-card actions are registered, but receiving them does nothing
            // here.
            if (ExerciseActionRegistry.examShowCardAction.equals(action)) {

            } else if (ExerciseActionRegistry.examCloseCardAction.equals(action)) {
            } else if (ExerciseActionRegistry.examShowCommitDialogAction.equals(action)) {
                submitPaperCheck();
            } else if (ExerciseActionRegistry.commitPaperAction.equals(action)) {
                submitAndFinish();
            } else if (ExerciseActionRegistry.examSetPaperPositionAction.equals(action)) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    // A missing position key reads as 0, which selects the first page.
                    setCurrentPage(b.getInt("BkeyPaperPosition"));
                }
            } else if (ExerciseActionRegistry.examExitAction.equals(action)) {
                exitPaper();
            }else if (ExerciseActionRegistry.examShowSummaryAction.equals(action)){
                showSummary();
            }else if (ExerciseActionRegistry.examShowTimeupDialogAction.equals(action)){
            	showTimeUp();
            }else if (ExerciseActionRegistry.examCommitPaperAction.equals(action)){
            	submitQuietly();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This local variable shadows the field, which is still unset at this point; restoreState
        // fills the field afterwards.
        ExamScene examScene = ExamManager.getInstance().getExamScene();
        if(examScene != null)
        {
        	examScene.initFragmentActivity(this);
        }
        // Receivers are registered before restoreState, so they exist even if that call finishes
        // the activity, and onDestroy still unregisters them.
        registerReceivers();
        // Order matters: restoreState sets status, paper and scene, and findViews needs the scene
        // for its background.
        boolean isInit = restoreState(savedInstanceState);
        findViews();
        bindListeners();
        // When restoreState returns false, the activity is already finishing and nothing is
        // loaded.
        if (isInit) {
            if (paper == null) {
                loadRemotePaper();
            } else {
                showPaper(paper);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the status is saved, so after recreation the saved bundle replaces the intent
        // extras, the paper reads as null and is fetched again.
        outState.putSerializable("BkeyExerciseStatus", status);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scene is re-read on each resume in case ExamManager now holds a different one.
        examScene = ExamManager.getInstance().getExamScene();
    }

    @Override
    protected void onDestroy() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(actionReceiver);
        }
        // Listeners are told the activity is going away after the receiver has been removed.
        ExamManager.getInstance().notifyPaperState(NotifyStatus.PAPER_ACTIVITY_DESTROY, null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handed to the scene's exit flow and consumed by returning true, so the default
        // back handling does not run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            examScene.exitExamPaper(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 找到页面上的view
     */
    private void findViews() {
        rootView = findViewById(R.id.rl_paper_rootview);
        headerContainer = (FrameLayout) findViewById(R.id.fl_paper_header);
        footerContainer = (FrameLayout) findViewById(R.id.fl_paper_footer);
        paperPager = (ViewPager) findViewById(R.id.vp_paper_body);
        loadingView = ((LoadingView) findViewById(R.id.vg_paper_loading));

        // This needs examScene, which restoreState has set by the time findViews runs.
        applyBackground();
    }

    /**
     * 为页面绑定监听
     */
    private void bindListeners() {
        paperPager.setOnPageChangeListener(pageChangeListener);
        // Tapping the loading view retries the remote fetch, for example after a failed load.
        loadingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadRemotePaper();
            }
        });
    }

    private void applyBackground() {
        if (examScene == null)
            return;
        int bg = examScene.getPaperBackground();
        // A colour id of 0 means the scene supplies no background, so the layout's own is kept.
        if (rootView != null && bg != 0) {
            rootView.setBackgroundColor(getResources().getColor(bg));
        }
    }

    /**
     * 加载远程试卷
     */
    private void loadRemotePaper() {
        paperPager.setVisibility(View.GONE);
        loadingView.setWait(getString(R.string.wait_for_loading));
        // The result arrives later through paperCallback.
        examScene.getRemotePaper(this, paperCallback);
    }

    /**
     * 显示试卷到页面上
     */
    private void showPaper(ExamPaper paper) {
        paperPager.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);

        // The status is applied to the paper before the scene sees it, so the scene's bars and
        // loaders can read it.
        paper.setState(status);
        examScene.setCurrentPaper(paper);
        // 如果不是继续状态，则直接设置index为0
        if (!status.isPaperContinue()) {
            paper.setCurrentIndex(0);
        }

        // 初始化顶部bar
        examScene.initHeaderBar(this, headerContainer);
        // 初始化底部bar
        examScene.initFooterBar(this, footerContainer);
        // 加载远程题目内容
        examScene.getRemoteQuestions();
        // 获取已有答案
        examScene.getExamAnswerFromDb();

        // The adapter is built only after the scene has the paper and its bars, so page fragments
        // created by it can reach them.
        pagerAdapter = new ExamPaperPagerAdapter(getSupportFragmentManager(), paper);

        paperPager.setAdapter(pagerAdapter);
        paperPager.setCurrentItem(paper.getCurrentIndex());
        examScene.doSomethingAfterPagerDataLoaded(this,paper);
    }

    /**
     * 加载远程试卷后回调，在主线程中更新页面
     */
    private void onPaperFetched(final Boolean success, final ExamPaper paper) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (success) {
                    // A successful call that returns no paper, or one with no pages, is shown as a
                    // fetch failure.
                    if (paper == null || paper.getPaperCount() <= 0) {
                        loadingView.setText(getString(R.string.fetch_paper_fail));
                    } else {
                        // In check mode the paper's title is replaced with the score-check title.
                        if (status == PaperStatus.CHECK_PAPER) {
                            paper.setTitle(getResources().getString(R.string.score_check_all));
                        }
                        showPaper(paper);
                    }
                } else {
                    loadingView.setText(getString(R.string.fetch_paper_fail));
                }
            }
        });
    }

    private void setCurrentPage(int position) {
        // Page jumps that arrive before a paper is shown are ignored.
        if (pagerAdapter == null) {
            return;
        }
        paperPager.setCurrentItem(position);
        pagerAdapter.notifyDataSetChanged();
    }

    private void submitPaperCheck() {
        // With no answered questions, only a toast is shown and the submit dialog is not opened.
        if (examScene.getCurrentPaper().getUserAnswerResult().getDoneCnt() == 0) {
            showToast(getString(R.string.confirm_submit_content_nodoned));
        } else {
            examScene.showSubmitDialog(this);
        }
    }
    private void showSummary(){
    	examScene.showSummaryDialog(this);
    }
    private void showTimeUp(){
    	examScene.showExamTimeupDialog(this);
    }
    private void submitAndFinish() {
        // On success this shows the score dialog and finishes the activity; a false result or an
        // error only shows a toast on the UI thread.
        examScene.submitPaperResult( new ExerciseCallback<Boolean>() {

            @Override
            public void onFail(final String errorMessage) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToast(errorMessage);
                    }
                });
            }

            @Override
            public void onSuccess(Boolean object) {
                if (object) {
                    examScene.showScoreDialog(ExamPaperActivity.this);
                    finish();
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showToast(getString(R.string.exercise_submit_fail));
                        }
                    });
                }
            }
        });
    }
    private void submitQuietly() {
        // Submits in the same way but stays on the page, only logging success; failures still
        // toast.
        examScene.submitPaperResult( new ExerciseCallback<Boolean>() {

            @Override
            public void onFail(final String errorMessage) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showToast(errorMessage);
                    }
                });
            }

            @Override
            public void onSuccess(Boolean object) {
                if (object) {
                	Log.d(ExamPaperActivity.class.getSimpleName(), "submitPaperResult onSuccess");
                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showToast(getString(R.string.exercise_submit_fail));
                        }
                    });
                }
            }
        });
    }
    
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// A result for request code 1 finishes this activity whatever its result code.
    	if(requestCode == 1) finish();
    }

    private void exitPaper() {
        examScene.exitExamPaper(this);
    }

    private boolean restoreState(Bundle savedInstanceState) {
        Bundle savedState = savedInstanceState;
        // A fresh launch reads its state from the intent extras; a recreation reads only the saved
        // bundle.
        if (savedInstanceState == null) {
            savedState = getIntent().getExtras();
        }
        if (savedState != null) {
            // A missing status key keeps the default status.
            PaperStatus savedStatus = (PaperStatus) savedState.getSerializable("BkeyExerciseStatus");
            if (savedStatus != null) {
                status = savedStatus;
            }
            // A missing paper leaves the field null, which makes initData fetch one remotely.
            paper = (ExamPaper) savedState.getSerializable("BkeyPaper");
        }
        if (examScene == null) {
            examScene = ExamManager.getInstance().getExamScene();
        }
        // Without a scene nothing can work, so the activity shows a toast, finishes and returns
        // false to skip loading.
        if (examScene == null) {
            showToast(getString(R.string.exercise_init_invalid));
            finish();
            return false;
        }
        return true;
    }

    private void registerReceivers() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Each action gets its own filter on the same receiver, and each one needs a branch in
        // onReceive to have any effect.
        String[] actions = new String[] { ExerciseActionRegistry.examShowCardAction, ExerciseActionRegistry.examCloseCardAction,
                ExerciseActionRegistry.examShowCommitDialogAction, ExerciseActionRegistry.commitPaperAction,
                ExerciseActionRegistry.examSetPaperPositionAction, ExerciseActionRegistry.examExitAction, 
                ExerciseActionRegistry.examShowSummaryAction, ExerciseActionRegistry.examShowTimeupDialogAction, 
                ExerciseActionRegistry.examCommitPaperAction};
        for (String action : actions) {
            broadcastManager.registerReceiver(actionReceiver, new IntentFilter(action));
        }
    }
}
