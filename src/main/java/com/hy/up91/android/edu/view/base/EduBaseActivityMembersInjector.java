/*
 * Fills the injected field of an EduBaseActivity. create builds the injector from two parts: an
 * injector for the supertype's members and a provider of the API service holder. injectMembers
 * runs the supertype injector first and then sets serviceHolder from the provider.
 */
package com.hy.up91.android.edu.view.base;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects the API service holder into {@link EduBaseActivity} (written in the style of Dagger's generated
 * members injectors, which the hand-kept component calls).
 */
public final class EduBaseActivityMembersInjector implements MembersInjector<EduBaseActivity> {

    /**
     * Handles whatever the superclasses inject. It runs before this class's own field is set.
     */
    private final MembersInjector<? super EduBaseActivity> supertypeInjector;
    private final Provider<ApiServiceHolder> serviceHolderProvider;

    public EduBaseActivityMembersInjector(MembersInjector<? super EduBaseActivity> supertypeInjector,
                                 Provider<ApiServiceHolder> serviceHolderProvider) {
        this.supertypeInjector = supertypeInjector;
        this.serviceHolderProvider = serviceHolderProvider;
    }

    public static MembersInjector<EduBaseActivity> create(MembersInjector<? super EduBaseActivity> supertypeInjector,
                                               Provider<ApiServiceHolder> serviceHolderProvider) {
        return new EduBaseActivityMembersInjector(supertypeInjector, serviceHolderProvider);
    }

    @Override
    public void injectMembers(EduBaseActivity instance) {
        // A null activity fails at once, before either injector step runs.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        supertypeInjector.injectMembers(instance);
        // This direct write works because serviceHolder is package-private and this class is in
        // the same package. The provider is asked for a value once per injection.
        instance.serviceHolder = serviceHolderProvider.get();
    }
}
