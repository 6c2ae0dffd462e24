/*
 * Opens the book detail screen: start packs a course id and title into extras, and the
 * single-fragment base activity hosts the CourseDetailFragment that createFragment hands those
 * same extras to. The sub-fragments in this package check for this activity type to switch to book
 * rows and wording.
 */
package com.nd.android.lesson.course.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

/**
 * ClassName: BookDetailActivity
 * Description: 书籍详情页
 */
public class BookDetailActivity extends AssistSingleFragmentActivity{

    private CourseDetailFragment detailFragment;

    /**
     * 启动这个类
     */
    public static void start(Context context, long courseId, String title){
        Bundle bundle = new Bundle();
        bundle.putLong("COURSE_ID", courseId);
        bundle.putString("course_title", title);

        Intent intent = new Intent(context, BookDetailActivity.class);
        // NEW_TASK lets callers start the screen from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment(){

        // Reuses a fragment already registered under the base activity's tag, so the extras go to
        // that one and no second copy is made.
        detailFragment = (CourseDetailFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if (detailFragment == null){
            detailFragment = CourseDetailFragment.newInstance();
        }
        detailFragment.setArguments(getIntent().getExtras());
        return detailFragment;
    }

}
