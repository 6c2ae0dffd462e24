/*
 * Feeds a list that alternates section titles with answer-card grids. Each String entry becomes a
 * title row, and every other entry is cast to a List and shown through a nested AnswerCardAdapter
 * in a grid. getItemViewType decides the row type for each position. getView uses that type both
 * to pick the layout to inflate and to pick the holder to read back from a recycled view, so the
 * two must stay in step. Every grid shares the one click listener passed to the constructor.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.up91.android.exercise.R;
import com.up91.android.exercise.view.exercise.ExerciseType;
import com.up91.android.exercise.view.widget.AnswerCarGridView;

import java.util.List;

public class AnswerCardAdapter2 extends BaseAdapter {
    private Context context;
    private List<Object> items;
    private ExerciseType exerciseType;
    private AdapterView.OnItemClickListener itemClickListener;

    public AnswerCardAdapter2(Context context, ExerciseType mode,
                              List<Object> datas, AdapterView.OnItemClickListener itemClickListener) {
        this.context = context;
        this.exerciseType = mode;
        this.items = datas;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from the entry's hashCode, so two equal titles or two equal lists report
        // the same id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Type 0 is a String title and type 1 is anything else. getViewTypeCount returns 2, so a
        // recycled view only comes back for its own type, and the holder cast from its tag holds.
        int type = getItemViewType(position);
        NoteTitleViewHolder titleHolder = null;
        GridViewHolder gridHolder = null;
        if (convertView == null) {
            if (type == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_display_note_title, null);
                titleHolder = new NoteTitleViewHolder();
                titleHolder.titleView = (TextView) convertView.findViewById(R.id.tv_note_title);
                convertView.setTag(titleHolder);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_paper_answer_card_gridview, null);
                gridHolder = new GridViewHolder();
                gridHolder.gridView = (AnswerCarGridView) convertView.findViewById(R.id.gv_answer_sheet);
                convertView.setTag(gridHolder);
            }
        } else {
            if (type == 0) {
                titleHolder = (NoteTitleViewHolder) convertView.getTag();
            } else if (1 == type) {
                gridHolder = (GridViewHolder) convertView.getTag();
            }
        }

        if (type == 0) {
            String title = (String) items.get(position);
            titleHolder.titleView.setText(title);

        } else if (1 == type) {
            List answerItems = (List) items.get(position);
            // A fresh inner adapter is built on every bind, even for a recycled grid, so the grid
            // always reflects the current list and exercise type.
            AnswerCardAdapter gridAdapter = new AnswerCardAdapter(context, exerciseType);
            gridAdapter.setItems(answerItems);
            gridHolder.gridView.setAdapter(gridAdapter);
            gridHolder.gridView.setOnItemClickListener(itemClickListener);
            // The grid is tagged with the entry one position earlier, which is the list's title
            // when a title precedes it. A click handler can read it from the grid it receives as
            // the AdapterView.
            gridHolder.gridView.setTag(items.get(position - 1));
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class NoteTitleViewHolder {
        TextView titleView;
    }

    private static class GridViewHolder {
        AnswerCarGridView gridView;
    }
}
