/*
 * Shows one question of the scene's current paper as a single page of the paper pager. newInstance
 * stores the page count and position as arguments, and readArguments reads them back together with
 * the current paper. Once the activity is created, the question is taken from the paper's cache or
 * fetched by id from the scene, and the result is always handled on the UI thread. Showing it adds
 * the question to the paper, adds a header for question groups, installs a list adapter from the
 * scene and reports PAPER_READYED through ExerciseManager. That adapter reports answer changes
 * back through notifyCallback, which refreshes the list.
 */
package com.nd.up91.module.exercise.view;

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
import com.nd.up91.module.exercise.ExerciseManager;
import com.nd.up91.module.exercise.ExerciseScene;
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

public class PaperBodyPageFragment extends ExerciseBaseFragment {

    private ExerciseScene      exerciseScene;

    private Paper              paper;
    /**
     * Both values come only from the arguments set in newInstance; they keep 0 when there are no
     * arguments.
     */
    private int                paperCount   = 0;
    private int                paperPosition = 0;

    private View               rootView;
    private LoadingView        loadingView;
    private ListView           listView;

    private View               groupTitleView;
    private View               groupHeader;
    private TextView           questionIndexView;                              // 题组层的题号
    private TextView           questionTitleView;                              // 题组层的标题，如单项选择题
    private TextView           subQuizResultView;                              // 题结果
    private TextView           questionBodyView;                               // 题组层的题干内容

    private BaseAdapter        adapter;

    /**
     * The count and position travel as arguments rather than constructor values, so the framework
     * can recreate the fragment with them.
     */
    public static PaperBodyPageFragment newInstance(int aCount, int aPosition) {
        PaperBodyPageFragment ret = new PaperBodyPageFragment();
        Bundle b = new Bundle();
        b.putInt("BkeyPaperCount", aCount);
        b.putInt("BkeyPaperPosition", aPosition);
        ret.setArguments(b);
        return ret;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the returned view is attached by the fragment machinery.
        rootView = inflater.inflate(R.layout.fragment_paperbody, null);

        loadingView = (LoadingView)rootView.findViewById(R.id.vg_paper_loading);
        listView = (ListView)rootView.findViewById(R.id.lv_paper_body);

        // listView头部题组
        groupTitleView = inflater.inflate(R.layout.include_group_question_title_view, null);
        // The group header view is inflated once here but is added to the list only in
        // showQuestion, and only for question groups.
        groupHeader = groupTitleView.findViewById(R.id.include_header);
        questionIndexView = (TextView)groupTitleView.findViewById(R.id.tv_question_index);
        questionTitleView = (TextView)groupTitleView.findViewById(R.id.tv_question_title);
        subQuizResultView = (TextView)groupTitleView.findViewById(R.id.tv_sub_quiz_top_result);
        questionBodyView = (TextView)groupTitleView.findViewById(R.id.tv_question_body);

        return rootView;
    }

    @Override
    protected void initView(View rootview, Bundle savedInstanceState) {
        // Arguments are read before the retry listener is set, because loadQuestion needs paper
        // and paperPosition.
        readArguments();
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
        // Loading waits until the activity exists, since the fetch and its callback both use
        // getActivity().
        loadQuestion();
    }

    /**
     * 展示试题
     * */
    private void showQuestion(Question question) {
        // Each shown question is recorded in the paper before the list is built.
        paper.addQuestionToList(question);
        if (question.isQuestionGroup()) {
            // 绑定大题标题和题目 (题干)
            bindQuestionHeader(question);
            // The header is added before setAdapter below, an order that older ListView versions
            // require.
            listView.addHeaderView(groupTitleView);
        }
        // The scene's adapter receives notifyCallback along with this page's count and position,
        // so it can report answer changes back here.
        adapter = exerciseScene.getPaperListviewAdapter(getActivity(), notifyCallback, question, paperCount, paperPosition);
        listView.setAdapter(adapter);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("BkeyPaper", paper);
        ExerciseManager.INSTANCE.notifyPaperState(NotifyStatus.PAPER_READYED, mBundle);
    }

