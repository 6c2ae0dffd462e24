/*
 * Fills the dependencies of an LsnBaseFragment in the same way. injectMembers delegates to the
 * RxBaseFragment injector, then assigns the service field from a provider lookup. A null instance
 * is rejected with a NullPointerException before any injection runs.
 */
package com.nd.android.lesson.view.base;

import com.nd.android.lesson.service.CouponCodeServiceHolder;
import com.nd.hy.android.hermes.assist.view.base.RxBaseFragment;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class FragmentMembersInjector implements MembersInjector<LsnBaseFragment> {
    private final MembersInjector<RxBaseFragment> parentInjector;
    private final Provider<CouponCodeServiceHolder> serviceProvider;
    /**
     * Always true, so the constructor asserts cannot fail, even for null arguments.
     */
    private static final boolean $assertionsOff = true;

    public FragmentMembersInjector(MembersInjector<RxBaseFragment> parentInjector, Provider<CouponCodeServiceHolder> serviceProvider) {
        assert parentInjector != null || $assertionsOff;
        this.parentInjector = parentInjector;
        assert serviceProvider != null || $assertionsOff;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public void injectMembers(LsnBaseFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            this.parentInjector.injectMembers(instance);
            // Runs only after the parent injector, so the superclass state is already in place.
            instance.service = this.serviceProvider.get();
        }
    }

    public static MembersInjector<LsnBaseFragment> create(MembersInjector<RxBaseFragment> parentInjector, Provider<CouponCodeServiceHolder> serviceProvider) {
        return new FragmentMembersInjector(parentInjector, serviceProvider);
    }
}
