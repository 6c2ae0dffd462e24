/*
 * Fills a popup's list with String items, each shown as a row holding the text and an icon whose
 * drawable level equals the row's position, using the usual holder reuse.
 */
package com.up91.android.exercise.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.up91.android.exercise.R;

import java.util.List;

public class QuestionMoreAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public QuestionMoreAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so the list must be set in the constructor.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.popupwindow_question_more_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.tv_more_type);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_more_type);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.titleView.setText(items.get(position));
        // The icon image is chosen by level, so the third row uses level 2.
        holder.iconView.setImageLevel(position);
        return view;
    }

    private static class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
