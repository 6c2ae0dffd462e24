/*
 * Lists course teachers in a RecyclerView, one row per Teacher with a circular tinted avatar, a
 * name and an introduction. The adapter keeps its own list, refilled by setTeachers. There is a
 * single row type, so createHolder inflates the same layout for every row and onBindViewHolder
 * casts every holder to TeacherViewHolder. Avatars are loaded with Glide through the application
 * context.
 */
package com.nd.android.lesson.course.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Teacher;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;

public class TeacherAdapter extends RecyclerView.Adapter {

    /**
     * Adapter-owned list; setTeachers copies into it instead of keeping the caller's list.
     */
    private List<Teacher> teachers = new ArrayList<>();
    private Context context;

    class TeacherViewHolder extends BaseViewHolder<Teacher> {

        private ImageView avatarView;
        private TextView nameView;
        private TextView introView;
        private View dividerView;

        public TeacherViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            avatarView = (ImageView) itemView.findViewById(R.id.iv_teacher_header);
            nameView = (TextView) itemView.findViewById(R.id.tv_techer_name);
            introView = (TextView) itemView.findViewById(R.id.tv_techer_info);
            dividerView = itemView.findViewById(R.id.line);
        }

        @Override
        public void bindData(Teacher data, int position) {
            // Row 0 hides its divider line.
            if (position == 0) {
                dividerView.setVisibility(View.GONE);
            }
            // Loading through the application context ties the request to the app's lifecycle
            // rather than to an activity. The image is tinted with the theme colour
            // common_trans_black_40, then cropped to a circle, and DiskCacheStrategy.ALL caches
            // both the source and the transformed result.
            Glide.with(AppContextHolder.getContext())
                    .load(data.getLogo())
                    .centerCrop()
                    .crossFade()
                    .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_teacher_header))
                    .bitmapTransform(new ColorFilterTransformation(AppContextHolder.getContext(),
                            ThemeManager.getThemeColor(R.attr.common_trans_black_40)),
                            new jp.wasabeef.glide.transformations.CropCircleTransformation(AppContextHolder.getContext()))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(avatarView);
            nameView.setText(data.getName());
            introView.setText(data.getIntroduce());
        }
    }

    /**
     * teachers must be non-null, since setTeachers passes it to addAll.
     */
    public TeacherAdapter(Context context, List<Teacher> teachers) {
        setTeachers(teachers);
        this.context = context;
    }

    /**
     * Clears and refills the owned list without notifying; callers must call a notify method to
     * redraw.
     */
    public void setTeachers(List<Teacher> teachers) {
        this.teachers.clear();
        this.teachers.addAll(teachers);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TeacherViewHolder) holder, position);
    }

    /**
     * viewType is ignored: every row uses the teacher_info_item layout.
     */
    public TeacherViewHolder createHolder(ViewGroup parent, int viewType) {
        View notSignedView = LayoutInflater.from(context).inflate(R.layout.teacher_info_item, parent, false);
        return new TeacherViewHolder(notSignedView);
    }

    public void bindViewHolder(TeacherViewHolder holder, int position) {
        holder.bindData(teachers.get(position), position);
    }

    @Override
    public int getItemCount() {
        return teachers == null ? 0 : teachers.size();
    }

}
