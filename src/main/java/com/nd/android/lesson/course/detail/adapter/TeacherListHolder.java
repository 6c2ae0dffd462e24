/*
 * Shows up to five teacher avatars in a horizontal strip, with a sixth "more" entry when the list
 * runs longer. A tap on the header posts CHANGE_TAB_TO_TEACHER. bindData trims the incoming list
 * into the teachers field, and the nested TeacherAdapter reads that same field for its count and
 * binding, so it reflects the most recent bind. TeacherAvatarHolder loads each avatar through
 * Glide as a tinted circle and shows the themed more icon at position 5.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Teacher;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;
import com.nd.hy.android.hermes.assist.view.d.ThemeManager;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class TeacherListHolder extends BaseViewHolder<List<Teacher>> {

    private Context context;
    private RelativeLayout headerLayout;
    private RecyclerView teacherRecycler;
    private View dividerView;
    /**
     * Trimmed list shared with TeacherAdapter. It holds at most six entries, and when it holds six
     * the last is a blank placeholder Teacher.
     */
    private List<Teacher> teachers;

    public TeacherListHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        headerLayout = (RelativeLayout) itemView.findViewById(R.id.tl_teacher_header);
        teacherRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
        dividerView = itemView.findViewById(R.id.line3);
        // Set once when the holder is created, since the event carries no data from any bind.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus2.post("CHANGE_TAB_TO_TEACHER");
            }
        });
    }

    @Override
    public void bindData(List<Teacher> teachers, int position) {
        // Six or fewer teachers keep the caller's list. Longer lists take a subList view of the
        // first six.
        if(teachers.size() <= 6) {
            this.teachers = teachers;
        } else {
            this.teachers  = teachers.subList(0, 6);
        }
        // An empty list hides the strip and divider and returns before any adapter is set.
        if(this.teachers == null || this.teachers.isEmpty()) {
            teacherRecycler.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            return ;
        }
        // 超过 5 位时只显示前 5 位，第 6 位用空 Teacher 占位显示“更多”
        if(this.teachers.size() > 5) {
            // Copying into a new ArrayList stops the add below from writing through the subList
            // view into the caller's list. For example, 9 teachers become the first 5 plus one
            // placeholder, 6 items in all.
            this.teachers = new ArrayList<>(this.teachers.subList(0, 5));
            this.teachers.add(new Teacher());
        }

        // A new horizontal layout manager and a new adapter are set on each bind.
        teacherRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        teacherRecycler.setAdapter(new TeacherAdapter());
        teacherRecycler.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
    }

    class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherAvatarHolder> {

        @Override
        public TeacherAvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAvatarHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TeacherAvatarHolder holder, int position) {
            bindAvatarHolder(holder, position);
        }

        public TeacherAvatarHolder createAvatarHolder(ViewGroup parent, int viewType){
            final View itemView = LayoutInflater.from(context).inflate(
                    R.layout.list_item_teacher_avatar, parent, false);
            return new TeacherAvatarHolder(itemView);
        }

        public void bindAvatarHolder(TeacherAvatarHolder holder, int position){
            // Reads the outer teachers field, so positions match the list trimmed by the last
            // bind.
            holder.bindData(teachers.get(position), position);
        }

        @Override
        public int getItemCount() {
            return teachers == null ? 0 : teachers.size();
        }

        class TeacherAvatarHolder extends BaseViewHolder<Teacher> {

            private ImageView avatarView;
            private TextView nameView;

            public TeacherAvatarHolder(View itemView) {
                super(itemView);
            }

            @Override
            protected void initView(View itemView) {
                avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }

            @Override
            public void bindData(Teacher teacher, int position) {
                // Position 5 exists only after the placeholder is appended, so it always gets the
                // themed more icon instead of a loaded image.
                if(position == 5) {
                    avatarView.setImageResource(ThemeManager.getThemeResourceId(R.attr.ic_teacher_more));
                } else {
                    // Glide crops the logo to a circle, overlays the theme's common_trans_black_40
                    // color filter, shows the themed teacher header placeholder while loading, and
                    // caches on disk with DiskCacheStrategy.ALL.
                    Glide.with(context).load(teacher.getLogo())
                            .bitmapTransform(
                                    new jp.wasabeef.glide.transformations.CropCircleTransformation(context),
                                    new jp.wasabeef.glide.transformations.ColorFilterTransformation(AppContextHolder.getContext(), ThemeManager.getThemeColor(R.attr.common_trans_black_40))
                            )
                            .placeholder(ThemeManager.getThemeResourceId(R.attr.ic_teacher_header))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(avatarView);
                }
                // Also runs for the placeholder, which shows whatever getName returns for an empty
                // Teacher.
                nameView.setText(teacher.getName());
            }
        }
    }


}
