/*
 * Hosts one LessonListFragment. start() puts the entry type into the intent extras, and
 * obtainFragment() either reuses the fragment already registered under getFragmentTag() or builds
 * a new one whose arguments are those same extras.
 */
package com.nd.android.lesson.course.classroom;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.assist.view.base.AssistSingleFragmentActivity;

public class LessonListActivity extends AssistSingleFragmentActivity {

    private int entryType = 0;

    @Override
    protected Fragment createFragment() {
        return obtainFragment();
    }

    public static void start(Context context, int entryType) {
        Intent intent = new Intent(context, LessonListActivity.class);
        intent.putExtra("entry_type", entryType);
        context.startActivity(intent);
    }

    public static void start(Context context) {
        // Opens the screen with entry type 0, the value the fragment treats as the classroom list.
        LessonListActivity.start(context, 0);
    }

    protected LessonListFragment obtainFragment() {
        // Looking the fragment up by tag first lets a fragment that survived recreation be reused
        // rather than stacked with a second copy.
        LessonListFragment fragment = (LessonListFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if (fragment == null) {
            fragment = LessonListFragment.newInstance();
            // The extras carry "entry_type", the same key the fragment's @Restore field and its
            // newInstance overload use.
            fragment.setArguments(getIntent().getExtras());
        }
        return fragment;
    }

    @Override
    protected String getFragmentTag() {
        return "entry_type_" + entryType;
    }
}
