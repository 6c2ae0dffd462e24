/*
 * Shows course evaluations as a RecyclerView list of EvaluationItem rows, where view type 15 is
 * the overall rating header and 16 is a single evaluation. onCreateViewHolder and onBindViewHolder
 * delegate to createHolder and bindViewHolder, which inflate the matching layout and bind the
 * row's payload. The owner replaces the content through setItems and must trigger the redraw
 * itself.
 */
package com.nd.android.lesson.course.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.detail.adapter.EvaluateHolder;
import com.nd.android.lesson.course.detail.adapter.TotalEvaluateHolder;
import com.nd.android.lesson.support.DetailItemUtil;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

import java.util.List;

public class EvaluationsAdapter extends RecyclerView.Adapter {

    private List<EvaluationItem> items;

    private Context context;

    public EvaluationsAdapter(Context context, List<EvaluationItem> items) {
        this.context = context;
        setItems(items);
    }

    /**
     * Stores what DetailItemUtil.copyOf returns and notifies no observers; EvaluationsFragment
     * calls notifyDataSetChanged right after calling this.
     */
    public void setItems(List<EvaluationItem> items) {
        this.items = DetailItemUtil.copyOf(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Types other than 15 and 16 get null.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 15:
                View totalRankView = LayoutInflater.from(context).inflate(R.layout.lesson_total_rank_small, parent, false);
                return new TotalEvaluateHolder(totalRankView);
            case 16:
                View evaluateView = LayoutInflater.from(context).inflate(R.layout.lesson_evaluate_item, parent, false);
                return new EvaluateHolder(evaluateView);
        }
        return null;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bindData(items.get(position).getData(), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position must lie within 0 to getItemCount() - 1.
        return items.get(position).getType();
    }

}
