/*
 * Option adapter for the explanation view of a sub-question. While the answer's explanation is
 * hidden, it reuses the answering look from getOptionBackground. Once the explanation is shown, it
 * computes per-option results if none exist, shows the tick only on RIGHT options, and picks the
 * background from the user's selection flags. For type 25 it hides the index and may show the
 * self-grade bar with the stored score. Every bind then sets the label or content text and the
 * font size.
 */
package com.up91.android.exercise.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.view.activity.PaperExerciseActivity;
import com.up91.android.exercise.view.adapter.BaseOptionAdapter.ViewHolder;

/**
 * 显示题目答案解析，以及解析状态下的
 * 选项的作答情况（对号或无）
 */
public class ExplanationOptionAdapter extends BaseOptionAdapter {

    /**
     * Set to true by any bind made while the explanation is hidden and never reset here; once
     * true, type 25 shows the grade bar outside PaperExerciseActivity as well.
     */
    private boolean gradeShown = false;

    public ExplanationOptionAdapter(FragmentActivity activity, SubQuestion question, UserAnswer answer) {
        super(activity, question, answer);
    }

    @Override
    protected void bindOptionView(ViewHolder holder, int position) {
        int optionResource;
        AnswerState answerState;
        //获取指定题目的子题索引去当前页面显示的题目和解析数据
        UserAnswer.SubUserAnswer subAnswer = answer.getSubUserAnswers().get(question.getIndexPosition());
        if (!answer.isShowExplanation()) {
            //若当前题目未显示解析，保持和答题页面显示的一致
            optionResource = getOptionBackground(holder, position);
            gradeShown = true;
        } else {
            // Results are computed only when they are missing or empty, so later binds reuse the
            // first computation.
            if (question.getOptionResult() == null || question.getOptionResult().size() <= 0) {
                //若当前题目显示解析，且需要对问题和作答按选项重新计算正确性
                computeOptionResults(question, subAnswer);
            }

            holder.inputAnswerView.setVisibility(View.GONE);
            holder.selfGradeBar.setVisibility(View.GONE);
            // The result list has 2 slots for types 25 and 30, one per option for choice types,
            // and none otherwise, so the position must fall within it.
            answerState = question.getOptionResult().get(position);
            if (question.getType() == 10) {
                //单选题
                optionResource = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) ? R.attr.option_single_select : R.attr.option_single_normal);
            } else if (QuestionType.isMultiChoice(question.getType())) {
                //多选题
                optionResource = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) ? R.attr.option_multi_select_bg : R.attr.option_multi_normal_bg);
            } else if (question.getType() == 30) {
                //判断题
                optionResource = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) ? R.attr.option_judge_select_bg : R.attr.option_judge_normal_bg);
            } else if (question.getType() == 25) {
                //填空题
                optionResource = 0;
                holder.optionIndexLayout.setVisibility(View.GONE);
                // The stored score is cast to int for the bar, so 2.7f displays as grade 2.
                if (gradeShown || activity instanceof PaperExerciseActivity) {
                    holder.selfGradeBar.setVisibility(View.VISIBLE);
                    holder.selfGradeBar.setGradeScore((int) subAnswer.getScore());
                }
            } else {
                optionResource = 0;
            }
            // Only RIGHT shows the tick; WRONG and NONE both hide it.
            if (answerState == AnswerState.RIGHT) {
                holder.correctIcon.setVisibility(View.VISIBLE);
            } else {
                holder.correctIcon.setVisibility(View.GONE);
            }
        }

        // A resource of 0 is used for type 25 and for unmatched types.
        holder.indexView.setBackgroundResource(optionResource);
        // Choice types other than 30 get a letter label and rendered option body. Type 30 and type
        // 25 take fixed texts for their first two rows, and any other row keeps its existing
        // content text.
        if (QuestionType.isChoice(question.getType()) && question.getType() != 30) {
            holder.indexView.setText(getOptionLabel(position));
            ComplexBodyRenderer.render(holder.contentView, 0, question.getOptions().get(position), activity, false);
        } else if (question.getType() == 30 && position <= 1) {
            holder.contentView.setText(QuestionType.TRUE_OR_FALSE_OPTIONS.get(position));
        } else if (question.getType() == 25 && position <= 1) {
            holder.contentView.setText(QuestionType.OBJECTIVE_OPTIONS.get(position));
        }
        // The font size is applied on every bind, so a recycled row picks up the current setting.
        holder.contentView.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_16));
    }
}
