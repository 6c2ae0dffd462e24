/*
 * Shows the summary of one online exam (title, score ring, time limit, pass line) and an enter
 * button whose text and clickability depend on the user's status, the exam window and course
 * hours, judged against the server clock. Creation shows a loader and requests the exam info; each
 * resume requests the server time, and a successful time fetch requests the exam info again and
 * refreshes the button. The loaded and fetched flags make showEmptyState wait until both requests
 * have reported before it replaces the loader with a no-exam or error page. Exam info can also
 * arrive as a list through onResult, of which only the first entry is used. The enter button
 * continues or starts the exam through ExamManager.
 */
package com.nd.hy.android.exercise.exam.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.hy.android.commons.util.ExceptionLogger;
import com.nd.hy.android.commons.util.net.NetStateListener;
import com.nd.hy.android.commons.util.net.NetStateManager;
import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.ExamManager;
import com.nd.hy.android.exercise.exam.data.OnlineExamInfo;
import com.nd.hy.android.exercise.exam.data.ServerTime;
import com.nd.hy.android.exercise.exam.view.widget.RingGradientBar;
import com.nd.hy.android.hermes.frame.loader.ResultCallback;
import com.nd.up91.module.exercise.utils.NumberFormatUtils;
import com.nd.up91.module.exercise.utils.StringUtils2;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;

import java.util.Date;
import java.util.List;

public class OnlineExamInfoFrag extends BaseFragment implements View.OnClickListener, NetStateListener,ResultCallback<List<OnlineExamInfo>>{
    ScrollView scrollView;
    TextView titleView;//考试标题
    ImageButton backButton;
    TextView detailView;//补考、标记、重考提示信息
    ViewGroup progressContainer;//进度条container
    RingGradientBar progressBar;//进度条
    TextView bestScoreView;//最好成绩
    TextView bestScoreLabel;//最好成绩|批阅中……等标签
    TextView notScoreView;//未得分
    TextView examTimeView;//最大考试时间
    TextView scoreThresholdView;//及格线
    ViewGroup introContainer;//下半部分总容器
    TextView enterButton;//进入考试按钮
    View emptyContainer;//无状态页面容器
    TextView emptyView;//无状态提示点击页面提示
    ProgressBar emptyLoader;//缺省页面的loading
    private OnlineExamInfo examInfo;
    /**
     * Server clock from the last successful time fetch; every window check in updateEnterButton
     * compares the exam's begin and end times with its milliseconds.
     */
    private Date serverTime;
    private float displayScale = 1.0f;
    
    /**
     * True only after a time fetch returned data; while false the button shows its waiting text.
     */
    private boolean hasServerTime = false;
    /**
     * Set on either outcome of the time request, unlike hasServerTime, which needs data.
     */
    private boolean serviceTimeLoaded = false;//serviceTime获取完毕（之后才能获取考试信息）
    /**
     * Reset at the start of each exam request and set on either outcome, while examInfoFetched
     * records that exam info was delivered since the last loadData.
     */
    private boolean examInfoLoaded = false;//examInfo获取完毕
    private boolean examInfoFetched=false;//是否已经有考试信息
    /**
     * Reset to 0 on every time fetch; showEmptyState treats a positive count like an error.
     */
    private int failCount = 0;
    private boolean pendingRefresh = false;
    private Bundle intentExtras=null;
    private static int sDefaultIndex = genLoaderId();

    @Override
    protected int getLayoutId() {
        return R.layout.fg_exam_online_exam_info;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // The activity's intent extras are kept and passed to both the time and the exam info
        // requests.
        intentExtras = getActivity().getIntent().getExtras();
        // Views must be found before showLoading and the exam request touch them.
        initViews();
        showLoading();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The net-state listener is registered only while the fragment is resumed and is removed
        // again in onPause.
        NetStateManager.addListener(this);
        resumeRefresh();
        // 重新获取服务器时间，重新刷新是否允许参加考试的按钮状态
        fetchServerTime();
    }

