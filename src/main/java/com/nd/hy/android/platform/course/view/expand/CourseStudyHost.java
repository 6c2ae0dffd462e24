/*
 * Abstract bridge from the expander to the screen that hosts it. Subclasses supply the fragment
 * manager, context, current study tab, study state and back handling, and the constructor only
 * stores the activity.
 */
package com.nd.hy.android.platform.course.view.expand;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.nd.hy.android.platform.course.view.common.StudyTabItem;

public abstract class CourseStudyHost {
    FragmentActivity activity;

    public CourseStudyHost(FragmentActivity activity){
        this.activity=activity;
    }

    public abstract FragmentManager getFragmentManager();

    public abstract Context getContext();

    public abstract StudyTabItem getStudyTabItem();

    public abstract boolean isStudyState();

    public abstract void handleBackPressed();
}
