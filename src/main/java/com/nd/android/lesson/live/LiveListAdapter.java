/*
 * Renders the live schedule list as a flat RecyclerView of date headers and schedule rows. Each
 * ValuePair's index doubles as the view type: 0 is a header, any other value is a row. Its value
 * is bound by the matching holder. Rows work out their status text, color and icon from the live
 * date, the current-info text and server time, and show up to three teacher avatars plus a more
 * icon. Clicks are forwarded by adapter position to the owner's listener. setItems replaces the
 * list and addItems appends to it for paging.
 */
package com.nd.android.lesson.live;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.lesson.R;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.model.Teacher;
import com.nd.android.lesson.view.base.ValuePair;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

public class LiveListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;

    /**
     * Backing list. addItems appends into this same object, and getItemViewType reads each pair's
     * index from it.
     */
    private List<ValuePair> items;

    private OnItemClickListener itemClickListener;

    public LiveListAdapter(List<ValuePair> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<ValuePair> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 设置点击事件
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 加载更多
     */
    public void addItems(List<ValuePair> items) {
        // start is the old size, so the insert notice covers exactly the appended rows: with 30
        // rows and 12 new ones, it reports positions 30 to 41.
        int start = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /**
     * 获取单项条目数据
     */
    public ValuePair getItem(final int position) {
        return items.get(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 为日期标题，其余为直播条目
        if (viewType == 0) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_live_date_header_item, parent, false);
            return new LiveDateHeaderHolder(view);
        }
        else {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_live_item, parent, false);
            return new LiveItemHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ValuePair pair = items.get(position);
        // The holder was chosen from the same pair's index, so the value is a String for headers
        // and a LiveCourseSchedules for rows.
        holder.bindData(pair.getValue(), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 获取项目类型，区分为 header 的或直播条目
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getIndex();
    }

    class LiveDateHeaderHolder extends BaseViewHolder<String> {

        private RelativeLayout spaceView;

        private TextView dateView;

        public LiveDateHeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            dateView = (TextView) itemView.findViewById(R.id.tv_live_date);
            spaceView = (RelativeLayout) itemView.findViewById(R.id.rl_date_space);
        }

        @Override
        public void bindData(String date, int position) {
            // Turns a month-day string into its Chinese form, so "03-15" becomes "03月15日"; a date
            // without a dash, such as "今天", is shown as is.
            if (date.contains("-")) {
                date = date.replaceAll("-", "月") + "日";
            }
            dateView.setText(date);
            // The spacer above a header is hidden only for the first row of the list.
            if (position == 0) {
                spaceView.setVisibility(View.GONE);
            }
            else {
                spaceView.setVisibility(View.VISIBLE);
            }
        }
    }

    class LiveItemHolder extends BaseViewHolder<LiveCourseSchedules> {

        private TextView chapterView;

        private TextView courseView;

        private TextView statusView;

        private ImageView iconView;

        private LinearLayout teacherContainer;

        private View divider;

        public LiveItemHolder(View itemView) {
            super(itemView);

        }

        @Override
        protected void initView(View itemView) {
            divider = itemView.findViewById(R.id.v_line_below);
            iconView = (ImageView) itemView.findViewById(R.id.iv_live_icon);
            statusView = (TextView) itemView.findViewById(R.id.tv_live_status);
            chapterView = (TextView) itemView.findViewById(R.id.tv_chapter_name);
            courseView = (TextView) itemView.findViewById(R.id.tv_course_name);
            teacherContainer = (LinearLayout) itemView.findViewById(R.id.ll_teacher_photo_contain);

            // 具体点击事件在Fragment处理
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reports the current adapter position, which the owner passes to getItem;
                    // itemClickListener must be set before the first click.
                    itemClickListener.onItemClick(v, getAdapterPosition());
                }
            });
        }

        @Override
        public void bindData(LiveCourseSchedules schedule, int position) {
            chapterView.setText(schedule.getCatalogTitle());
            courseView.setText(schedule.getTitle());
            String desc = "";
            int color = 0;
            int res = 0;
            // Three states: today and live, today but not yet live, or another day. A today-live
            // row is also checked against server time, so it shows as finished once its scheduled
            // end has passed.
            if ("今天".equals(schedule.getLiveDate())) {
                if (schedule.getCurrentInfo().contains("正在直播")) {
                    long currentTime = AssistSession.getInstance().getServerTime();
                    // Despite its name, startTime holds the scheduled end: begin time plus the
                    // duration in minutes turned into milliseconds. For example, 90 minutes adds
                    // 5,400,000 ms.
                    long startTime = TimeUtil.parseJavaServerTime(schedule.getBeginTime())
                            + schedule.getDuration() * 60 * 1000;
                    if (startTime < currentTime) {
                        // Flags the model as ending; the fragment's click handler reads this flag
                        // and opens the course instead of the live room.
                        schedule.setLiveEnding(true);
                        desc = context.getString(R.string.text_key_live_finish);
                        color = R.attr.common_black_38_gray_16;
                        res = R.attr.ic_live_tomorrow;
                    }
                    else {
                        desc = "正在直播";
                        color = R.attr.notice_orange;
                        res = R.attr.ic_live_now;
                    }
                }
                else {
                    desc = schedule.getLiveTime();
                    color = R.attr.color_primary_color_dark_blue;
                    res = R.attr.ic_live_today;
                }

            }
            else {
                desc = schedule.getLiveTime();
                color = R.attr.common_black_38_gray_16;
                res = R.attr.ic_live_tomorrow;
            }

            statusView.setText(desc);
            statusView.setTextColor(ThemeManager.getThemeColor(color));
            iconView.setImageResource(ThemeManager.getThemeResourceId(res));

            // The divider under a row shows only when another schedule row follows; it is hidden
            // on the last row and before a date header.
            if (position != getItemCount() - 1
                    && items.get(position + 1).getIndex() != 0) {
                divider.setVisibility(View.VISIBLE);
            }
            else {
                divider.setVisibility(View.GONE);
            }
            // 加载老师头像
            setTeachers(schedule.getTeachers());

        }

        /**
         * 加载老师头像
         */
        protected void setTeachers(List<Teacher> teachers) {
            // Holders are recycled, so the previous schedule's avatars are removed before new ones
            // are added.
            teacherContainer.removeAllViews();
            for (int i = 0; i < teachers.size(); i++) {
                // Caps the strip at four views: indexes 0 to 2 load avatars and index 3 shows the
                // more icon. Six teachers, or exactly four, give three photos plus the icon; three
                // teachers give three photos and no icon.
                if (i > 3) {
                    break;
                }
                ImageView photo = new ImageView(context);
                photo.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each avatar is a 28dp square, with a 5dp left gap on every avatar but the first.
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(MixedUtils.dpToPx(context, 28),
                                MixedUtils.dpToPx(context, 28));
                if (i != 0) {
                    params.leftMargin = MixedUtils.dpToPx(context, 5);
                }
                photo.setLayoutParams(params);
                if (i == 3) {
                    photo.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_teacher_more));
                }
                else {
                    // Loads with the application context, applies a theme-color tint and then a
                    // circle crop, shows a themed placeholder, and keeps both source and result in
                    // the disk cache.
                    Glide.with(AppContextHolder.getContext())
                            .load(teachers.get(i).getLogo())
                            .centerCrop()
                            .crossFade()
                            .bitmapTransform(
                                    new ColorFilterTransformation(
                                            AppContextHolder.getContext(),
                                            ThemeManager
                                                    .getThemeColor(R.attr.common_trans_black_40)),
                                    new jp.wasabeef.glide.transformations.CropCircleTransformation(AppContextHolder.getContext()))
                            .placeholder(
                                    ThemeManager.getThemeResourceId(R.attr.ic_teacher_header))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(photo);
                }
                teacherContainer.addView(photo);

            }
        }
    }
}
