/*
 * Renders a choice question as HTML body text followed by one OptionItemView per option, and
 * writes each option click into the paper's UserAnswer for that question. It reads the activity,
 * paper and question fields inherited from BaseQuestionType. While the paper state is not in check
 * mode, options take clicks and the explanation container stays hidden; in check mode, clicks are
 * off, standard-answer options get their remark, and the explanation shows a coloured verdict
 * line. Answers are stored as option indices and shown as letters.
 */
package com.nd.up91.module.exercise.type;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nd.hy.android.exercise.R;
import com.nd.up91.module.exercise.data.AnswerResult;
import com.nd.up91.module.exercise.data.Question;
import com.nd.up91.module.exercise.data.UserAnswer;
import com.nd.up91.module.exercise.utils.HtmlUtils;
import com.nd.up91.module.exercise.view.widget.OptionItemGroup;
import com.nd.up91.module.exercise.view.widget.OptionItemView;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceType extends BaseQuestionType {
    /**
     * Assigned on each renderBody call, so it points at the views of the most recent render.
     */
    protected OptionItemGroup optionGroup;
    protected TextView questionBodyView;

    /**
     * Overridable source of option texts; the loop in renderBody creates one view per entry.
     */
    protected List<String> getOptions(Question question) {
        return question.getOptions();
    }

    @Override
    public void renderBody(FrameLayout bodyContainerView, Question question) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.include_single_body_view_default, null);
        questionBodyView = (TextView) inflate.findViewById(R.id.tv_question_body);
        optionGroup = (OptionItemGroup) inflate.findViewById(R.id.oig_question_opts);
        bodyContainerView.addView(inflate);
        // The option loop reads this answer's checks, so the paper must hold a UserAnswer for this
        // qid.
        UserAnswer userAnswer = paper.getUserAnswerByQid(question.getQid());
        boolean isClickAble = !paper.getState().isPaperCheck();
        HtmlUtils.setHtmlText(questionBodyView, 0, question.getBody(), activity);

        // The group's mode comes from the overridable isSingleMode, while each item's mode below
        // follows the question's own type, so a subclass and the data set them separately.
        optionGroup.setSingleMode(isSingleMode());
        List<String> options = getOptions(question);
        for (int i = 0; i < options.size(); i++) {
            boolean checked = userAnswer.getChecks().contains(i);
            // A remark shows only in check mode and only on options in the standard answer, e.g.
            // standard checks [1] marks just the second option.
            boolean isOptionRemarkShow = (paper.getState().isPaperCheck() && question.getStdAnswer().getChecks().contains(i));
            OptionItemView optionItemView = new OptionItemView(activity);
            optionItemView.setSingleMode(!question.getType().isMultChoice());
            // The click handler reads the answer back from the tag, so each view carries the
            // UserAnswer it edits.
            optionItemView.setTag(userAnswer);
            optionItemView.setOptionItemViewId(i);
            optionItemView.setContent(activity, options.get(i));
            optionItemView.setClickAble(isClickAble);
            optionItemView.setChecked(checked);
            optionItemView.setRemarkShow(isOptionRemarkShow);
            optionItemView.setShowAlpha(showAlpha());
            optionItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OptionItemView sourceView = (OptionItemView) v;
                    UserAnswer userAnswer = (UserAnswer) v.getTag();
                    if (sourceView == null || userAnswer == null)
                        return;
                    // The answer is updated with the clicked option's index and that view's
                    // checked state, then sent on through replyAnswer.
                    userAnswer.checkAnswer(sourceView.getOptionItemViewId(), sourceView.getChecked());
                    replyAnswer(paper, userAnswer);
                }
            });
            optionGroup.addOptionItemView(optionItemView);
        }
    }

    @Override
    public void renderExplain(FrameLayout explainContainerView, Question question) {
        // Before check mode the container is hidden and nothing is inflated; a later call after
        // checking shows it.
        boolean isExplainShow = getPaperStatus().isPaperCheck();
        if (isExplainShow) {
            explainContainerView.setVisibility(View.VISIBLE);
        } else {
            explainContainerView.setVisibility(View.GONE);
            return;
        }
        View inflate = LayoutInflater.from(activity).inflate(R.layout.include_single_explain_view_default, null);
        TextView textView_question_result = (TextView) inflate.findViewById(R.id.tv_question_result);
        TextView textView_question_explain = (TextView) inflate.findViewById(R.id.tv_question_explain);
        explainContainerView.addView(inflate);

        UserAnswer userAnswer = paper.getUserAnswerByQid(question.getQid());
        AnswerResult result = question.checkResult(userAnswer);
        // The verdict line pairs the standard answer string with the user's answer string,
        // coloured by the graded result.
        textView_question_result.setText(buildResultText(activity, result, this.question.getStdAnswer().getAnswer(), userAnswer.getAnswer()));
        HtmlUtils.setHtmlText(textView_question_explain, 0, question.getExplan(), activity);
    }

    @Override
    public String toLetters(List<Integer> itemNos) {
        // A null or empty list gives an empty string, matching an unanswered question.
        if (itemNos == null || itemNos.size() <= 0) {
            return "";
        } else {
            // Only the first index is used, offset from 'A': [2] gives "C", and [2, 4] also gives
            // just "C".
            int ascii = itemNos.get(0) + 65;
            return String.valueOf((char) ascii);
        }
    }

    @Override
    public List<Integer> fromLetters(String letters) {
        List<Integer> userAnswer = new ArrayList<Integer>();
        for (int i = 0; i < letters.length(); i++) {
            // Each character is offset from 'A', so "A,C" gives [0, 2]; lowercase letters, commas
            // and anything outside A to Z are dropped, and letters must not be null.
            int item = letters.charAt(i) - 65;
            if (item >= 0 && item < 26) userAnswer.add(item);
        }
        return userAnswer;
    }

    /**
     * Builds "正确答案：" plus the standard answer, five spaces, and a message chosen by result; only
     * the message after the spaces is coloured.
     */
    public CharSequence buildResultText(Context context, AnswerResult result, String stdAnswer, String userAnswer) {
        StringBuilder resultText = new StringBuilder();
        resultText.append("正确答案：");
        resultText.append(stdAnswer);
        Spannable resultSpn = null;
        if (result == AnswerResult.UNDO) {
            // The colour starts after the prefix, the answer and the five spaces: with stdAnswer
            // "B" the prefix and answer take 6 chars, so start is 11.
            int start = resultText.length() + "     ".length();
            resultText.append("     您未作答。");
            resultSpn = Spannable.Factory.getInstance().newSpannable(resultText.toString());
            // Unanswered uses a fixed colour resource; the other two branches use the colour
            // carried by the result.
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(context.getResources().getColor(R.color.question_result_undo_color));
            resultSpn.setSpan(fcsRed, start, resultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (result == AnswerResult.RIGHT) {
            int start = resultText.length() + "     ".length();
            resultText.append("     您答对了");
            resultSpn = Spannable.Factory.getInstance().newSpannable(resultText.toString());
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(context.getResources().getColor(result.getReslutColor()));
            resultSpn.setSpan(fcsRed, start, resultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            int start = resultText.length() + "     ".length();
            resultText.append("     您错答为：");
            resultText.append(userAnswer);
            resultSpn = Spannable.Factory.getInstance().newSpannable(resultText.toString());
            ForegroundColorSpan fcsRed = new ForegroundColorSpan(context.getResources().getColor(result.getReslutColor()));
            resultSpn.setSpan(fcsRed, start, resultText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return resultSpn;
    }

    /**
     * 是否显示ALP字母容器样式
     */
    protected boolean showAlpha() {
        // Subclasses can override this to drop the letter badge on each option.
        return true;
    }

    /**
     * 是否单选模式
     */
    protected boolean isSingleMode() {
        // Feeds only the option group's mode; per-option mode follows the question type.
        return true;
    }
}
