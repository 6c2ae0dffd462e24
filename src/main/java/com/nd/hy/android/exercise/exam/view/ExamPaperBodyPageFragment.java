/*
 * Shows one question of the current exam paper in a list, with a header row above it when the
 * question is a group. The page's position and the paper's question count arrive as fragment
 * arguments, and the shared exam scene and its current paper come from the ExamManager singleton
 * in initData. Loading starts in onActivityCreated: a question the paper already holds is used
 * directly, otherwise it is fetched remotely by id. Either way the result is applied on the UI
 * thread, where the adapter is built from the scene and ExamManager is told the paper is ready.
 * Notifications delivered through the callback handed to that adapter redraw the list.
 */
package com.nd.hy.android.exercise.exam.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.hy.android.exercise.exam.ExamManager;
import com.nd.hy.android.exercise.exam.ExamScene;
import com.nd.up91.module.exercise.data.AnswerResult;
import com.nd.up91.module.exercise.data.NotifyStatus;
import com.nd.up91.module.exercise.data.Paper;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.utils.HtmlUtils;
import com.nd.up91.module.exercise.view.base.ExerciseBaseFragment;
import com.nd.up91.module.exercise.view.callback.ExerciseCallback;
import com.nd.up91.module.exercise.view.callback.NotifyCallback;
import com.nd.up91.module.exercise.view.widget.LoadingView;

/**
 * 试卷题目主体Fragment<br/>
 * 试卷加载成功之后，每一个试卷主体题目采用独立的Fragment存取
 */
public class ExamPaperBodyPageFragment extends ExerciseBaseFragment {
    
    private View contentView;
    private LoadingView loadingView;
    private ListView listView;
    private BaseAdapter adapter;
    private ExamScene examScene;
    private Paper paper;
    /**
     * Total number of questions in the paper and this page's zero-based index into it; both stay 0
     * when the fragment has no arguments.
     */
    private int paperCount = 0;
    private int paperPosition = 0;
    
    private View headerLayout;
    private TextView questionIndexView;
    private TextView titleView;
    private TextView topResultView;
    private TextView bodyView;
    
    /**
     * Header row inflated apart from the page layout; it is attached to the list only for question
     * groups and carries the index, title, result badge and body views filled by
     * bindQuestionHeader.
     */
    private View questionTitleView;

    /**
     * These argument keys are the ones initData reads back, so the two places must stay in step.
     */
    public static ExamPaperBodyPageFragment newInstance(int paperCount, int paperPosition) {
        ExamPaperBodyPageFragment fragment = new ExamPaperBodyPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("BkeyPaperCount", paperCount);
        bundle.putInt("BkeyPaperPosition", paperPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_paperbody, null);
        loadingView = (LoadingView) contentView.findViewById(R.id.vg_paper_loading);
        listView = (ListView) contentView.findViewById(R.id.lv_paper_body);
        
        // Inflated on its own with no parent because it becomes a ListView header rather than a
        // child of the page layout.
        questionTitleView = inflater.inflate(R.layout.include_group_question_title_view, null);
        headerLayout = questionTitleView.findViewById(R.id.include_header);
        questionIndexView = (TextView) questionTitleView.findViewById(R.id.tv_question_index);
        titleView = (TextView)questionTitleView.findViewById(R.id.tv_question_title);
        topResultView = (TextView) questionTitleView.findViewById(R.id.tv_sub_quiz_top_result);
        bodyView = (TextView)questionTitleView.findViewById(R.id.tv_question_body);
        
        return contentView;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Must run before any load, since loadQuestion reads paper, examScene and paperPosition
        // that initData sets.
        initData();
        // Tapping the loading view retries the load, which is how a user recovers after the
        // fetch-failed text is shown.
        loadingView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadQuestion();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Loading begins once the hosting activity exists, because the remote fetch and the
        // adapter both take the activity.
        loadQuestion();
    }
    
    private void showQuestion(Question question) {
        paper.addQuestionToList(question);
        if (question.isQuestionGroup()) {
            bindQuestionHeader(question);
            // The header is added before setAdapter; on older Android versions ListView accepts
            // header views only before an adapter is set.
            listView.addHeaderView(questionTitleView);
        }
        adapter = examScene.getPaperListviewAdapter(getActivity(), notifyCallback, question, paperCount, paperPosition);
        listView.setAdapter(adapter);
        Bundle bundle = new Bundle();
        // The whole paper travels under BkeyPaper together with the PAPER_READYED status.
        bundle.putSerializable("BkeyPaper", paper);
        ExamManager.getInstance().notifyPaperState(NotifyStatus.PAPER_READYED, bundle);
    }
    
