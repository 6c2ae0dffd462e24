/*
 * Base dialog fragment for the course module that gets CourseDataLayer injected in its constructor
 * from the injector held by ViewInjector.InjectorHolder.
 */
package com.nd.hy.android.platform.course.view.base;

import com.nd.hy.android.hermes.frame.view.AbsRxHermesDialogFragment;
import com.nd.hy.android.platform.course.data.service.CourseDataLayer;
import com.nd.hy.android.platform.course.view.inject.ViewInjector;

import javax.inject.Inject;

public abstract class BaseCourseDialogFragment extends AbsRxHermesDialogFragment {


    @Inject
    CourseDataLayer dataLayer;

    public CourseDataLayer getDataLayer() {
        return dataLayer;
    }

    public BaseCourseDialogFragment() {
        ViewInjector.InjectorHolder.getInstance().injectDialogFragment(this);
    }

    protected <T> T findChildView(int resId, Class<T> cls) {
        // Before the view exists there is nothing to search, so null is returned; cls only fixes
        // the result type.
        if (getView() == null) {
            return null;
        }
        return (T) this.getView().findViewById(resId);
    }


}
