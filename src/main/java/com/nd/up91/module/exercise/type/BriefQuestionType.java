/*
 * Renders a brief free-text question: an HTML body plus one edit box holding the user's answer.
 * While the paper is being answered, the box is editable, and each edit writes into the paper's
 * UserAnswer and schedules a debounced save. In CHECK_PAPER state the box is read-only and colored
 * by checkResult, which counts any non-empty answer as RIGHT. The explanation panel, showing the
 * standard answer and the explanation, appears only when the paper status reports a check.
 */
package com.nd.up91.module.exercise.type;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.data.AnswerResult;
import com.nd.up91.module.exercise.data.PaperStatus;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.utils.HtmlUtils;

public class BriefQuestionType extends BaseQuestionType {

    /**
     * Views from the most recent renderBody call; the focus listener reads resultEdit from this
     * field.
     */
    private TextView questionBody;
    private EditText resultEdit;

    @Override
    public void renderBody(FrameLayout contentFrameLayout, Question question) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.include_brief_body_view_default, null);
        questionBody = (TextView) view.findViewById(R.id.tv_question_body);
        resultEdit = (EditText) view.findViewById(R.id.et_question_result);
        contentFrameLayout.addView(view);

        /** 执行渲染数据 */
        HtmlUtils.setHtmlText(this.questionBody, 0, question.getBody(),activity);

        // 当前试卷状态对象
        PaperStatus paperState = getPaperStatus();

        // 获取用户答案对象
        UserAnswer answer = paper.getUserAnswerByQid(question.getQid());

        // Only exactly CHECK_PAPER locks the box, while renderExplain uses isPaperCheck().
        // Background level 1 marks right, 2 marks wrong and 0 is neutral.
        if (paperState == PaperStatus.CHECK_PAPER) {
            resultEdit.setEnabled(false);
            resultEdit.setText(answer.getAnswer());
            if (checkResult(question, answer) == AnswerResult.RIGHT) {
                resultEdit.getBackground().setLevel(1);//答案正确
            } else {
                resultEdit.setTextColor(activity.getResources().getColor(R.color.question_error_index_txtcolor));
                resultEdit.getBackground().setLevel(2);//答案错误
            }
        } else {
            resultEdit.setEnabled(true);
            resultEdit.setText(answer.getAnswer());
            // Gaining focus raises the background to level 1, and losing it drops it back to 0.
            resultEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        resultEdit.getBackground().setLevel(1);
                    } else {
                        resultEdit.getBackground().setLevel(0);
                    }
                }
            });
            // The watcher edits the UserAnswer returned by the paper, then triggers the save.
            resultEdit.addTextChangedListener(new BriefAnswerWatcher(answer));
        }
    }

    @Override
    public void renderExplain(FrameLayout explainFrameLayout, Question question) {
        // Both views are filled as HTML; otherwise the panel is set GONE so it takes no space.
        if (getPaperStatus().isPaperCheck()) {
            explainFrameLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(activity);
            View qaView = inflater.inflate(R.layout.include_brief_explain_view_default, null);
            TextView resultTv = (TextView) qaView.findViewById(R.id.tv_question_result);
            TextView explainTv = (TextView) qaView.findViewById(R.id.tv_question_explain);
            explainFrameLayout.addView(qaView);

            HtmlUtils.setHtmlText(resultTv, 0, question.getStdAnswer().getAnswer(),activity);
            HtmlUtils.setHtmlText(explainTv, 0, question.getExplan(),activity);
        } else {
            explainFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public AnswerResult checkResult(Question question, UserAnswer userAnswer) {
        // Brief answers get no correctness check: null or empty is UNDO, and anything else is
        // RIGHT.
        if (userAnswer == null || userAnswer.getAnswer().length() <= 0) {
            return AnswerResult.UNDO;
        }

        return AnswerResult.RIGHT;
    }

    /************************************** BriefAnswerWatcher *****************************************************/

    /**
     * 简答题输入的监听器
     */
    private class BriefAnswerWatcher implements TextWatcher {

        private UserAnswer answer;

        public BriefAnswerWatcher(UserAnswer answer) {
            this.answer = answer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Runs after every keystroke, which is why the save goes through the debouncing saveTask.
         */
        @Override
        public void afterTextChanged(Editable s) {
            answer.setAnswer(s.toString());
            saveTask.schedule(paper, answer);
        }
    }
}
