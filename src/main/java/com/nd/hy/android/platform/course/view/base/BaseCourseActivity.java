/*
 * Base activity for the course module. The constructor pulls in the shared CourseDataLayer through
 * the globally held ViewInjector. Creation inflates the layout each subclass names, and helpers
 * cast view and fragment lookups to the caller's type.
 */
package com.nd.hy.android.platform.course.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nd.hy.android.hermes.frame.view.AbsRxCompatActivity;
import com.nd.hy.android.platform.course.data.service.CourseDataLayer;
import com.nd.hy.android.platform.course.view.inject.ViewInjector;

import javax.inject.Inject;

/**
 * 课程可复用模块基类Activity
 */
public abstract class BaseCourseActivity extends AbsRxCompatActivity {


    @Inject
    CourseDataLayer mDataLayer;

    public CourseDataLayer getDataLayer() {
        return mDataLayer;
    }

    public BaseCourseActivity() {
        // Injection runs only when an injector has been registered; otherwise mDataLayer stays
        // null and getDataLayer returns null.
        if (ViewInjector.InjectorHolder.getInstance() != null) {
            ViewInjector.InjectorHolder.getInstance().injectActivity(this);
        }
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(getLayoutId());
    }

    protected abstract int getLayoutId();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected Bundle getExData(Bundle savedInstanceState) {

        // On a fresh start there is no saved state, so the launching intent's extras are used;
        // after recreation the saved bundle is returned instead.
        if (savedInstanceState == null) {
            return getIntent().getExtras();
        }

        return savedInstanceState;
    }

    protected <T> T findViewFromId(int resId) {
        return (T) findViewById(resId);
    }

    @Override
    protected <T extends Fragment> T findFragmentById(int id) {
        return (T) getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    protected <T extends Fragment> T findFragmentByTag(String tag) {
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }
}
