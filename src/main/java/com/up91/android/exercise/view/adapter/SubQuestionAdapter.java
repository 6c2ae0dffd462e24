/*
 * Adapts a question with sub-questions by building one OptionAdapter per sub-question on top of
 * the base list adapter, and refreshes those child adapters one at a time or together. Before each
 * bind it copies the show-explanation flag from the current show policy, so the base bind sees its
 * latest value.
 */
package com.up91.android.exercise.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.view.exercise.QuestionParam;

import java.util.ArrayList;

public class SubQuestionAdapter extends QuestionListBaseAdapter {

    public SubQuestionAdapter(FragmentActivity activity, QuestionParam param, Question question, AdapterView.OnItemClickListener onItemClickListener) {
        super(activity, param, question, onItemClickListener);
    }

    public void updateSubQuestion(int index, SubQuestion updateSubQuestion) {
        // A negative index is ignored; any other index must be a valid position in subAdapters.
        if(index < 0){ return; }
        subAdapters.get(index).setQuestion(updateSubQuestion);
        subAdapters.get(index).notifyDataSetChanged();
    }

    public void refreshAll() {
        if(subAdapters != null && subAdapters.size() > 0){
            for(int i = 0; i < subAdapters.size(); i++){
                subAdapters.get(i).notifyDataSetChanged();
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, final int position) {

        showExplanation = this.param.getShowPolicy().isShowExplanation();

        super.bindViewHolder(holder, position);
    }

    @Override
    protected void initSubAdapters() {
        //数据初始化
        subAdapters = new ArrayList<BaseOptionAdapter>();
        for (int i = 0; i < question.getSubQuestions().size(); i++) {
            SubQuestion subQuestion = question.getSubQuestions().get(i);
            // The index position set here is what OptionAdapter uses to pick this sub-question's
            // answer from the shared user answer.
            subQuestion.setIndexPosition(i);
            subAdapters.add(new OptionAdapter(activity, subQuestion, question.getUserAnswer(), param.getShowPolicy() , param.getExerciseType()));
        }
    }
}
