/*
 * Opens a screen whose only fragment is MyCoursesFragment. start puts the entry type into the
 * intent extras, and createFragment hands those extras to the fragment as its arguments, where the
 * fragment reads the type back.
 */
package com.nd.android.lesson.course.mine;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

public class MyCourseActivity extends AssistSingleFragmentActivity {
    private int entryType = MyCoursesFragment.COURSE;

    /**
     * Opens the course list, the default entry type.
     */
    public static void start(Context context) {
        start(context, MyCoursesFragment.COURSE);
    }

    public static void start(Context context, int entryType) {
        Intent intent = new Intent(context, MyCourseActivity.class);
        intent.putExtra(MyCoursesFragment.ENTRY_TYPE, entryType);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        // A fragment already registered under the tag is reused, so a recreated activity does not
        // stack a second copy.
        MyCoursesFragment fragment = (MyCoursesFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if (fragment == null) {
            fragment = MyCoursesFragment.newInstance();
            // The fragment reads ENTRY_TYPE from these arguments in onBaseCreate.
            fragment.setArguments(getIntent().getExtras());
        }
        return fragment;
    }

    @Override
    protected String getFragmentTag() {
        // With entryType at its initial value COURSE (0), this yields "entry_type_0".
        return MyCoursesFragment.ENTRY_TYPE + "_" + entryType;
    }
}
