/*
 * Fills the injected field of a TrackEduBaseFragment. The supertype injector runs first for any
 * superclass members, and then serviceHolder is taken from the provider. create returns a new
 * injector built from the same two arguments as the constructor.
 */
package com.hy.up91.android.edu.view.base;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the API service holder into {@link TrackEduBaseFragment} (written in the style of Dagger's generated
 * members injectors, which the hand-kept component calls).
 */
public final class TrackEduBaseFragmentMembersInjector implements MembersInjector<TrackEduBaseFragment> {

    /**
     * Injects the members declared above TrackEduBaseFragment. It is called before this class's
     * own field is set.
     */
    private final MembersInjector<? super TrackEduBaseFragment> supertypeInjector;
    private final Provider<ApiServiceHolder> serviceHolderProvider;

    public TrackEduBaseFragmentMembersInjector(MembersInjector<? super TrackEduBaseFragment> supertypeInjector,
                                 Provider<ApiServiceHolder> serviceHolderProvider) {
        this.supertypeInjector = supertypeInjector;
        this.serviceHolderProvider = serviceHolderProvider;
    }

    public static MembersInjector<TrackEduBaseFragment> create(MembersInjector<? super TrackEduBaseFragment> supertypeInjector,
                                               Provider<ApiServiceHolder> serviceHolderProvider) {
        return new TrackEduBaseFragmentMembersInjector(supertypeInjector, serviceHolderProvider);
    }

    @Override
    public void injectMembers(TrackEduBaseFragment instance) {
        // A null fragment throws at once, so no member is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        // The write reaches serviceHolder because that field is package-private and this class
        // shares its package. The provider gives a value on each injection.
        instance.serviceHolder = serviceHolderProvider.get();
    }
}
