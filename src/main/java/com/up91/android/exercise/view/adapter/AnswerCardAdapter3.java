/*
 * Builds an answer card as one scrolling list in which section titles and grids alternate. Each
 * String item becomes a title row, and any other item is cast to a List of states and shown in a
 * nested grid. getItemViewType decides which layout a row uses, and getView reuses recycled rows
 * through the holder kept in their tag. Each grid row gets a fresh AnswerCardAdapter built with
 * the exercise type given to the constructor, and every grid receives the same click listener.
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

public class AnswerCardAdapter3 extends BaseAdapter {
    private Context context;
    private ExerciseType type;
    /**
     * Mixes Strings (titles) and Lists (grid states); a null list yields zero rows.
     */
    private List<Object> items;
    private AdapterView.OnItemClickListener itemClickListener;

    public AnswerCardAdapter3(Context context, ExerciseType type, List<Object> items, AdapterView.OnItemClickListener itemClickListener) {
        this.context = context;
        this.type = type;
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so two equal items report the same id.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This local view type hides the type field, which is why the grid adapter below reads
        // this.type.
        int type = getItemViewType(position);
        GridHolder gv_holder = null;
        NoteHolder note_holder = null;

        // A new row is inflated for its view type, and its holder is stored in the tag so that the
        // recycled branch below can recover it.
        if (convertView == null) {
            if (type == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.view_display_note_title, null);
                note_holder = new NoteHolder();
                note_holder.titleView = (TextView) convertView.findViewById(R.id.tv_note_title);
                convertView.setTag(note_holder);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_paper_answer_card_gridview, null);
                gv_holder = new GridHolder();
                gv_holder.gridView = (AnswerCarGridView) convertView.findViewById(R.id.gv_answer_sheet);
                convertView.setTag(gv_holder);
            }
        } else {
            // The cast is safe only because getViewTypeCount reports two types, so a recycled view
            // always comes from a row of the same type.
            if (type == 0) {
                note_holder = (NoteHolder) convertView.getTag();
            } else if (1 == type) {
                gv_holder = (GridHolder) convertView.getTag();
            }
        }

        if (type == 0) {
            String itemText = (String) items.get(position);
            note_holder.titleView.setText(itemText);
        } else if (1 == type) {
            List states = (List) items.get(position);
            // A new grid adapter is built on every bind, so no grid state carries over between
            // rows.
            AnswerCardAdapter adapter = new AnswerCardAdapter(context, this.type);
            adapter.setItems(states);
            gv_holder.gridView.setAdapter(adapter);
            gv_holder.gridView.setOnItemClickListener(itemClickListener);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Only String items are titles; every other item, whatever its class, is treated as a
        // grid.
        if (items.get(position) instanceof String) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values, 0 and 1, returned by getItemViewType.
        return 2;
    }

    private static class NoteHolder {
        TextView titleView;
    }

    private static class GridHolder {
        AnswerCarGridView gridView;
    }
}
