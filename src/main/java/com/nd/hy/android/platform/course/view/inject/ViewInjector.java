/*
 * Injection contract for the course views: the base activity and fragments call the matching
 * method on the instance stored in InjectorHolder, which setInstance should fill before those
 * views are built.
 */
package com.nd.hy.android.platform.course.view.inject;

import android.support.annotation.NonNull;

import com.nd.hy.android.platform.course.view.base.BaseCourseActivity;
import com.nd.hy.android.platform.course.view.base.BaseCourseDialogFragment;
import com.nd.hy.android.platform.course.view.base.BaseCourseFragment;
import com.nd.hy.android.platform.course.view.download.DocumentHandler;
import com.nd.hy.android.platform.course.view.download.VideoHandler;

public interface ViewInjector {

    /******************** 这里写要inject的实例类型 ***************************/

    void injectActivity(BaseCourseActivity baseCourseActivity);

    void injectFragment(BaseCourseFragment baseCourseFragment);

    void injectDialogFragment(BaseCourseDialogFragment baseCourseDialogFragment);

    void injectVideoFragment (VideoHandler videoHandler);

    void injectVideoActivity (DocumentHandler documentHandler);




    /**
     * Static, process-wide slot for the injector; setInstance replaces any earlier value, and
     * getInstance returns null until setInstance is called.
     */
    class InjectorHolder {
        private static ViewInjector viewInjector;

        public static void setInstance(@NonNull ViewInjector viewInjector) {
            InjectorHolder.viewInjector = viewInjector;
        }

        public static ViewInjector getInstance() {
            return viewInjector;
        }
    }



}
