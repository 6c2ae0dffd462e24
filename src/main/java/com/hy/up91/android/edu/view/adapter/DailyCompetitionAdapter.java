/*
 * A RecyclerView adapter over a mixed List<Object>. getItemViewType classifies each element by its
 * Java type, with a String equal to the display_all_item text becoming the display-all row.
 * onCreateViewHolder picks one of three layouts by type. onBindViewHolder fills the title and info
 * by type and tags the in-progress row's info view. Clicks reach the ChatListener with the row's
 * position at click time.
 */
package com.hy.up91.android.edu.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.up91.android.edu.model.RaceRecord;
import com.hy.up91.android.edu.view.listener.ChatListener;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.up591.android.R;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;

import java.util.List;

/**
 * The daily race list: the top placeholder (an Integer), the race in progress (RaceRecord),
 * section titles (String), upcoming races (Race), the "display all" row and finished races
 * (FinishRace). View types 0..3 are the ones DailyCompetitionFragment.onItemClick handles.
 */
public class DailyCompetitionAdapter extends RecyclerView.Adapter<DailyCompetitionAdapter.Holder> {

    /** Tag of the count-down text of the race in progress. */
    public static final String TAG_COUNT_DOWN = "tag_count_down";

    /**
     * The click filter passes only types at or below TYPE_BEGINNING, so the constant values decide
     * which rows are clickable: 0..3 yes, 4 and 5 no.
     */
    private static final int TYPE_RACE = 0;
    private static final int TYPE_DISPLAY_ALL = 1;
    private static final int TYPE_FINISHED = 2;
    private static final int TYPE_BEGINNING = 3;
    private static final int TYPE_TOP = 4;
    private static final int TYPE_TITLE = 5;

    private final Context context;
    /**
     * The caller's list is used as given; changes to it must be followed by a notify call.
     */
    private final List<Object> items;
    private final ChatListener listener;

    public DailyCompetitionAdapter(Context context, List<Object> items, ChatListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        // For items [0, record, "Today", race, display-all text, finished], the types are 4, 3, 5,
        // 0, 1, 2.
        if (item instanceof Race) {
            return TYPE_RACE;
        } else if (item instanceof FinishRace) {
            return TYPE_FINISHED;
        } else if (item instanceof RaceRecord) {
            return TYPE_BEGINNING;
        } else if (item instanceof Integer) {
            return TYPE_TOP;
        } else if (context.getString(R.string.display_all_item).equals(item)) {
            return TYPE_DISPLAY_ALL;
        }
        return TYPE_TITLE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The top row gets its own layout, titles and display-all share the title layout, and the
        // three race kinds share the race layout.
        int layout = viewType == TYPE_TOP ? R.layout.item_daily_competition_top
                : viewType == TYPE_TITLE || viewType == TYPE_DISPLAY_ALL ? R.layout.item_daily_competition_title
                : R.layout.item_daily_competition_race;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Object item = items.get(position);
        // Both section titles and the display-all row are Strings, and both get their text here.
        if (holder.title != null && item instanceof String) {
            holder.title.setText((String) item);
        } else if (item instanceof Race) {
            Race race = (Race) item;
            holder.title.setText(race.getTitle());
            // The info line is the begin time as HH:mm, two spaces, then the formatted join count.
            holder.info.setText(TimeUtil.getRaceTime(race.getBeginTime(), "HH:mm") + "  " + context.getString(R.string.join_count, String.valueOf(race.getJoinCount())));
            // The tag is cleared because a recycled holder may still carry the count-down tag.
            holder.info.setTag(null);
        } else if (item instanceof RaceRecord) {
            Race race = ((RaceRecord) item).getRace();
            holder.title.setText(race.getTitle());
            // The text starts empty and is tagged with TAG_COUNT_DOWN, which is how the count-down
            // text can be found by that tag.
            holder.info.setText("");
            holder.info.setTag(TAG_COUNT_DOWN);
        } else if (item instanceof FinishRace) {
            FinishRace race = (FinishRace) item;
            holder.title.setText(race.getTitle());
            holder.info.setText(TimeUtil.getRaceTime(race.getBeginTime(), "HH:mm") + "  " + context.getString(R.string.join_count, String.valueOf(race.getJoinCount())));
            holder.info.setTag(null);
        }
        // The listener reads the position when clicked, because the bound position may have
        // shifted since binding.
        holder.itemView.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            // Clicks are ignored on a detached holder (NO_POSITION) and on top or title rows.
            if (listener != null && p != RecyclerView.NO_POSITION && getItemViewType(p) <= TYPE_BEGINNING) {
                listener.onItemClick(p);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView info;

        Holder(View itemView) {
            super(itemView);
            // findViewById returns null when the inflated layout has no such id, so bind checks
            // title only for String rows.
            title = itemView.findViewById(R.id.tv_race_title);
            info = itemView.findViewById(R.id.tv_race_info);
        }
    }
}
