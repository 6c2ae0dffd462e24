/*
 * Shows a short RecyclerView timeline of live course schedules, capped at three rows by
 * getItemCount. setSchedules replaces the adapter's own list and rebinds. onBindViewHolder hides
 * the timeline connector above the first row and below the row at the last index of the full list.
 * It also picks the status text, background and icon from the schedule's type, date string and
 * current-info text.
 */
package com.nd.android.lesson.course.classroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class LiveScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 列表
     */
    private List<LiveCourseSchedules> schedules = new ArrayList<>();
    private Context                   context;

    /**
     * 列表点击监听
     */
    private OnItemClickListener itemClickListener;

    /**
     * Upper bound on rows shown. getItemCount returns the smaller of this and the list size.
     */
    private int maxCount = 3;

    public LiveScheduleAdapter(Context context) {
        this.context = context;
    }

    public void setSchedules(List<LiveCourseSchedules> newSchedules) {
        schedules.clear();
        // addAll copies the elements into the adapter's list, so later changes to the caller's
        // list show only after another setSchedules call.
        schedules.addAll(newSchedules);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveViewHolder(LayoutInflater.from(context).inflate(
                R.layout.layout_classroom_live_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LiveViewHolder viewHolder = (LiveViewHolder) holder;
        final LiveCourseSchedules courseSchedules = schedules.get(position);

        if (position == 0) {
            viewHolder.topLineView.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.topLineView.setVisibility(View.VISIBLE);
        }
        // Compared with the full list size, not the capped count, so with five schedules the third
        // row still draws its bottom connector.
        if (position == schedules.size() - 1) {
            viewHolder.bottomLineView.setVisibility(View.INVISIBLE);
        }
        else {
            viewHolder.bottomLineView.setVisibility(View.VISIBLE);
        }

        if (courseSchedules.isLiveFree()) {
            viewHolder.freeTagView.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the tag's space so the row layout does not shift between free and
            // paid items.
            viewHolder.freeTagView.setVisibility(View.INVISIBLE);
        }
        viewHolder.chapterNameView.setText(courseSchedules.getCatalogTitle());
        viewHolder.courseNameView.setText(courseSchedules.getTitle());

        // The user count view is hidden on every bind, and nothing here shows it again.
        viewHolder.userCountView.setVisibility(View.GONE);
        String statusStr = "";
        String date = courseSchedules.getLiveDate();
        int statusTextColor = 0;
        int statusBackground = 0;
        int iconId = 0;
        // Gravity is reset to left on every bind because the live and non-zero-type branches
        // center the text, and a recycled row would otherwise keep centered text.
        viewHolder.statusView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        if (courseSchedules.getType() == 0) {
            if ("今天".equals(date)) {
                int watchCount = courseSchedules.getWatchCount();
                String countStr = String.valueOf(watchCount);
                if (watchCount >= 10000) {
                    countStr = CommonUtils.formatNumber(watchCount / 10000.0, 1) + "万";
                }

                // A today item counts as live now only when its current info contains the living
                // key string. Otherwise it shows "today" plus the live time.
                if (courseSchedules.getCurrentInfo().contains(context.getString(R.string.text_key_living))) {
                    statusTextColor = R.attr.notice_orange;
                    statusStr = context.getString(R.string.text_living);
                    statusBackground = R.attr.bg_live_now;
                    iconId = R.attr.ic_live_now;
                    viewHolder.statusView.setGravity(Gravity.CENTER);
                }
                else {
                    statusTextColor = R.attr.color_primary_color_dark_blue;
                    statusStr = context.getString(R.string.today)
                            + courseSchedules.getLiveTime();
                    statusBackground = R.attr.bg_live_today;
                    iconId = R.attr.ic_live_today;
                }
            }
            else if (!date.contains("-")) {
                statusTextColor = R.attr.common_black_38_gray_16;
                statusStr = date + courseSchedules.getLiveTime();
                statusBackground = R.attr.bg_live_otherday;
                iconId = R.attr.ic_live_tomorrow;
            }
            else if (date.contains("-")) {
                // A dashed date such as "03-15" splits into ["03", "15"] and shows "15日" plus the
                // live time. Without a second part the status text stays empty.
                String[] temp = date.split("-");
                if (temp.length > 1) {
                    statusStr = temp[1] + "日" + courseSchedules.getLiveTime();
                }
                statusTextColor = R.attr.common_black_38_gray_16;
                iconId = R.attr.ic_live_tomorrow;
                statusBackground = R.attr.bg_live_otherday;
            }
        }
        else {
            // Any non-zero type shows one fixed label with the live-now background and icon,
            // centered.
            statusStr = context.getString(R.string.text_key_hote_play);
            statusBackground = R.attr.bg_live_now;
            iconId = R.attr.ic_live_now;
            viewHolder.statusView.setGravity(Gravity.CENTER);
        }
        viewHolder.statusView.setText(statusStr);
        viewHolder.statusView.setBackgroundResource(
                ThemeManager.getThemeResourceId(statusBackground));
        viewHolder.liveIconView.setImageResource(ThemeManager.getThemeResourceId(iconId));
    }

    @Override
    public int getItemCount() {
        return schedules.size() >= maxCount ? maxCount : schedules.size();
    }

    class LiveViewHolder extends RecyclerView.ViewHolder {

        private ImageView    liveIconView;
        private View topLineView;
        private View bottomLineView;
        private TextView     statusView;
        private TextView     userCountView;
        private TextView     chapterNameView;
        private TextView     courseNameView;
        private TextView     freeTagView;
        private RelativeLayout rootLayout;

        public LiveViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_live_root);
            topLineView = itemView.findViewById(R.id.v_line_above);
            bottomLineView = itemView.findViewById(R.id.v_line_below);
            liveIconView = (ImageView) itemView.findViewById(R.id.iv_live_icon);
            statusView = (TextView) itemView.findViewById(R.id.tv_live_status);
            userCountView = (TextView) itemView.findViewById(R.id.tv_live_user_count);
            chapterNameView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            courseNameView = (TextView) itemView.findViewById(R.id.tv_course_name);
            freeTagView = (TextView) itemView.findViewById(R.id.tv_free_tag);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition may be RecyclerView.NO_POSITION (-1) during pending
                    // layout, and it is passed on as is.
                    LiveScheduleAdapter.this.itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
