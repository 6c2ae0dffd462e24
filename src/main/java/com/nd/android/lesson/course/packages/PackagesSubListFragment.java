/*
 * Lists the recommended courses of one package, identified by COURSE_PACKAGE_ID. requestData
 * fetches them from CourseApi on the IO scheduler and handles the result on the main thread. It
 * fills recommendedCourses, the same list the adapter was built with, so taps index into what is
 * shown. A refresh reloads the whole list, since getNextPage returns a fixed 1 and requestData
 * resets currentPage to 0.
 */
package com.nd.android.lesson.course.packages;

import android.os.Bundle;
import android.view.View;

import com.nd.android.lesson.course.SubFragment;
import com.nd.android.lesson.course.classroom.CourseRecommendAdapter;
import com.nd.android.lesson.course.mine.OnItemClickListener;
import com.nd.android.lesson.model.SimpleCourseRecommended;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.hy.android.commons.data.Restore;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 专辑列表
 *
 */

public class PackagesSubListFragment extends SubFragment{
    public static PackagesSubListFragment newInstance(){
        return new PackagesSubListFragment();
    }

    private CourseRecommendAdapter adapter;
    @Restore("COURSE_PACKAGE_ID")
    private int mCoursePackageId;
    private List<SimpleCourseRecommended> recommendedCourses=new ArrayList<>();

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        super.onBaseCreate(savedInstanceState);
        setupRecyclerView(adapter);
    }

    @Override
    protected void requestData() {
        currentPage=0;
        showLoading();
        CourseApi.getSimpleRecommendedCourses(mCoursePackageId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(returnDatas -> {
                    hideLoading();
                    // An empty response shows the empty state and returns before the list is
                    // cleared, so earlier items stay in the list.
                    if(returnDatas.isEmpty()){
                        showEmptyState();
                        return;
                    }
                    // Old items are cleared before adding, so a refresh replaces the list rather
                    // than appending to it.
                    if(!recommendedCourses.isEmpty()) recommendedCourses.clear();
                    showContent();
                    headerView.setVisibility(View.GONE);
                    recommendedCourses.addAll(returnDatas);
                    adapter.setCourses(recommendedCourses);
                },throwable -> {
                    // On failure the error message is shown as a toast, and the network-error view
                    // appears only when no courses had been loaded before.
                    hideLoading();
                    showToast(throwable.getMessage());
                    if(recommendedCourses.isEmpty())
                        showNetworkError();
                });
    }

    @Override
    protected int getNextPage() {
        return 1;
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    protected void initAdapter() {
        adapter =new CourseRecommendAdapter(getActivity(), recommendedCourses);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes recommendedCourses, the list the adapter shows; the package id
                // is passed along with the course id and title.
                SimpleCourseRecommended simpleCourseRecommended =recommendedCourses.get(position);
                openCourse(simpleCourseRecommended.getId(),simpleCourseRecommended.getTitle(),mCoursePackageId);
            }
        });
    }
}
