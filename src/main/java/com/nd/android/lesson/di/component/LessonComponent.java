/*
 * Declares the injection entry points for lesson base activities and fragments. ComponentHolder
 * lazily builds one DaggerLessonComponent on the first get() and returns that same instance on
 * every later call.
 */
package com.nd.android.lesson.di.component;

import com.nd.android.lesson.view.base.LsnBaseActivity;
import com.nd.android.lesson.view.base.LsnBaseFragment;

public interface LessonComponent {
    void injectActivity(LsnBaseActivity activity);

    void injectFragment(LsnBaseFragment fragment);


    class ComponentHolder {
        private static LessonComponent instance;

        public static LessonComponent get() {
            if (instance == null) {
                instance = DaggerLessonComponent.builder().build();
            }
            return instance;
        }
    }
}
