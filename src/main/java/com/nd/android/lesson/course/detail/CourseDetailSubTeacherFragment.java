/*
 * Lists a course's teachers, or a book's authors, in a RecyclerView over a TeacherAdapter, with a
 * placeholder shown when the list is null or empty. The list comes from the arguments and can
 * later be refilled in place by updateTeachers, which reruns the same adapter setup.
 */
package com.nd.android.lesson.course.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.Teacher;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;

import java.io.Serializable;
import java.util.List;

/**
 * ClassName: CourseDetailSubTeacherFragment
 * Description: 课程详情页面的教师列表，支持多个老师展示
 */
public class CourseDetailSubTeacherFragment extends TrackAssistFragment {

    private RecyclerView recyclerView;

    private List<Teacher> teachers;
    private TeacherAdapter adapter;

    //用于显示没有教师传入的填充内容
    private RelativeLayout emptyView;
    //用于改变'空'信息的提示文字
    private TextView emptyText;

    public static CourseDetailSubTeacherFragment newInstance(List<Teacher> teachers) {

        CourseDetailSubTeacherFragment fragment = new CourseDetailSubTeacherFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("teachers", (Serializable) teachers);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_detail_sub_teacher;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        loadArguments();
        bindViews();
        setupLayoutManager();
        setupAdapter();
    }

    private void loadArguments() {
        // Unchecked cast back from the Serializable that newInstance stored.
        teachers = (List<Teacher>) getArguments().getSerializable("teachers");
    }

    private void bindViews() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);

        //用于显示没有教师传入的填充内容
        emptyView = (RelativeLayout) findView(R.id.rl_empty);

        /* 书籍详情下使用作者为空的文案 */
        if (getActivity() instanceof BookDetailActivity) {
            emptyText = (TextView) findView(R.id.tv_paper_select_no_result);
            // Other hosts never look up this view, so they keep the layout's own text.
            emptyText.setText("\u6682\u65e0\u4f5c\u8005\u4fe1\u606f");
        }
    }

    private void setupLayoutManager() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void setupAdapter() {
        // Only the placeholder toggles; the list view stays visible behind it and the adapter is
        // still built, even for a null list.
        if (teachers== null || teachers.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // The first call creates the adapter; later calls from updateTeachers hand the list to the
        // existing one and redraw it.
        if (adapter == null) {
            adapter = new TeacherAdapter(getActivity(), teachers);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setTeachers(teachers);
            adapter.notifyDataSetChanged();
        }
    }

    public void updateTeachers(List<Teacher> teachers) {
        // Clears this list before copying in the new one, unless the caller passes this same list.
        // A null argument throws.
        if (this.teachers != teachers) {
            this.teachers.clear();
            this.teachers.addAll(teachers);
        }
        // Goes through the same path as the first setup, so the placeholder is re-evaluated for
        // the new contents.
        setupAdapter();
    }

}
