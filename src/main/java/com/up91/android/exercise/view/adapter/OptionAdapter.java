/*
 * Binds one option row of a sub-question in one of two modes. In answering mode the base class
 * picks the background. In result mode the user's stored answer is folded into the question's
 * selection flags, and each option gets a select or normal background plus a correct mark. The
 * sub-answer comes from the question's index position, set by the owning adapter, and row text
 * depends on the question type: rendered option bodies for choice types and fixed labels for types
 * 30 and 25.
 */
package com.up91.android.exercise.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.nd.hy.android.hermes.assist.view.d.FontManager;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.image.ComplexBodyRenderer;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.service.model.UserAnswer;
import com.up91.android.exercise.service.model.question.QuestionType;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.view.activity.MyNoteExerciseActivity;
import com.up91.android.exercise.view.activity.PaperExerciseActivity;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.exercise.ShowPolicy;

import java.util.List;

public class OptionAdapter extends BaseOptionAdapter {

    private ShowPolicy showPolicy;//是否展示答案与解析
    private ExerciseType exerciseType;//练习形式为做题还是查看解析

    public OptionAdapter(FragmentActivity activity, SubQuestion subQuestion, UserAnswer userAnswer,
                         ShowPolicy showPolicy , ExerciseType exerciseType) {
        super(activity, subQuestion, userAnswer);
        this.showPolicy = showPolicy;
        this.exerciseType = exerciseType;
    }

    @Override
    public int getCount() {
        return question.getOptions().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void bindOptionView(ViewHolder holder, int position) {
        int backgroundId = 0;

        // The sub-answer is looked up by the sub-question's index position, so that position must
        // be within the list of sub-answers.
        UserAnswer.SubUserAnswer answer = this.answer.getSubUserAnswers().get(question.getIndexPosition());

        if (!showPolicy.isShowOptionResult()) { // 单选多选
            backgroundId = getOptionBackground(holder, position);
        }
        else { // 单选多选结果页
            //根据当前记录的题目状态进行选项结果计算
            holder.selfGradeBar.setVisibility(View.GONE);
            holder.inputAnswerView.setVisibility(View.GONE);
            // Option results are computed once and cached on the question; later binds reuse them.
            if (question.getOptionResult() == null)
                computeOptionResults(question, answer);

            AnswerState correct = question.getOptionResult().get(position);

            List<Boolean> optionSelects = question.getOptionSelects();
            String answerStr = answer.getAnswer();
            if (optionSelects != null && optionSelects.size() > 0) {

                // Stored answer letters are written into the question's own selection list by
                // removing and re-inserting at the same index, which keeps its size, so the marks
                // persist for later binds.
                if (!TextUtils.isEmpty(answerStr)) {
                    if (question.getType() == 30) {
                        // Type 30 stores a single answer resolved by indexOfAnswer, type 25 is
                        // skipped, and every other type reads each character as an option letter.
                        int aIndex = indexOfAnswer(answerStr);
                        if (aIndex <= optionSelects.size() - 1) {
                            optionSelects.remove(aIndex);
                            optionSelects.add(aIndex, true);
                        }
                    } else if (question.getType() != 25) {
                        int length = answerStr.length();
                        for (int i = 0; i < length; i++) {
                            char c = answerStr.charAt(i);
                            // For an answer "AC" this marks indexes 0 and 2.
                            int index = letterToIndex(c);
                            if (index <= optionSelects.size() - 1) {
                                optionSelects.remove(index);
                                optionSelects.add(index, true);
                            }
                        }
                    }
                }

                // In the note activity the selected backgrounds are never used, so every option
                // shows its normal background.
                boolean isMyNote = activity != null && activity instanceof MyNoteExerciseActivity ? true : false;
                if (question.getType() == 10) {
                    backgroundId = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) && !isMyNote ? R.attr.option_single_select : R.attr.option_single_normal);
                } else if (QuestionType.isMultiChoice(question.getType())) {
                    backgroundId = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) && !isMyNote ? R.attr.option_multi_select_bg : R.attr.option_multi_normal_bg);
                } else if (question.getType() == 30) {
                    backgroundId = ThemeManager.getThemeResourceId(question.getOptionSelects().get(position) && !isMyNote ? R.attr.option_judge_select_bg : R.attr.option_judge_normal_bg);
                } else if (question.getType() == 25){
                    // Type 25 replaces the option index with the self-grade bar. Scores are cast
                    // to int, so 3.5 shows as 3, and the maximum is set only when it is positive.
                    holder.optionIndexLayout.setVisibility(View.GONE);
                    holder.selfGradeBar.setVisibility(View.VISIBLE);
                    if (answer.getMaxScore() > 0){
                        holder.selfGradeBar.setMaxProgress((int)answer.getMaxScore());
                    }
                    holder.selfGradeBar.setGradeScore((int)answer.getScore());
                }

                if (correct == AnswerState.RIGHT) {
                    holder.correctIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.correctIcon.setVisibility(View.GONE);
                }
            }

            // The correct mark is set again outside the selection block so it also applies when
            // the selection list is null or empty.
            if (correct == AnswerState.RIGHT) {
                holder.correctIcon.setVisibility(View.VISIBLE);
            } else {
                holder.correctIcon.setVisibility(View.GONE);
            }
        }
        // Type 25 in result mode leaves backgroundId at 0, which clears the index background.
        holder.indexView.setBackgroundResource(backgroundId);

        if (QuestionType.isChoice(question.getType())) {
            holder.indexView.setText(getOptionLabel(position));
            ComplexBodyRenderer.render(holder.contentView, 0, question.getOptions().get(position), activity, false);
        } else if (question.getType() == 30 && position <= 1) {
            holder.contentView.setText(QuestionType.TRUE_OR_FALSE_OPTIONS.get(position));
        } else if (question.getType() == 25 && position <= 1) {
            holder.contentView.setText(QuestionType.OBJECTIVE_OPTIONS.get(position));
        }

        holder.contentView.setTextSize(FontManager.getFontSize(activity, R.styleable.FontSize_font_size_16));

        if(activity instanceof MyNoteExerciseActivity) {
            holder.selfGradeBar.setVisibility(View.GONE);
        } else if(activity instanceof PaperExerciseActivity && exerciseType.isExplain()
                && ExerciseType.PAPER_EXPLAIN != exerciseType){
            holder.selfGradeBar.setGradeSeekEnable(false);
        }
    }

    private int letterToIndex(char c) {
        // Subtracts the code of 'A', so 'A' gives 0 and 'D' gives 3.
        return c - 65;
    }
}
