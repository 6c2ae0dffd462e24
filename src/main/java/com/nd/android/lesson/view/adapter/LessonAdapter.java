/*
 * Binds enrolled courses to RecyclerView rows, each showing the course title, study progress and a
 * row of teacher avatars, and forwards row taps to a listener. Every row uses the single layout
 * inflated in onCreateViewHolder, and onBindViewHolder fills it from the course at that position.
 * The progress text depends on whether the course has a last-viewed record. The holder rebuilds
 * the avatars from scratch on each bind and loads their images through Glide.
 */
package com.nd.android.lesson.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.lesson.R;
import com.nd.android.lesson.model.EnrolmentsCourse;
import com.nd.android.lesson.model.Teacher;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.util.MixedUtils;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LessonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<EnrolmentsCourse> courses;
    private Context context;
    private LayoutInflater inflater;
    private boolean selectable;
    private boolean offline;

    private OnCourseClickListener listener;

    public interface OnCourseClickListener {
        void onCourseClick(EnrolmentsCourse course);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOffline(boolean isOffline) {
        this.offline = isOffline;
    }

    public LessonAdapter(Context context, List<EnrolmentsCourse> courses, OnCourseClickListener listener) {
        this.context = context;
        this.courses = courses;
        this.listener = listener;
        this.inflater = LayoutInflater.from(this.context);
        // The offline flag starts from a network check at construction and can be overridden
        // through setOffline.
        this.offline = !CommonUtils.isNetworkConnected(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LessonViewHolder(inflater.inflate(R.layout.list_item_lesson_offline, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        LessonViewHolder holder = (LessonViewHolder) viewHolder;

        // Without a last-viewed record, the row shows the start prompt, hides the resource title
        // and shows 0 percent. Otherwise it shows the last-study prompt, the record's resource
        // title and its course percentage. Both branches set all three views because holders are
        // recycled.
        if (courses.get(position).getUserLastView() == null) {
            holder.startStatus.setText(context.getResources().getString(R.string.start_study));
            holder.learnStatus.setVisibility(View.GONE);
            holder.completePercent.setText("0");
        } else {
            holder.startStatus.setText(context.getResources().getString(R.string.last_study_to));
            holder.learnStatus.setVisibility(View.VISIBLE);
            holder.learnStatus.setText(courses.get(position).getUserLastView().getResTitle());
            holder.completePercent.setText(String.valueOf(courses.get(position).getUserLastView().getCoursePercent()));
        }
        holder.bindTeachers(courses.get(position).getTeachers());
        // A new click listener is set on each bind, so a tap reports the course at the position
        // this row was last bound to.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCourseClick(courses.get(position));
            }
        });
        holder.lessonName.setText(courses.get(position).getCourseTitle());
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }


    /**
     * Caches the row's child views once per inflated row. bindTeachers also uses the adapter's
     * context to build the avatar views.
     */
    private class LessonViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private TextView lessonName;
        private TextView startStatus;
        private TextView learnStatus;
        private TextView completePercent;
        private LinearLayout avatarContainer;

        public LessonViewHolder(View view) {
            super(view);
            root = (LinearLayout) view.findViewById(R.id.ll_root);
            lessonName = (TextView) view.findViewById(R.id.tv_lesson_name);
            startStatus = (TextView) view.findViewById(R.id.tv_study_start_status);
            learnStatus = (TextView) view.findViewById(R.id.tv_lesson_learn_status);
            completePercent = (TextView) view.findViewById(R.id.tv_complete_percent);
            avatarContainer = (LinearLayout) view.findViewById(R.id.ll_avatar_content);
        }

        protected void bindTeachers(List<Teacher> teachers) {
            // Clearing first is required because a recycled holder still holds the previous
            // course's avatars, which would otherwise pile up. An empty teacher list leaves the
            // container empty.
            avatarContainer.removeAllViews();
            // At most three avatars, the fourth slot shows a "more" icon
            for (int i = 0; i < teachers.size() && i < 4; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each avatar is a 28 dp square with a 5 dp gap to its right, converted to pixels
                // for the current screen density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MixedUtils.dpToPx(context, 28.0F), MixedUtils.dpToPx(context, 28.0F));
                params.rightMargin = MixedUtils.dpToPx(context, 5.0F);
                imageView.setLayoutParams(params);
                if (i == 3) {
                    imageView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_teacher_more));
                } else {
                    // Real avatars load the teacher's logo through Glide with the application
                    // context. A themed placeholder shows until the image loads, the image is
                    // cropped to a circle and tinted with a themed color filter, and both source
                    // and result are cached on disk.
                    Glide.with(AppContextHolder.getAppContext()).load(teachers.get(i).getLogo()).centerCrop().crossFade()
                            .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_teacher_header))
                            .bitmapTransform(new CropCircleTransformation(AppContextHolder.getAppContext()), new ColorFilterTransformation(AppContextHolder.getAppContext(), ThemeManager.getThemeColor(R.attr.common_trans_black_40)))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
                }

                avatarContainer.addView(imageView);
            }
        }
    }
}
