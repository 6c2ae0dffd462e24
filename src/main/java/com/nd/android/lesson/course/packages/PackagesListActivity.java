/*
 * Opens a screen for one course package. start packs the package id and title into the Intent, and
 * createFragment hands all the Intent extras to PackagesListFragment as its arguments, where
 * @Restore fields read the same key names.
 */
package com.nd.android.lesson.course.packages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

/**
 * 专辑列表
 *
 */

public class PackagesListActivity extends AssistSingleFragmentActivity{

    public static void start(Context context,int coursePackageId,String coursePackageTitle){
        Intent it =new Intent(context,PackagesListActivity.class);
        it.putExtra("COURSE_PACKAGE_ID",coursePackageId);
        it.putExtra("COURSE_PACKAGE_TITLE",coursePackageTitle);
        context.startActivity(it);
    }

    @Override
    protected Fragment createFragment() {
        PackagesListFragment fragment=PackagesListFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
