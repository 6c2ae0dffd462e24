/*
 * Concrete list adapter for an exercise question that gives every sub-question an
 * ExplanationOptionAdapter. It takes explanation mode from the stored user answer on each bind.
 * Callers can also swap one sub-question's data or refresh every row after answers change.
 */
package com.up91.android.exercise.view.adapter;

import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.up91.android.exercise.service.model.question.Question;
import com.up91.android.exercise.service.model.question.SubQuestion;
import com.up91.android.exercise.view.exercise.QuestionParam;

import java.util.ArrayList;

public class QuestionListAdapter extends QuestionListBaseAdapter {

    public QuestionListAdapter( FragmentActivity activity, QuestionParam param, Question question,
            AdapterView.OnItemClickListener itemClickListener ) {
        super(activity, param, question, itemClickListener);
    }

    /**
     * Runs from the base constructor after the user answer has been loaded, so getUserAnswer is
     * already set here. Index positions are assigned before each adapter is built.
     */
    @Override
    protected void initSubAdapters() {

        subAdapters = new ArrayList<>();

        for( int i = 0; i < question.getSubQuestions().size(); i++ ) {
            SubQuestion sq = question.getSubQuestions().get(i);
            sq.setIndexPosition(i);
            subAdapters.add(new ExplanationOptionAdapter(activity, sq, question.getUserAnswer()));
        }
    }

    @Override
    protected void bindViewHolder( ViewHolder holder, int position ) {
        // Read again on every bind, so a change to the user answer's explanation flag shows on the
        // next refresh.
        showExplanation = question.getUserAnswer().isShowExplanation();
        super.bindViewHolder(holder, position);
    }

    public void updateSubQuestion( int index, SubQuestion sq ) {
        // Negative indexes are ignored.
        if( index < 0 ) return;

        subAdapters.get(index).setQuestion(sq);
        subAdapters.get(index).notifyDataSetChanged();
    }

    /**
     * Refreshes the inner option lists first, then the outer list, so rows bind again with updated
     * options.
     */
    public void refreshAll() {
        if( subAdapters != null && subAdapters.size() > 0 ) {
            for( int i = 0; i < subAdapters.size(); i++ ) {
                subAdapters.get(i).notifyDataSetChanged();
            }
        }
        notifyDataSetChanged();
    }
}
