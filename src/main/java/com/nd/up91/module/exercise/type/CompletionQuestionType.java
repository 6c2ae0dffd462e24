/*
 * Renders a fill-in-the-blank question: an HTML stem followed by one numbered edit row per blank,
 * with the count taken from the standard answer. Blanks are numbered from 1 when answers are read
 * or written; checkBlank takes a zero-based index and adds one. While answering, each row gets a
 * watcher that stores its blank in the UserAnswer and schedules a debounced save. In check mode
 * the rows are locked and colored per blank, and renderExplain lists every blank's standard answer
 * plus the explanation. checkResult combines the per-blank results into RIGHT, ERROR or UNDO.
 */
package com.nd.up91.module.exercise.type;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.data.AnswerResult;
import com.nd.up91.module.exercise.data.CompletionAnswer;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.utils.HtmlUtils;

import java.util.HashMap;
import java.util.Map;

public class CompletionQuestionType extends BaseQuestionType {

    private TextView questionBody;


    private Map<Integer, Integer> indexAnswerMap = new HashMap<Integer, Integer>();
    private Map<String, Integer> textIndexMap = new HashMap<String, Integer>();

    @Override
    public void renderBody(FrameLayout contentFrameLayout, Question question) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.include_completion_body_view_default, null);
        questionBody = (TextView) view.findViewById(R.id.tv_question_body);
        LinearLayout optionLayout = (LinearLayout) view.findViewById(R.id.ll_question_option);

        /** 执行渲染题干数据 */
        HtmlUtils.setHtmlText(this.questionBody, 0, question.getBody(),activity);

        // 当前试卷状态对象
        PaperStatus paperState = getPaperStatus();

        // 获取用户答案对象
        UserAnswer userAnswer = paper.getUserAnswerByQid(question.getQid());

        /** 回显选项答案  以下为选项数据源 */
        optionLayout.removeAllViews();
        // Rows are rebuilt from scratch on each call, and blank i is displayed and stored as i +
        // 1.
        int blankCount = question.getStdAnswer().getFillAnswerCount();
        for (int i = 0; i < blankCount; i++) {
            View listItemView = LayoutInflater.from(activity).inflate(R.layout.list_item_completion_default, null);
            final RelativeLayout rl = (RelativeLayout) listItemView.findViewById(R.id.rl_completion);
            TextView optionOrderTxt = (TextView) listItemView.findViewById(R.id.tv_option_order);
            EditText optionContentTxt = (EditText) listItemView.findViewById(R.id.tv_option_content);
            optionOrderTxt.setText(String.valueOf(i + 1));
            optionContentTxt.setText(userAnswer.getAnswer(i + 1));
            // Only exactly CHECK_PAPER disables editing; the coloring below follows isPaperCheck()
            // instead.
            if (paperState == PaperStatus.CHECK_PAPER) {
                optionContentTxt.setEnabled(false);
            } else {
                optionContentTxt.setEnabled(true);
                optionContentTxt.addTextChangedListener(new CompletionAnswerWatcher(i + 1, question, userAnswer ));
            }

            // Level 0 is reset first because coloring applies only after a check. A wrong blank
            // gets level 2 and error text, a right one gets 1, and any other result stays 0.
            rl.getBackground().setLevel(0);
            if(getPaperStatus().isPaperCheck()) {
                AnswerResult result = checkBlank(i, question, userAnswer);
                if (result == AnswerResult.ERROR) {
                    optionContentTxt.setTextColor(activity.getResources().getColor(R.color.question_error_index_txtcolor));
                    rl.getBackground().setLevel(2);
                } else if (result == AnswerResult.RIGHT) {
                    rl.getBackground().setLevel(1);
                }
            }
            // Each row captures its own RelativeLayout, so focus highlights only that row: level 1
            // on focus, 0 on blur.
            optionContentTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        rl.getBackground().setLevel(1);
                    } else {
                        rl.getBackground().setLevel(0);
                    }
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Spacing comes from a dimension resource, truncated to whole pixels.
            lp.topMargin = (int) activity.getResources().getDimension(R.dimen.completion_item_space);
            optionLayout.addView(listItemView, lp);
        }

        contentFrameLayout.addView(view);
    }

    @Override
    public void renderExplain(FrameLayout explainFrameLayout, Question question) {
        if (getPaperStatus().isPaperCheck()) {
            explainFrameLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View explainView = inflater.inflate(R.layout.include_completion_explain_view_default, null);
            LinearLayout optionLayout = (LinearLayout) explainView.findViewById(R.id.ll_question_option);
            TextView explainTv = (TextView) explainView.findViewById(R.id.tv_question_explain);

            /** 选项数据源 */
            optionLayout.removeAllViews();
            // Each row shows a blank number and its standard answer, for blanks 1 to blankCount.
            int blankCount = question.getStdAnswer().getFillAnswerCount();
            for (int i = 0; i < blankCount; i++) {
                View optionView = LayoutInflater.from(activity).inflate(R.layout.list_item_completion_result_default, null);
                TextView orderTv = (TextView) optionView.findViewById(R.id.tv_option_order);
                TextView contentTv = (TextView) optionView.findViewById(R.id.tv_content);

                orderTv.setText(String.valueOf(i + 1));
                contentTv.setText(question.getStdAnswer().getAnswer(i + 1));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = (int) activity.getResources().getDimension(R.dimen.completion_explain_item_space);
                optionLayout.addView(optionView, lp);

            }
            HtmlUtils.setHtmlText(explainTv, 0, question.getExplan(),activity);
            explainFrameLayout.addView(explainView);
        } else {
            explainFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public AnswerResult checkResult(Question question, UserAnswer userAnswer) {
        if (question == null) {//题目信息丢失
            return AnswerResult.UNDO;
        }

        if (userAnswer == null) {//答案为空
            return AnswerResult.UNDO;
        }

        CompletionAnswer answer = question.getStdAnswer().getCompletionAnswer();

        // Each blank k from 1 to fCount is judged by CompletionAnswer.userAnswerResult. undoCount
        // counts blanks with non-empty text and fRcount counts blanks judged right; null blanks
        // add to neither.
        int fCount = question.getStdAnswer().getFillAnswerCount();
        int fRcount = 0;
        int undoCount = 0;

        for (int i = 0; i < fCount; i++) {
            int findex = i + 1;
            String ans1 = userAnswer.getAnswer(findex);
            if (ans1 != null) {
                if (ans1.length() > 0) {
                    undoCount++;
                }
                if(answer.userAnswerResult(findex, ans1)){
                    fRcount++;
                }
            }
        }


        // All blanks right wins first; otherwise any filled text means ERROR, and nothing filled
        // means UNDO. With 3 blanks, 2 filled and 1 right: fRcount 1 and undoCount 2, so ERROR. A
        // question with zero blanks is never RIGHT.
        if (fCount > 0 && fCount == fRcount) {
            return AnswerResult.RIGHT;
        }

        if (undoCount > 0 && fCount != fRcount) {
            return AnswerResult.ERROR;
        }
        return AnswerResult.UNDO;
    }

    /**
     * index is zero-based and becomes blank number index + 1. The text, even null or empty, goes
     * straight to userAnswerResult, and anything it rejects is ERROR, so a blank never yields UNDO
     * once question and answer exist.
     */
    public AnswerResult checkBlank(int index, Question question, UserAnswer userAnswer) {

        if (question == null) {//题目信息丢失
            return AnswerResult.UNDO;
        }

        if (userAnswer == null) {//答案为空
            return AnswerResult.UNDO;
        }

        CompletionAnswer answer = question.getStdAnswer().getCompletionAnswer();

        int findex = index + 1;
        String ans1 = userAnswer.getAnswer(findex);
        if(answer.userAnswerResult(findex, ans1)){ // 正确
            return AnswerResult.RIGHT;
        }
        return AnswerResult.ERROR;
    }

    /************************************** CompletionAnswerWatcher *****************************************************/
    private class CompletionAnswerWatcher implements TextWatcher {

        UserAnswer answer;
        /**
         * One-based blank number, as passed in by renderBody.
         */
        int blankIndex;
        Question question;

        public CompletionAnswerWatcher(int index, Question question, UserAnswer answer) {
            this.blankIndex = index;
            this.question = question;
            this.answer = answer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Stores this blank's text through setCompletionAnswer, then debounces the save
            // through the shared saveTask.
            answer.setCompletionAnswer(question, blankIndex, s.toString());
            saveTask.schedule(paper, answer);
        }
    }
}
