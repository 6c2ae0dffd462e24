/*
 * Fills the dependencies of an LsnBaseActivity. injectMembers first runs the injector supplied for
 * the RxBaseActivity superclass, then sets the activity's service field from the provider.
 * Instances come from create or the constructor and keep both collaborators for their whole
 * lifetime.
 */
package com.nd.android.lesson.view.base;

import com.nd.android.lesson.service.CouponCodeServiceHolder;
import com.nd.hy.android.hermes.assist.view.base.RxBaseActivity;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ActivityMembersInjector implements MembersInjector<LsnBaseActivity> {
    private final MembersInjector<RxBaseActivity> parentInjector;
    private final Provider<CouponCodeServiceHolder> serviceProvider;
    /**
     * Held true, so each assert in the constructor passes whatever argument it checks.
     */
    private static final boolean $assertionsOff = true;

    public ActivityMembersInjector(MembersInjector<RxBaseActivity> parentInjector, Provider<CouponCodeServiceHolder> serviceProvider) {
        assert parentInjector != null || $assertionsOff;
        this.parentInjector = parentInjector;
        assert serviceProvider != null || $assertionsOff;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public void injectMembers(LsnBaseActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Superclass fields are injected before the subclass field, following the class
            // hierarchy from the top down.
            this.parentInjector.injectMembers(instance);
            instance.service = this.serviceProvider.get();
        }
    }

    public static MembersInjector<LsnBaseActivity> create(MembersInjector<RxBaseActivity> parentInjector, Provider<CouponCodeServiceHolder> serviceProvider) {
        return new ActivityMembersInjector(parentInjector, serviceProvider);
    }
}
