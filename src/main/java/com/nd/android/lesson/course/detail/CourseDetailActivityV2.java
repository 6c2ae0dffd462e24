/*
 * Hosts the course detail screen: the static starters put the course id, title and package id into
 * intent extras, onBaseCreate places one CourseDetailFragment in the layout's container with those
 * extras as its arguments, and the back key is forwarded to that fragment.
 */
package com.nd.android.lesson.course.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.nd.android.lesson.R;
import com.nd.hy.android.hermes.assist.view.base.AssistActivity;

/*
 * 课程详情
 */
public class CourseDetailActivityV2 extends AssistActivity {

    private CourseDetailFragment detailFragment;

    /**
     *
     * @param context   用于启动的上下文
     * @param courseId  课程ID
     * @param title 课程的标题，显示在启动课程详情界面时的标题栏上
     */
    public static void start(final Context context, long courseId, String title) {
        // Package id 0 is what plain callers get, for example when a related course is opened from
        // the overview rows.
        startWithPackage(context, courseId, title, 0);
    }

    /**
     *
     * @param context   用于启动的上下文
     * @param courseId  课程ID
     * @param title 课程的标题，显示在启动课程详情界面时的标题栏上
     * @param packageId 课程包ID
     */
    public static void startWithPackage(final Context context, long courseId, String title, int packageId) {
        Bundle bundle = new Bundle();
        bundle.putLong("COURSE_ID", courseId);
        bundle.putString("course_title", title);
        bundle.putInt("COURSE_PACKAGE_ID", packageId);

        Intent intent = new Intent(context, CourseDetailActivityV2.class);
        // Needed so callers holding only an application or other non-Activity context can start
        // the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail_v2;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        detailFragment = (CourseDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_course_detail);
        // After a configuration change the fragment manager has already restored the fragment in
        // this container, so creating and committing only when the lookup finds nothing keeps a
        // single instance with its original arguments.
        if (detailFragment == null) {
            detailFragment = CourseDetailFragment.newInstance();
            detailFragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fl_course_detail, detailFragment);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Whenever a fragment is held, back handling is left to its goBack; the default behaviour
        // runs only when none is held.
        if (null != detailFragment) {
            detailFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
