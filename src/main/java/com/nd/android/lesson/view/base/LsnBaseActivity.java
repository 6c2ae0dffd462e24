/*
 * Base activity for lesson screens. The constructor injects the service field through the lesson
 * component, so the field is set before any lifecycle callback runs. Resume and pause report page
 * start and end to the analytics agent.
 */
package com.nd.android.lesson.view.base;

import com.nd.android.lesson.di.component.LessonComponent;
import com.nd.android.lesson.service.CouponCodeServiceHolder;
import com.nd.hy.android.hermes.assist.view.base.RxBaseActivity;
import com.umeng.analytics.MobclickAgent;

import javax.inject.Inject;

public abstract class LsnBaseActivity extends RxBaseActivity {

    @Inject
    CouponCodeServiceHolder service;

    public LsnBaseActivity() {
        LessonComponent.ComponentHolder.get().injectActivity(this);
    }

    public CouponCodeServiceHolder isAppInForeground() {
        return service;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyed by the concrete subclass name, so each screen is counted separately.
        MobclickAgent.onPageStart(getClass().getCanonicalName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getCanonicalName());
    }
}
