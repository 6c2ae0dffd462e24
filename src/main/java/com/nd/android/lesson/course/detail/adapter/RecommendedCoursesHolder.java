/*
 * Each bind builds a new CourseRecommendAdapter over the given list with a vertical linear layout
 * manager, and sets the click listener after the adapter is attached. The position passed back
 * through OnItemClickListener is used as an index into that same list. The JUMP_COURSE_DETAIL
 * payload is therefore the SimpleCourseRecommended at that index.
 */
package com.nd.android.lesson.course.detail.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nd.android.lesson.R;
import com.nd.android.lesson.course.book.all.BookDividerDecoration;
import com.nd.android.lesson.course.classroom.CourseRecommendAdapter;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.model.SimpleCourseRecommended;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.hermes.assist.view.holder.BaseViewHolder;

import java.util.List;

/**
 * Shows recommended courses as a vertical list. Tapping an item posts that course to open its
 * detail page.
 */
public class RecommendedCoursesHolder extends BaseViewHolder<List<SimpleCourseRecommended>> {

    private Context context;
    private RecyclerView coursesRecycler;
    /**
     * Replaced on every bind; only the latest instance is attached to the RecyclerView.
     */
    private CourseRecommendAdapter adapter;

    public RecommendedCoursesHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    protected void initView(View itemView) {
        coursesRecycler = (RecyclerView) itemView.findViewById(R.id.recyclerView);
    }

    @Override
    public void bindData(final List<SimpleCourseRecommended> courses, int position) {
        adapter = new CourseRecommendAdapter(context, courses);
        coursesRecycler.setLayoutManager(new LinearLayoutManager(context));
        // The divider decoration is added on the first bind only, so a rebound holder keeps one.
        if (coursesRecycler.getItemDecorationCount() == 0) {
            coursesRecycler.addItemDecoration(new BookDividerDecoration());
        }
        coursesRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int id) {
                // The id is treated as a list index, so a tap on the third row posts
                // courses.get(2).
                EventBus2.post("JUMP_COURSE_DETAIL", courses.get(id));
            }
        });
    }
}
