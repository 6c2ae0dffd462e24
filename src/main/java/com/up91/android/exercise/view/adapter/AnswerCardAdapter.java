/*
 * Backs an answer-sheet grid where each cell shows a question's 1-based number, coloured by its
 * answer state under rules that depend on the exercise type. The list is supplied later through
 * setItems and read directly, and with no list the grid is empty. Cells are recycled through a
 * holder stored in the view's tag.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.up91.android.exercise.R;
import com.up91.android.exercise.service.model.AnswerState;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.fragment.AnswerCardFragment;

import java.util.List;

public class AnswerCardAdapter extends BaseAdapter {

    private List<AnswerCardFragment.AnswerItem> items;
    private Context context;

    private ExerciseType exerciseType;

    public AnswerCardAdapter(Context context , ExerciseType exerciseType) {
        this.context = context;
        this.exerciseType = exerciseType;
    }

    /**
     * Only stores the reference; the caller must notify the adapter for the grid to redraw.
     */
    public void setItems(List<AnswerCardFragment.AnswerItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAnswerCardItem(position);
    }

    public AnswerCardFragment.AnswerItem getAnswerCardItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        AnswerCardViewHolder viewHolder;
        // A fresh cell is inflated only when no recycled view is given; a recycled view already
        // carries its holder in the tag.
        if (contentView == null) {
            viewHolder = new AnswerCardViewHolder();
            contentView = View.inflate(context, R.layout.view_answer_sheet, null);
            viewHolder.subjectText = (TextView) contentView.findViewById(R.id.tv_subject);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (AnswerCardViewHolder) contentView.getTag();
        }

        AnswerCardFragment.AnswerItem item = getAnswerCardItem(position);
        // Indexes are 0-based, so an item with index 0 shows "1".
        viewHolder.subjectText.setText(String.valueOf(item.index + 1));
        AnswerState state = item.state;

        // A missing state is treated as unanswered, which falls to grey in the paper and default
        // branches and to red in the race branch.
        if (state == null) {
            state = AnswerState.NONE;
        }
        //试卷解析页面只有三种状态：正确、错误、未做
        if(exerciseType == ExerciseType.PAPER_EXPLAIN) {
            switch (state) {
                case RIGHT:
                    viewHolder.subjectText.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_green));
                    break;
                case WRONG:
                    viewHolder.subjectText.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_red));
                    break;
                default:
                    viewHolder.subjectText.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_grey));
                    break;
            }
        } else if(exerciseType == ExerciseType.RACE_WRONG_EXPLAIN || exerciseType == ExerciseType.RACE_ALL_EXPLAIN) {
            // Race explanation shows only two colours: RIGHT is green and every other state,
            // unanswered included, is red.
            switch (state) {
                case RIGHT:
                    viewHolder.subjectText.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_green));
                    break;
                default:
                    viewHolder.subjectText.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_red));
                    break;
            }
        } else {
            // While answering, any recorded state other than NONE is blue, so the sheet marks
            // answered questions without showing correctness.
            switch (state) {
                case NONE:
                    viewHolder.subjectText.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_grey));
                    break;
                default:
                    viewHolder.subjectText.setBackgroundResource(ThemeManager.getThemeResourceId(R.attr.bg_blue_normal));
                    break;
            }
        }
        // The level is set after the background is replaced, since it applies to the newly set
        // drawable; level 1 marks the current question, 0 the rest.
        if (item.current) {
            viewHolder.subjectText.getBackground().setLevel(1);
        } else {
            viewHolder.subjectText.getBackground().setLevel(0);
        }
        return contentView;
    }

    static class AnswerCardViewHolder {
        TextView subjectText;
    }

}
