/*
 * Keeps its own list of history items and feeds it to a sticky-header list. setItems swaps in a
 * new set and refreshes the list. getView fills each row with the title and a right/done count.
 * Both the header id and the header text come from day(), so sessions whose times share their
 * first ten characters fall under one header. Row views are reused whenever one is given, but a
 * header view is reused only if the recycled view is a TextView.
 */
package com.hy.up91.android.edu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hy.up91.android.edu.service.model.HistoryRecord;
import com.hy.up91.android.edu.view.stickylist.StickyListHeadersAdapter;
import com.up591.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The study-history list: one row per practice session, grouped under the day it was done.
 */
public class HistoryRecordAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    /**
     * This list belongs to the adapter. setItems clears and refills it, so later changes to the
     * caller's own list do not reach the rows.
     */
    private final List<HistoryRecord.HistoryItem> items = new ArrayList<>();

    public HistoryRecordAdapter(Context context) {
        this.context = context;
    }

    /** Shows these sessions in place of the ones listed before. */
    public void setItems(List<HistoryRecord.HistoryItem> sessions) {
        items.clear();
        // A null argument leaves the adapter empty, but it still refreshes so the old rows go
        // away.
        if (sessions != null) {
            items.addAll(sessions);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HistoryRecord.HistoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_history_record, parent, false);
        }
        HistoryRecord.HistoryItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_history_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_history_count))
                .setText(item.getRightCount() + "/" + item.getDoneCount());
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Any recycled view that is not a TextView is dropped and a plain TextView is built
        // instead.
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        header.setText(day(getItem(position)));
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        // Equal day strings give equal ids. Sessions with a null or short time use their whole
        // time string (or the empty string) as their day.
        return day(getItem(position)).hashCode();
    }

    /** The day part of the session's time ("yyyy-MM-dd HH:mm" gives "yyyy-MM-dd"). */
    private static String day(HistoryRecord.HistoryItem item) {
        String time = item.getTime() == null ? "" : item.getTime();
        // For example, a 16-character time such as the pattern "yyyy-MM-dd HH:mm" keeps only its
        // first 10 characters. A time shorter than 10 characters is returned whole.
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }
}
