/*
 * Adapts a list of Evaluate items to a RecyclerView, inflating each row in day or night form and
 * binding it through QuestionListViewHolder. The my-question flag is passed on to every holder.
 * The list is stored by reference, so the owner changes it in place and then calls
 * notifyDataSetChanged.
 */
package com.nd.android.bk.qa.view.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.nd.android.bk.qa.R;
import com.nd.android.bk.qa.view.model.Evaluate;

import java.util.List;

public class QuestionListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Evaluate> evaluates;
    private boolean nightMode;
    private boolean myQuestionMode;

    /**
     * The cast holds because onCreateViewHolder only ever returns a QuestionListViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        QuestionListViewHolder questionListViewHolder = (QuestionListViewHolder) holder;
        bindItemViewHolder(questionListViewHolder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The fragment passes its own evaluates list and uses a non-zero catalog id as nightMode.
     */
    public QuestionListAdapter(Context context, List<Evaluate> evaluates, boolean nightMode , boolean myQuestionMode)       {
        this.context = context;
        this.evaluates     = evaluates;
        this.nightMode     = nightMode;
        this.myQuestionMode = myQuestionMode;
    }

    public QuestionListViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = nightMode
                ? R.layout.layout_question_list_item_night
                : R.layout.layout_question_list_item;
        // Passing false leaves attaching to the RecyclerView while parent still supplies the row's
        // layout params.
        return new QuestionListViewHolder(inflater.inflate(layoutId, parent, false),myQuestionMode);
    }

    public void bindItemViewHolder(QuestionListViewHolder holder, int position) {
        holder.bindData(evaluates.get(position), position);
    }

    @Override public int getItemCount() {
        // Reads the live list, so the count changes as soon as the owner clears or adds items.
        return evaluates.size();
    }
}
