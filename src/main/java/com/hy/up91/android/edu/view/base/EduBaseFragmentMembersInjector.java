/*
 * Fills the injected field of an EduBaseFragment. It first runs the supertype injector for the
 * superclass members, then sets serviceHolder from the provider. The static create just wraps the
 * constructor.
 */
package com.hy.up91.android.edu.view.base;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the API service holder into {@link EduBaseFragment} (written in the style of Dagger's generated
 * members injectors, which the hand-kept component calls).
 */
public final class EduBaseFragmentMembersInjector implements MembersInjector<EduBaseFragment> {

    /**
     * Injects the members declared above EduBaseFragment. It always runs first in injectMembers.
     */
    private final MembersInjector<? super EduBaseFragment> supertypeInjector;
    private final Provider<ApiServiceHolder> serviceHolderProvider;

    public EduBaseFragmentMembersInjector(MembersInjector<? super EduBaseFragment> supertypeInjector,
                                 Provider<ApiServiceHolder> serviceHolderProvider) {
        this.supertypeInjector = supertypeInjector;
        this.serviceHolderProvider = serviceHolderProvider;
    }

    public static MembersInjector<EduBaseFragment> create(MembersInjector<? super EduBaseFragment> supertypeInjector,
                                               Provider<ApiServiceHolder> serviceHolderProvider) {
        return new EduBaseFragmentMembersInjector(supertypeInjector, serviceHolderProvider);
    }

    @Override
    public void injectMembers(EduBaseFragment instance) {
        // A null fragment throws before anything is injected.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        // Allowed only because serviceHolder is package-private and this class is in the same
        // package. The provider is consulted on every call.
        instance.serviceHolder = serviceHolderProvider.get();
    }
}
