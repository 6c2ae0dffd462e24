/*
 * Fills the injected field of an EduBaseFragmentDialog in two steps. First the supertype injector
 * fills any superclass members. Then serviceHolder is set from the provider. create is a static
 * shortcut for the constructor with the same two arguments.
 */
package com.hy.up91.android.edu.view.base;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the API service holder into {@link EduBaseFragmentDialog} (written in the style of Dagger's generated
 * members injectors, which the hand-kept component calls).
 */
public final class EduBaseFragmentDialogMembersInjector implements MembersInjector<EduBaseFragmentDialog> {

    /**
     * Covers the members declared above EduBaseFragmentDialog. It is called before this class's
     * own field is set.
     */
    private final MembersInjector<? super EduBaseFragmentDialog> supertypeInjector;
    private final Provider<ApiServiceHolder> serviceHolderProvider;

    public EduBaseFragmentDialogMembersInjector(MembersInjector<? super EduBaseFragmentDialog> supertypeInjector,
                                 Provider<ApiServiceHolder> serviceHolderProvider) {
        this.supertypeInjector = supertypeInjector;
        this.serviceHolderProvider = serviceHolderProvider;
    }

    public static MembersInjector<EduBaseFragmentDialog> create(MembersInjector<? super EduBaseFragmentDialog> supertypeInjector,
                                               Provider<ApiServiceHolder> serviceHolderProvider) {
        return new EduBaseFragmentDialogMembersInjector(supertypeInjector, serviceHolderProvider);
    }

    @Override
    public void injectMembers(EduBaseFragmentDialog instance) {
        // A null dialog fails at once, so neither step runs.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        // This assignment depends on serviceHolder being package-private and on this class sharing
        // that package. Each injection asks the provider for a value again.
        instance.serviceHolder = serviceHolderProvider.get();
    }
}
