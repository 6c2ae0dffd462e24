package com.hy.up91.android.edu.view.main.v2;

import android.os.Bundle;
import android.widget.TextView;

import com.hy.up91.android.edu.select.CourseSelectListener;
import com.hy.up91.android.edu.select.CourseSelector;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.Course;
import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.up591.android.R;

/**
 * The home page under the home header: shows the current course and follows the course
 * selection.
 */
public class MainV2Fragment extends EduBaseFragment implements CourseSelectListener {

    private TextView courseTitleView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_v2;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        courseTitleView = findView(R.id.tv_current_course);
        CourseSelector.INSTANCE.addListener(this);
        showCourse(UserStudyRecord.getCurrentCourse());
    }

    @Override
    public void onCourseSelected(Course course) {
        showCourse(course);
    }

    private void showCourse(Course course) {
        if (courseTitleView != null) {
            courseTitleView.setText(course == null ? "" : course.getTitle());
        }
    }

    @Override
    public void onDestroy() {
        CourseSelector.INSTANCE.removeListener(this);
        super.onDestroy();
    }
}
