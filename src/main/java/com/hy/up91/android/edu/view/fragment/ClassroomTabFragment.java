/*
 * Hosts one child lesson-list fragment in its container and adds it only when the fragment is
 * first created.
 */
package com.hy.up91.android.edu.view.fragment;

import android.os.Bundle;

import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.nd.android.lesson.course.classroom.LessonListFragment;
import com.up591.android.R;

/**
 * The classroom tab: hosts the lesson module's classroom screen.
 */
public class ClassroomTabFragment extends EduBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classroom_tab;
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        // On recreation the child fragment manager restores the earlier child, so replacing it
        // again would throw that child away. commitAllowingStateLoss lets the commit go through
        // even after the state was saved.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_classroom_container, LessonListFragment.newInstance(0, false, true))
                    .commitAllowingStateLoss();
        }
    }
}
