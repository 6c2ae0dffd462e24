/*
 * Base fragment for lesson screens whose constructor injects the service field through the lesson
 * component, so the field is set from construction on.
 */
package com.nd.android.lesson.view.base;

import com.nd.android.lesson.di.component.LessonComponent;
import com.nd.android.lesson.service.CouponCodeServiceHolder;
import com.nd.hy.android.hermes.assist.view.base.RxBaseFragment;

import javax.inject.Inject;

public abstract class LsnBaseFragment extends RxBaseFragment {

    @Inject
    CouponCodeServiceHolder service;

    public LsnBaseFragment() {
        LessonComponent.ComponentHolder.get().injectFragment(this);
    }
}
