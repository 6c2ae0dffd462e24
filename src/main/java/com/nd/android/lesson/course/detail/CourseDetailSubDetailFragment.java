/*
 * Builds the overview tab of a course or book detail as a typed row list for DetailAdapter, from
 * the CourseDetail in the arguments. onBaseCreate first decides whether the host is
 * BookDetailActivity, because that choice changes which rows buildItems adds, then builds the rows
 * and the adapter. Related-course taps arrive as JUMP_COURSE_DETAIL events and go through an
 * enrollment request that opens either the study screen or another course detail; updateCourseInfo
 * swaps new course info into the overview row.
 */
package com.nd.android.lesson.course.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.nd.android.lesson.R;
import com.nd.android.lesson.action.CourseEnrollmentCheck;
import com.nd.android.lesson.course.detail.adapter.DetailAdapter;
import com.nd.android.lesson.model.CourseDetail;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.SimpleCourseRecommended;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.commons.bus.ann.ReceiveEvents;
import com.nd.hy.android.hermes.assist.callback.OnCompleteListener;
import com.nd.hy.android.hermes.assist.view.base.TrackAssistFragment;
import com.nd.hy.android.hermes.assist.view.widget.ProgressBarCircularIndeterminate;
import com.nd.hy.android.hermes.frame.action.RequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: CourseDetailSubDetailFragment
 * Description: 课程详情页面的课程概述
 */
public class CourseDetailSubDetailFragment extends TrackAssistFragment {

    private RecyclerView recyclerView;
    private DetailAdapter adapter;
    private List<EvaluationItem> items = new ArrayList<>();

    private CourseDetail detail;

    // 是否属于书籍详情
    private boolean fromBookDetail = false;

    // 正在转到课程情况展示进度
    private ProgressBarCircularIndeterminate progressBar;


    public static CourseDetailSubDetailFragment newInstance(CourseDetail detail) {

        CourseDetailSubDetailFragment fragment = new CourseDetailSubDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("course_detail", detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_course_detail_sub_detail;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Must run before buildItems, which reads this flag to pick the row types.
        this.fromBookDetail = getActivity() instanceof BookDetailActivity;

        loadArguments();
        bindViews();
        buildItems();
        setupRecyclerView();
    }

    private void loadArguments() {
        detail = (CourseDetail) getArguments().getSerializable("course_detail");
    }

    private void bindViews(){
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        progressBar = (ProgressBarCircularIndeterminate) findView(R.id.pb_loading);
    }

    private void buildItems() {
        items.clear();

        // The order of the adds below is the row order on screen. Type 6 marks the book overview
        // and 5 the course overview; exactly one of them is added, which updateCourseInfo relies
        // on.
        int overviewType = fromBookDetail ? 6 : 5;
        CourseInfo courseInfo = detail.getLessonseInfo();
        items.add(new EvaluationItem(overviewType, courseInfo));

        if (!TextUtils.isEmpty(courseInfo.getDetails())) {
            items.add(new EvaluationItem(10, courseInfo.getDetails()));
        }

        // 书籍详情中不需要学习进度
        if (!fromBookDetail) {
            items.add(new EvaluationItem(11, 0));
        }

        if (!TextUtils.isEmpty(courseInfo.getInfo())) {
            items.add(new EvaluationItem(12, courseInfo.getInfo()));
        }

        items.add(new EvaluationItem(7, courseInfo.getTeachers()));

        // A count of zero or below shows the empty-evaluation row 9 instead of the summary row 8.
        if (detail.getCourseTotalEvaluate().getEvaluateCount() <= 0) {
            items.add(new EvaluationItem(9, 0));
        } else {
            items.add(new EvaluationItem(8, detail));
        }

        // Question rows appear only when enabled: 21 carries the paper evaluation, or placeholder
        // 22 when there is none. For example a book with empty details and info, no evaluations
        // and no paper evaluation gets rows 6, 7, 9, 22, then any related-course rows.
        if (courseInfo.isQuesiotnEnable()) {
            if (detail.getPagerEvaluate() != null) {
                items.add(new EvaluationItem(21, detail.getPagerEvaluate()));
            } else {
                items.add(new EvaluationItem(22, 0));
            }
        }

        if (detail.getLessonseInfo().getRelateCourses() != null
                && !detail.getLessonseInfo().getRelateCourses().isEmpty()) {
            items.add(new EvaluationItem(13, detail.getLessonseInfo().getRelateCourses()));
        }


        /* 书籍详情额外展示关联的课程 */
        if (fromBookDetail && detail.getLessonseInfo().getRelateKTCourses() != null && !detail.getLessonseInfo().getRelateKTCourses().isEmpty()) {
            // In a book detail, a second type-13 row can follow the first. JUMP_COURSE_DETAIL
            // carries the tapped course itself, so either row opens its own course.
            items.add(new EvaluationItem(13, detail.getLessonseInfo().getRelateKTCourses()));
        }

    }

    private void setupRecyclerView(){
        adapter = new DetailAdapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * course is the related course tapped, from whichever related-course row shows it.
     */
    @ReceiveEvents(name = "JUMP_COURSE_DETAIL")
    private void jumpCourseDetail(SimpleCourseRecommended course) {
        // Any NullPointerException raised here, such as from a null course, is printed and
        // swallowed, so the tap just does nothing.
        try {
            checkAndOpenCourse(course.getId(), course.getTitle(), null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }


    private void checkAndOpenCourse(final long courseId, final String title, final OnCompleteListener listener) {
        // The bar stays visible until the request reports back; each callback hides it before
        // doing anything else.
        progressBar.show();
        executeRequest(new CourseEnrollmentCheck(courseId), new RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                progressBar.hide();
                // A null result is treated as no answer: the bar is hidden and nothing opens.
                if (result == null) {
                    return;
                }

                // A true result opens the study screen with the id narrowed to int; false opens
                // the course detail page for that id and title.
                if (result) {
                    CourseStudyActivity.launch(getContext(), (int) courseId, false);
                } else {
                    CourseDetailActivityV2.start(getActivity(), courseId, title);
                }
            }

            @Override
            public void onFail(RequestCallback.MessageProvider mp) {
                progressBar.hide();
                showToast(mp.getMessage());
            }
        });
    }

    public void updateCourseInfo(CourseInfo courseInfo) {
        for (EvaluationItem item : items) {
            // Only the first overview row is updated, then the whole list redraws; this needs
            // setupRecyclerView to have run, since adapter is used directly.
            if (item.getType() == 6
                    || item.getType() == 5) {
                item.setData(courseInfo);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

}
