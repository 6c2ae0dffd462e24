/*
 * Renders a list of chapter rows, each showing a 1-based numbered title, a time in hours, minutes
 * and seconds, and a status icon, with connector lines hidden at the list's ends. The caller
 * supplies the chapter list and marks one row through setSelectedPosition. On every bind, getView
 * reads that index to choose the highlighted icon and the blue title color. Row views are recycled
 * through a holder stored in the view tag, so every bind resets each visual property.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.ChapterInfo;

import java.util.List;

public class ChapterAdapter2 extends BaseAdapter {

    private List<ChapterInfo> chapters;

    private Context context;

    /**
     * -1 matches no row index, so nothing is highlighted until a position is set. Setting it does
     * not redraw the list, so the caller must notify the adapter afterwards.
     */
    private int selectedPosition = -1;

    public ChapterAdapter2(Context context, List<ChapterInfo> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView = convertView;
        ChapterViewHolder holder = null;
        // A new row is inflated and its child views are looked up once. A recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            holder = new ChapterViewHolder();
            contentView = LayoutInflater.from(context).inflate(R.layout.view_doc_chapter, null);
            holder.timeText = (TextView) contentView.findViewById(R.id.tv_chapter_time);
            holder.nameText = (TextView) contentView.findViewById(R.id.tv_chapter_name);
            holder.topLine = contentView.findViewById(R.id.view_top);
            holder.bottomLine = contentView.findViewById(R.id.view_bottom);
            holder.statusIcon = (ImageView) contentView.findViewById(R.id.iv_chapter_status);
            contentView.setTag(holder);
        } else {
            holder = (ChapterViewHolder) contentView.getTag();
        }
        // The top connector is hidden only on the first row and the bottom connector only on the
        // last, so a one-item list shows neither. Both branches set visibility because a recycled
        // row keeps whatever its previous position left.
        if (position == 0) {
            holder.topLine.setVisibility(View.GONE);
        } else {
            holder.topLine.setVisibility(View.VISIBLE);
        }

        if (getCount() - 1 == position) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        ChapterInfo info = chapters.get(position);

        if (selectedPosition == position) {
            holder.statusIcon.setImageResource(R.drawable.ic_doc_chapter_p);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.exercise_blue));
        } else {
            holder.statusIcon.setImageResource(R.drawable.ic_doc_chapter_n);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
        }
        // The number shown is position + 1, so row 0 appears as chapter 1.
        holder.nameText
                .setText(String.format(context.getString(R.string.chapter_order), position + 1, info.getPageTitle()));
        holder.timeText.setText(formatTime(info.getPageTimeStamp()));
        return contentView;
    }

    private static class ChapterViewHolder {
        TextView timeText;

        TextView nameText;

        View bottomLine;

        View topLine;

        ImageView statusIcon;
    }

    /**
     * Splits a millisecond count into hours, minutes and seconds, each padded to two digits. For
     * example, 3725000 gives hour 1, the remainder 125000 gives minute 2 and second 5, so the
     * result is "01:02:05". Hours above 99 print with more digits.
     */
    private String formatTime(long timeStamp) {
        String text = "";
        long hour = timeStamp / (1000 * 60 * 60);
        long minute = timeStamp % (1000 * 60 * 60) / (1000 * 60);
        long second = timeStamp % (1000 * 60 * 60) % (1000 * 60) / 1000;
        text = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
        return text;
    }
}