    /**
     * Remote callbacks may return on another thread and after the fragment has left its activity,
     * so the activity is checked both before posting and again inside the posted task.
     */
    private void handleQuestionResult(final Boolean isSuccess, final Question question) {
        if (getActivity() == null) {
            return;
        }
     
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess) {
                    // A successful call that delivers no question is shown the same way as a
                    // failure.
                    if (question == null || getActivity() == null) {
                        loadingView.setText(getString(R.string.fetch_question_fail));
                    }else{
                        showQuestion(question);
                        // The list is revealed and the loader hidden only after the adapter has
                        // been set.
                        listView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    }
                }else{
                    loadingView.setText(getString(R.string.fetch_question_fail));
                }
            }
        });
    }
    
    /**
     * Hides the list and shows the waiting text, then resolves the question at paperPosition: one
     * the paper already holds goes straight to handleQuestionResult, otherwise the question id at
     * the same index is fetched through the exam scene.
     */
    private void loadQuestion() {
        listView.setVisibility(View.GONE);
        loadingView.setWait(getString(R.string.wait_for_loading));
        Question question = paper.getQuestionByIndex(paperPosition);
        if (question == null) {
            int qid = paper.getQuestionIdByIndex(paperPosition);
            examScene.getRemoteQuestion(getActivity(), qid, new ExerciseCallback<Question>() {

                @Override
                public void onFail(String exception) {
                    handleQuestionResult(false, null);
                }

                @Override
                public void onSuccess(Question t) {
                    handleQuestionResult(true, t);
                }
            });
        } else {
            handleQuestionResult(true, question);
        }
    }
    
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            examScene = ExamManager.getInstance().getExamScene();
            paper = examScene.getCurrentPaper();
            paperCount = bundle.getInt("BkeyPaperCount");
            paperPosition = bundle.getInt("BkeyPaperPosition");
        }
    }
    
    private void bindQuestionHeader(Question question) {
        final int currQuestionIndex = paperPosition;
        final int questionTotalSize = paperCount;
        
        titleView.setText(question.getType().getTypeName());
        HtmlUtils.setHtmlText(bodyView, 0, question.getBody(), getActivity());
        
        // In checking state the header background and index color come from the result of the
        // user's answer and the result badge is shown; otherwise the index uses the default color
        // and the badge's visibility is left as it was.
        if (paper.getState().isPaperCheck()) {
            UserAnswer userAnswer = paper.getUserAnswerByQid(question.getQid());
            AnswerResult answerResult = paper.checkUserAnswerResult(userAnswer);
            headerLayout.setBackgroundColor(getResources().getColor(answerResult.getTitleBackground()));
            
            CharSequence charSequence = buildIndexText(question.isQuestionGroup(), currQuestionIndex, questionTotalSize, getResources().getColor(answerResult.getTitleIndexColor()), getResources().getColor(R.color.gray_99));
            questionIndexView.setText(charSequence);
            topResultView.setVisibility(View.VISIBLE);
            topResultView.setBackgroundResource(answerResult.getTitleRightIcon());
        }else{
            CharSequence charSequence = buildIndexText(question.isQuestionGroup(), currQuestionIndex, questionTotalSize, getResources().getColor(R.color.question_right_index_txtcolor), getResources().getColor(R.color.gray_99));
            questionIndexView.setText(charSequence);
        }
    }
    
    /**
     * 创建富文本试题序号
     * @param currIndex
     * @param total
     * @param titileQuestion :是否为题干标题
     */
    private CharSequence buildIndexText(boolean titileQuestion, int currIndex, int total, final int TitleTxtColor, final int NormalTxtColor) {
        // Builds "current/total" with the one-based current number enlarged 1.5 times in the title
        // color, and the slash plus total shrunk to 0.8 in the normal color. For currIndex 4 and
        // total 12 the text is "5/12" and the slash sits at 1, so span 0–1 covers "5" and span 1–4
        // covers "/12".
        String strIndexFormat = "%d/%d";
        String indexString = String.format(strIndexFormat, currIndex + 1, total);
        // 索引值
        int indexValueEndPos = indexString.indexOf('/');
        
        Spannable spannable = new Spannable.Factory().newSpannable(indexString);
        spannable.setSpan(new ForegroundColorSpan(TitleTxtColor), 0,
                indexValueEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.5f), 0, indexValueEndPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 题目总题数
        spannable.setSpan(new ForegroundColorSpan(NormalTxtColor), indexValueEndPos, indexValueEndPos
                + String.valueOf(total).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.8f), indexValueEndPos, indexValueEndPos
                + String.valueOf(total).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
    /**
     * 题目信息填充回调
     */
    private NotifyCallback notifyCallback = new NotifyCallback() {

        @Override
        public void onNotify(NotifyStatus state, Bundle prop) {
            // A subjective answer submit and a reply-answer notification both just redraw the
            // current rows; any other status is ignored.
            if (state == NotifyStatus.SUBJECT_INPUT_SUBMIT) {
                adapter.notifyDataSetChanged();
            }
            else if (state == NotifyStatus.PAPER_REPLY_ANSWER) {
                adapter.notifyDataSetChanged();
            }
        }
    };
}
