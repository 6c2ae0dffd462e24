/*
 * Shows a course package's title in the header and embeds a PackagesSubListFragment in the
 * fl_contain container to list its courses. The same arguments bundle is passed on, so the child
 * gets COURSE_PACKAGE_ID while this fragment reads COURSE_PACKAGE_TITLE.
 */
package com.nd.android.lesson.course.packages;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.SimpleCourseRecommended;
import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.view.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑列表
 */

public class PackagesListFragment extends BaseFragment {
    public static PackagesListFragment newInstance(){
        return new PackagesListFragment();
    }

    @Restore("COURSE_PACKAGE_TITLE")
    private String mTitle;

    private List<SimpleCourseRecommended> recommendedCourses =new ArrayList<>();

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        setHeaderTitle(mTitle);
        FragmentTransaction transaction=getChildFragmentManager().beginTransaction();
        PackagesSubListFragment fragment=PackagesSubListFragment.newInstance();
        fragment.setArguments(getArguments());
        transaction.add(R.id.fl_contain,fragment);
        // commitAllowingStateLoss lets the child be added even after the activity state has been
        // saved, at the cost of losing this transaction if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_packages_list;
    }
}