    private void onQuestionFetched(final Boolean aSuccess, final Question question) {
        // The callback can arrive after the fragment is detached, so activity presence is checked
        // before posting and again when the runnable runs.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                if (aSuccess) {
                    if (question != null && getActivity() != null) {
                        showQuestion(question);
                        listView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.GONE);
                    } else {
                        // A successful fetch that returns no question shows the same failure text,
                        // and the loading view stays tappable so the user can retry.
                        loadingView.setText(getString(R.string.fetch_question_fail));
                    }
                } else {
                    loadingView.setText(getString(R.string.fetch_question_fail));
                }
            }
        });

    }

    private void loadQuestion() {
        // Wait state is shown first on both paths. For a cached question, runOnUiThread runs at
        // once when called on the UI thread, so the question appears without a visible wait.
        listView.setVisibility(View.GONE);
        loadingView.setWait(getString(R.string.wait_for_loading));
        final Question question = paper.getQuestionByIndex(paperPosition);
        if (question == null) {
            // The question id is looked up by the same page index and fetched remotely only when
            // the paper has no cached question.
            final int questionId = paper.getQuestionIdByIndex(paperPosition);
            exerciseScene.getRemoteQuestion(getActivity(), questionId, new ExerciseCallback<Question>() {

                @Override
                public void onSuccess(Question obj) {
                    onQuestionFetched(true, obj);
                }

                @Override
                public void onFail(String errMsg) {
                    onQuestionFetched(false, null);
                }
            });
        } else {
            onQuestionFetched(true, question);
        }
    }

    /*
     * 试题变化
     */
    private NotifyCallback      notifyCallback = new NotifyCallback() {

        @Override
        public void onNotify(NotifyStatus notifyStatus, Bundle bundle) {
            // Only an input submit or a reply to an answer refreshes the list; every other status
            // is ignored.
            if (notifyStatus == NotifyStatus.SUBJECT_INPUT_SUBMIT || notifyStatus == NotifyStatus.PAPER_REPLY_ANSWER) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void readArguments() {

        Bundle arguments = getArguments();
        // Without arguments the scene and paper stay null and both indices stay 0.
        if (arguments != null) {
            exerciseScene = ExerciseManager.INSTANCE.getExerciseScene();
            paper = exerciseScene.getCurrentPaper();
            paperCount = arguments.getInt("BkeyPaperCount");
            paperPosition = arguments.getInt("BkeyPaperPosition");
        }
    }

    /**
     * 绑定卷子头信息
     */
    private void bindQuestionHeader(Question question) {
        final int mPaperPosition = paperPosition;
        final int mTotal = paperCount;
        
        questionTitleView.setText(question.getType().getTypeName());
        HtmlUtils.setHtmlText(questionBodyView, 0, question.getBody(), getActivity());

        // In check mode the header background, index colour and result icon all come from the
        // checked result of the user's answer. Otherwise a fixed index colour is used and the
        // result icon is left as laid out.
        if (paper.getState().isPaperCheck()) {
            // 检查状态
            UserAnswer userAnswer = paper.getUserAnswerByQid(question.getQid());
            AnswerResult result = paper.checkUserAnswerResult(userAnswer);
            groupHeader.setBackgroundColor(getResources().getColor(result.getTitleBackground()));

            CharSequence currentIndex = buildIndexText(question.isQuestionGroup(), mPaperPosition, mTotal, getResources().getColor(result.getTitleIndexColor()),
                    getResources().getColor(R.color.gray_99));
            questionIndexView.setText(currentIndex);

            subQuizResultView.setVisibility(View.VISIBLE);
            subQuizResultView.setBackgroundResource(result.getTitleRightIcon());
        } else {

            CharSequence currentIndex = buildIndexText(question.isQuestionGroup(), mPaperPosition, mTotal, getResources().getColor(R.color.question_right_index_txtcolor),
                    getResources().getColor(R.color.gray_99));
            questionIndexView.setText(currentIndex);
        }
    }
    
    /**
     * 构建带高亮的题号指示
     * @param aIsGroup 是否是题组题
     * @param aIndex 题号(0,1,2,3...)
     * @param aTotal 试题总数
     * @param aHighLightColor 高亮字体颜色
     * @param aGrayColor 灰色字体颜色
     */
    private CharSequence buildIndexText(boolean aIsGroup, int aIndex, int aTotal, int aHighLightColor, int aGrayColor) {
        // Shows the page as "position/total", for example index 2 of 10 becomes "3/10" with the
        // slash at offset 1. The range 0 to 1 ("3") is highlighted at 1.5 times the size, and the
        // range 1 to 4 ("/10") is grey at 0.8 times the size.
        String text = String.format("%d/%d", aIndex + 1, aTotal);
        int splitePosition = text.indexOf('/');
        Spannable mSpannable = new Spannable.Factory().newSpannable(text);
        mSpannable.setSpan(new ForegroundColorSpan(aHighLightColor), 0, splitePosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannable.setSpan(new RelativeSizeSpan(1.5f), 0, splitePosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        mSpannable.setSpan(new ForegroundColorSpan(aGrayColor), splitePosition, splitePosition + String.valueOf(aTotal).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSpannable.setSpan(new RelativeSizeSpan(0.8f), splitePosition, splitePosition + String.valueOf(aTotal).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mSpannable;
    }
}