    /**
     * 重新进入如果刷新过需要刷新页面状态
     */
    private void resumeRefresh() {
        // Only a set flag brings back the loader; the time fetch that follows in onResume runs
        // either way.
        if(pendingRefresh){
            pendingRefresh = false;
            showLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NetStateManager.removeListener(this);
    }

    private void findViews() {
        // Every field below is looked up from the layout returned by getView().
        View view=getView();
        scrollView=(ScrollView) view.findViewById(R.id.sv_content);
        titleView = (TextView) view.findViewById(R.id.tv_online_exam_tittle);
        backButton=(ImageButton) view.findViewById(R.id.iv_header_left);
        detailView = (TextView) view.findViewById(R.id.tv_tittle_detail);
        progressContainer = (ViewGroup) view.findViewById(R.id.rl_exam_progress);
        progressBar = (RingGradientBar) view.findViewById(R.id.progress_bar);
        bestScoreView = (TextView) view.findViewById(R.id.tv_best_score_value);
        bestScoreLabel = (TextView) view.findViewById(R.id.tv_best_score_key);
        notScoreView = (TextView) view.findViewById(R.id.tv_not_score);
        examTimeView = (TextView) view.findViewById(R.id.tv_exam_time);
        scoreThresholdView = (TextView) view.findViewById(R.id.tv_score_threshold);
        introContainer = (ViewGroup) view.findViewById(R.id.ll_exam_intro);
        enterButton = (TextView) view.findViewById(R.id.tv_enter_exam);
        emptyContainer = view.findViewById(R.id.vg_empty_container);
        emptyView = (TextView)view.findViewById(R.id.tv_empty);
        emptyLoader= (ProgressBar) view.findViewById(R.id.pb_empty_loader);
    }

    private void initViews() {
        // A lookup failure is logged instead of being thrown.
        try {
            findViews();
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        backButton.setOnClickListener(this);
    }

    private void fetchExamInfo() {
        ExceptionLogger.logMessage("remoteOnlineExamInfo", "remoteOnlineExamInfo");
        // Cleared so showEmptyState waits again until this request reports.
        examInfoLoaded=false;
        
        ExamManager.getInstance().getExamScene().getmDataStrategy().getExaminfo(intentExtras, new ExerciseCallback<OnlineExamInfo>() {

            @Override
            public void onFail(String exception) {
                examInfoLoaded=true;//本次失败
                // A failure with a message shows that message as a toast while showEmptyState
                // takes its non-error path; one without a message takes the error path, which
                // offers a tap to retry.
                if(exception!=null){
                    showEmptyState(false);//状态发生变化
                    showToast(exception);
                }
                else {  
                    showEmptyState(true);
                }
            }

            @Override
            public void onSuccess(OnlineExamInfo list) {
                // Both flags are set before binding so the button update inside bindExamInfo sees
                // the exam as fetched.
                examInfoFetched=true;//已经有考试
                examInfoLoaded=true;
                examInfo = list;
                bindExamInfo();
            }
        });
        
    }

    private void fetchServerTime() {
        // Cleared so showEmptyState waits for this request, and the fail count starts over for it.
        serviceTimeLoaded = false;
        failCount = 0;
        
        ExamManager.getInstance().getExamScene().getmDataStrategy().getServiceTime(intentExtras, new ExerciseCallback<ServerTime>() {

            @Override
            public void onFail(String exception) {
                // Clearing hasServerTime makes any later button update show the waiting text; the
                // error page is requested as well.
                serviceTimeLoaded=true;
                hasServerTime = false;
                showEmptyState(true);
            }

            @Override
            public void onSuccess(ServerTime s) {
                serviceTimeLoaded=true;//本次获取成功
                // A success without data is passed on as the non-error case.
                if (s == null) {
                    hasServerTime = false;
                    showEmptyState(false);
                } else {
                    serverTime = s.getNow();
                    hasServerTime = true;
                    //serviceTime获取成功则立马开始获取examInfo
                    fetchExamInfo();
                    // The button is refreshed at once with the new time, before the exam request
                    // returns, using whatever exam info is already held.
                    updateEnterButton();
                }
            }
        }); 
        
    }

    /**
     * Hides the content, shows the loader and waiting text, and clears any error icon left on the
     * empty view from an earlier failure.
     */
    protected void showLoading() {
        scrollView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyLoader.setVisibility(View.VISIBLE);
        emptyView.setText(R.string.wait_for_loading);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * 
     * 加载完成后的缺省页面<br/>
     * 
     * 1、网络错误 或者 第2次加载未数据<br/>
     * 2、无考试<br/>
     * @param error 是否网络错误<br/>
     *              
     */
    protected void showEmptyState(boolean error) {
        // Nothing is shown until the exam info request has finished or exam info has been received,
        // and the server time request has finished, so a half-loaded state never replaces the loader.
        if ((!examInfoFetched&&!examInfoLoaded)||!serviceTimeLoaded) {//还没有考试信息或者serviceTime还没获取完毕
            return;
        }
        // Only a missing exam, or one without a target id, changes the page here; with a valid
        // exam this method does nothing.
        if(examInfo==null||examInfo.getTargetId()==null){//没有考试
            if (!error&&failCount <= 0) {//无考试不算作错误
                // The no-exam text appears only once the exam request itself has finished: a black
                // first line followed by a smaller second line, with tapping disabled.
                if (examInfoLoaded) {
                    emptyLoader.setVisibility(View.GONE);
                    SpannableStringBuilder sp = new SpannableStringBuilder();
                    SpannableString s1=new SpannableString(getActivity().getResources().getString(R.string.exam_no_info_1));
                    SpannableString s2=new SpannableString(getActivity().getResources().getString(R.string.exam_no_info_2));
                    s1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    s2.setSpan(new RelativeSizeSpan(0.8f), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.append(s1).append(s2);
                    emptyView.setText(sp);
                    emptyView.setOnClickListener(null);
                    emptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
            else{//获取失败，返回服务器异常信息
                // Error page: a no-connection toast, the failure text with a smaller refresh hint,
                // the error icon on top, and this fragment as click handler so a tap reaches the
                // tv_empty branch of onClick.
                emptyLoader.setVisibility(View.GONE);
                showToast(getResources().getString(R.string.no_connection));
                SpannableStringBuilder sp = new SpannableStringBuilder(getActivity().getResources().getString(R.string.online_exam_info_failed));
                SpannableString refresh=new SpannableString(getActivity().getResources().getString(R.string.trains_list_refresh));
                refresh.setSpan(new RelativeSizeSpan(0.8f), 0, refresh.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.append(refresh);
                emptyView.setText(sp);
                emptyView.setOnClickListener(this);
                emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_train_connection_error, 0, 0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_header_left) {
            getActivity().finish();
        } else if (id == R.id.tv_enter_exam) {
            // Status 1 is an exam begun and not handed in, so it is continued; any other enabled
            // state starts the exam, and the paper screen fetches the paper.
            if (examInfo.getUserStatus() == 1) {
                ExamManager.getInstance().continueExam(getActivity());
            } else {
                ExamManager.getInstance().startExam(getActivity(), null);
            }
        } else if (id == R.id.tv_empty) {//重新获取
            // Retry restarts from the server time, whose success chains into the exam info
            // request.
            showLoading();
            fetchServerTime();
        }

    }

    @Override
    public void onNetStateChanged(NetStateManager.NetState state) {
    }
    
    public void loadData() {
        // Marks exam info as not yet delivered before asking for it, so showEmptyState keeps
        // waiting until the request reports.
        examInfoFetched=false;
        fetchExamInfo();
    }

    @Override
    public void onResult(List<OnlineExamInfo> results) {
        // Only the first entry of the list is used; a null or empty list counts as no exam.
        examInfoFetched=true;//获取到考试信息了
        examInfo = (results != null &&results.size() > 0 )? results.get(0) : null;
        if(examInfo!=null&&examInfo.getTargetId()!=null){
            bindExamInfo();
        }
        else {//无考试
            showEmptyState(false);
        }
    }

    private void bindExamInfo() {
        // Swaps the loader for the content before any of it is filled.
        emptyContainer.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        try {
            // The title is shortened with StringUtils2.ellipsize to a limit of 40 with an
            // ellipsis; an error here is printed and skips only the title.
            titleView.setText(StringUtils2.ellipsize(examInfo.getTitle(), 40, "..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String bestScoreText = "";
        
        // The score area takes one of three forms: no score yet (negative last score, not in
        // marking) shows the not-scored view and remaining resits; marking with a non-negative
        // current score shows that score under the marking label; every other case shows the best
        // score, the last score and the remaining resits.
        if ((examInfo.getLastScore() < 0)&&examInfo.getUserStatus() != 2) {
            bestScoreLabel.setVisibility(View.INVISIBLE);
            bestScoreView.setVisibility(View.INVISIBLE);
            notScoreView.setVisibility(View.VISIBLE);
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(String.format(getResources().getString(R.string.exam_online_exam_no_score_and_left), examInfo.getCanResitTimes() + ""));
        }
        // UserStatus == 2，是批阅中的状态
        else if (examInfo.getUserStatus() == 2 && examInfo.getCurrentScore() >= 0) {
            bestScoreLabel.setVisibility(View.VISIBLE);
            bestScoreLabel.setText(getResources().getString(R.string.exam_wait_4_mark_2));
            bestScoreView.setVisibility(View.VISIBLE);
            bestScoreText = NumberFormatUtils.formatFloat(examInfo.getCurrentScore());
            notScoreView.setVisibility(View.INVISIBLE);
            detailView.setVisibility(View.VISIBLE);
        } else {
            bestScoreLabel.setVisibility(View.VISIBLE);
            bestScoreLabel.setText(getResources().getString(R.string.exam_best_score));
            bestScoreView.setVisibility(View.VISIBLE);
            notScoreView.setVisibility(View.INVISIBLE);
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(String.format(getResources().getString(R.string.exam_online_exam_last_and_left), NumberFormatUtils.formatFloat(examInfo.getLastScore()), examInfo.getCanResitTimes() + ""));
            bestScoreText = NumberFormatUtils.formatFloat(examInfo.getBestScore());
        }
        // 设置最高分
        if (!NetStateManager.isNetworkAvailable()) {
            bestScoreText = getString(R.string.exam_best_score_not_connected);
            bestScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        else {
            bestScoreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);
        }
        bestScoreView.setText(bestScoreText);
        
        // The ring fills to 100 only when the best score reaches the pass score and the network is
        // up; in every other case its maximum is 0.
        if (examInfo.getBestScore() >= examInfo.getPassScore()&&NetStateManager.isNetworkAvailable()) {
            progressBar.setMaxProgress(100);
            progressBar.startAnimation();
            progressBar.postInvalidate();
        }
        // 若小于及格线则显示最大值为"0"
        else {
            progressBar.setMaxProgress(0);
            progressBar.startAnimation();
        }

        // The limit is held in seconds and turned into minutes or hours by formatDuration.
        String timeStr = formatDuration(examInfo.getLimitSeconds());
        examTimeView.setText(timeStr);
        scoreThresholdView.setText(String.format(getResources().getString(R.string.exam_online_exam_pass_line), NumberFormatUtils.formatFloat(examInfo.getPassScore())));
        // The button is set last because its marking and ended branches overwrite the detail text,
        // score label and intro visibility set above.
        updateEnterButton();

    }

    private String formatDuration(float seconds) {
        String timeStr = "";
        // Under 120 minutes, whole minutes are shown with any fraction cut off; otherwise hours,
        // whole or with one decimal. For 5400 s minute is 90 and the minute text gets "90"; for
        // 7200 s hour is exactly 2 and "%2d" pads it to " 2"; for 9000 s hour is 2.5 and "%2.1f"
        // gives "2.5".
        float minute = seconds / 60;
        if (minute < 120) {
            String minString = (int) minute + "";
            timeStr = String.format(getResources().getString(R.string.exam_online_exam_time_minute), minString);
        }
        else {
            float hour = minute / 60;
            int h = (int)hour;
            if (hour == h) {
                // h为整数
                timeStr=String.format("%2d小时", h);
            }
            else {
                //保留一位小数
                timeStr=String.format("%2.1f小时", hour);
            }
        }
        return timeStr;
    }

    private void updateEnterButton() {
        // Starts by removing the click listener and showing the intro area, so the button is
        // clickable only in branches that set the listener again; those use background level 1 and
        // the rest level 2. If no inner branch matches, text and level stay as they were but the
        // listener stays removed.
        enterButton.setOnClickListener(null);
        introContainer.setVisibility(View.VISIBLE);
        // 未获取到服务器时间
        if (!hasServerTime) {
            enterButton.setText("获取考试时间中，等待或重试");
            enterButton.getBackground().setLevel(2);
        } else if(examInfoFetched && examInfo!=null&&examInfo.getTargetId()!=null){
            if(examInfo.getUserStatus()==1){//继续考试
                enterButton.setText(getResources().getString(R.string.exam_go_on_examing));
                enterButton.getBackground().setLevel(1);
                enterButton.setOnClickListener(this);
            }
            else if(examInfo.getUserStatus() == 2){
                enterButton.setText(getResources().getString(R.string.exam_wait_4_mark));
                // Marking also rewrites the detail line and the score label through
                // showMarkingState.
                showMarkingState();
                enterButton.getBackground().setLevel(2);
            }
            // 已过考试结束时间,按钮文字点击无响应
            else if(examInfo.getUserStatus() != 1 && examInfo.getUserStatus() != 2 && Long.valueOf(examInfo.getEndTime()) <= serverTime.getTime()){
                enterButton.setText(getResources().getString(R.string.exam_has_end));
                enterButton.getBackground().setLevel(2);
                showLastScoreState();
            }
            else if(examInfo.isHasCourseHours()){
                // 未达课时要求且未到考试目标时间,按钮文字点击无响应
                if(!examInfo.isEnoughHours() && Long.valueOf(examInfo.getBeginTime()) > serverTime.getTime()){
                    // With course hours required, the enough-hours flag and the position of the
                    // server time against the begin and end times pick the text; only the
                    // in-window case with enough hours can make the button clickable.
                    enterButton.setText(getResources().getString(R.string.exam_time_no_reach_hour_no_enough));
                    enterButton.getBackground().setLevel(2);
                }
                // 未达课时要求且在考试时间内,按钮文字点击无响应
                else if(!examInfo.isEnoughHours() && Long.valueOf(examInfo.getBeginTime()) <= serverTime.getTime() && Long.valueOf(examInfo.getEndTime()) > serverTime.getTime()){
                    enterButton.setText(getResources().getString(R.string.exam_hour_no_enough));
                    enterButton.getBackground().setLevel(2);
                }
                // 未达课时要求且考试时间已过，按钮文字点击无响应
                else if(!examInfo.isEnoughHours() && Long.valueOf(examInfo.getEndTime()) <= serverTime.getTime()){
                    enterButton.setText(getResources().getString(R.string.exam_time_has_pass));
                    enterButton.getBackground().setLevel(2);
                    showLastScoreState();
                }else if(examInfo.isEnoughHours() && Long.valueOf(examInfo.getBeginTime()) > serverTime.getTime()){
                    enterButton.setText(getResources().getString(R.string.exam_time_no_reach));
                    enterButton.getBackground().setLevel(2);
                }
                else if(examInfo.isEnoughHours()&&Long.valueOf(examInfo.getBeginTime()) <= serverTime.getTime() && Long.valueOf(examInfo.getEndTime()) > serverTime.getTime()){
                    // 有次数且模式为1时,按钮文字"进入考试",且可以响应点击
                    if(examInfo.getMode() == 1 && examInfo.getCanResitTimes() > 0){
                        // Inside the window: mode 1 needs only remaining resits; mode 0 also needs
                        // a status other than 1 and 2 and gets its own label; with no resits left
                        // the button shows the no-times text.
                        enterButton.setText(getResources().getString(R.string.exam_enter_exam));
                        enterButton.getBackground().setLevel(1);
                        enterButton.setOnClickListener(this);
                    }
                    // 有次数且模式为0时，按钮文字"进入考试",且可以响应点击
                    else if(examInfo.getMode() == 0 && examInfo.getCanResitTimes() > 0 && examInfo.getUserStatus() != 1 && examInfo.getUserStatus() != 2){
                        enterButton.setText(getResources().getString(R.string.exam_has_begin_enter_exam));
                        enterButton.getBackground().setLevel(1);
                        enterButton.setOnClickListener(this);
                    }// 没有次数，按钮文字"没考试次数",不可响应点击
                    else if(examInfo.getCanResitTimes() <=0 ){
                        enterButton.setText(getResources().getString(R.string.exam_has_no_times));
                        enterButton.getBackground().setLevel(2);
                    }
                }
            }
            else{
                // 不在考试时间内,按钮文字点击无响应
                if(Long.valueOf(examInfo.getBeginTime()) > serverTime.getTime() || Long.valueOf(examInfo.getEndTime()) <= serverTime.getTime()){
                    // Without course hours, a server time before the begin time or at or after the
                    // end time gives the not-reached text.
                    enterButton.setText(getResources().getString(R.string.exam_time_no_reach));
                    enterButton.getBackground().setLevel(2);
                }
                else{
                    // 有次数且模式为1时,按钮文字"进入考试",且可以响应点击
                    if(examInfo.getMode() == 1 && examInfo.getCanResitTimes() > 0){
                        // Same mode and resit rules as the in-window case with course hours.
                        enterButton.setText(getResources().getString(R.string.exam_enter_exam));
                        enterButton.getBackground().setLevel(1);
                        enterButton.setOnClickListener(this);
                    }
                    // 有次数且模式为0时，按钮文字"进入考试",且可以响应点击
                    else if(examInfo.getMode() == 0 && examInfo.getCanResitTimes() > 0 && examInfo.getUserStatus() != 1 && examInfo.getUserStatus() != 2){
                        enterButton.setText(getResources().getString(R.string.exam_has_begin_enter_exam));
                        enterButton.getBackground().setLevel(1);
                        enterButton.setOnClickListener(this);
                    }// 没有次数，按钮文字"没考试次数",不可响应点击
                    else if(examInfo.getCanResitTimes() <=0 ){
                        enterButton.setText(getResources().getString(R.string.exam_has_no_times));
                        enterButton.getBackground().setLevel(2);
                    }
                }
            }
        }
    }
    
    /**
     * 主观题批阅
     */
    private void showMarkingState() {
        // The detail line shows the remaining resits inside the subjective-marking text.
        detailView.setText(String.format(getResources().getString(R.string.exam_online_exam_subjective), examInfo.getCanResitTimes() + ""));
        bestScoreLabel.setText(getResources().getString(R.string.exam_wait_4_mark_2));
    }
    
    /**
     * 显示最新得分
     */
    public void showLastScoreState(){
        // INVISIBLE hides the intro area but keeps its space; a last score of exactly -1 removes
        // the detail line altogether.
        introContainer.setVisibility(View.INVISIBLE);
        if(examInfo.getLastScore() != -1){
            detailView.setVisibility(View.VISIBLE);
            detailView.setText(String.format(getResources().getString(R.string.exam_online_exam_last), NumberFormatUtils.formatFloat(examInfo.getLastScore())));
        }
        else{
            detailView.setVisibility(View.GONE);
        }
    }

}
