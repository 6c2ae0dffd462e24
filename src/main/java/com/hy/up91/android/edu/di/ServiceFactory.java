/*
 * Builds the ApiServiceHolder for dependency injection by taking one instance from each of nine
 * API providers and passing them to ServiceModule.provideService. The constructor only stores the
 * module and the providers and calls none of them, so building the factory is cheap. Each get call
 * asks every provider again and then asks the module for a holder. Whether instances are reused
 * depends on the providers passed in and on how the caller scopes this factory.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceFactory implements Factory<ApiServiceHolder> {


    /**
     * Module whose provideService assembles the holder from the nine APIs.
     */
    private final ServiceModule module;
    /**
     * One provider per API the holder needs, in the same order provideService takes its arguments.
     */
    private final Provider<ApiServiceHolder.CourseQuestionApi> courseQuestionApiProvider;
    private final Provider<ApiServiceHolder.BaseApi> baseApiProvider;
    private final Provider<ApiServiceHolder.LoginApi> loginApiProvider;
    private final Provider<ApiServiceHolder.RegisterApi> registerApiProvider;
    private final Provider<ApiServiceHolder.LoginStatusApi> loginStatusApiProvider;
    private final Provider<ApiServiceHolder.ThirdLoginApi> thirdLoginApiProvider;
    private final Provider<ApiServiceHolder.SpecialListApi> specialListApiProvider;
    private final Provider<ApiServiceHolder.CourseListApi> courseListApiProvider;
    private final Provider<ApiServiceHolder.AccountCheckApi> accountCheckApiProvider;

    public ServiceFactory(ServiceModule module, Provider<ApiServiceHolder.CourseQuestionApi> courseQuestionApiProvider, Provider<ApiServiceHolder.BaseApi> baseApiProvider, Provider<ApiServiceHolder.LoginApi> loginApiProvider, Provider<ApiServiceHolder.RegisterApi> registerApiProvider, Provider<ApiServiceHolder.LoginStatusApi> loginStatusApiProvider, Provider<ApiServiceHolder.ThirdLoginApi> thirdLoginApiProvider, Provider<ApiServiceHolder.SpecialListApi> specialListApiProvider, Provider<ApiServiceHolder.CourseListApi> courseListApiProvider, Provider<ApiServiceHolder.AccountCheckApi> accountCheckApiProvider) {
        // These asserts run only with Java assertions enabled. With them off, a null argument is
        // stored and fails as a NullPointerException at the first get.
        assert module != null;
        this.module = module;
        assert courseQuestionApiProvider != null;
        this.courseQuestionApiProvider = courseQuestionApiProvider;
        assert baseApiProvider != null;
        this.baseApiProvider = baseApiProvider;
        assert loginApiProvider != null;
        this.loginApiProvider = loginApiProvider;
        assert registerApiProvider != null;
        this.registerApiProvider = registerApiProvider;
        assert loginStatusApiProvider != null;
        this.loginStatusApiProvider = loginStatusApiProvider;
        assert thirdLoginApiProvider != null;
        this.thirdLoginApiProvider = thirdLoginApiProvider;
        assert specialListApiProvider != null;
        this.specialListApiProvider = specialListApiProvider;
        assert courseListApiProvider != null;
        this.courseListApiProvider = courseListApiProvider;
        assert accountCheckApiProvider != null;
        this.accountCheckApiProvider = accountCheckApiProvider;
    }

    @Override
    public ApiServiceHolder get() {
        // Java evaluates arguments left to right, so the providers are called in parameter order,
        // from courseQuestionApiProvider through accountCheckApiProvider. An exception from one
        // provider stops the later ones from being called, and no holder is built.
        ApiServiceHolder provided = module.provideService(courseQuestionApiProvider.get(), baseApiProvider.get(), loginApiProvider.get(), registerApiProvider.get(), loginStatusApiProvider.get(), thirdLoginApiProvider.get(), specialListApiProvider.get(), courseListApiProvider.get(), accountCheckApiProvider.get());
        // Keeps the non-null contract of provideService, so code that receives the holder need not
        // check for null.
        if (provided == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return provided;
    }

    /**
     * Static entry point that takes the same parameters as the constructor, in the same order, and
     * forwards them unchanged.
     */
    public static Factory<ApiServiceHolder> create(ServiceModule module, Provider<ApiServiceHolder.CourseQuestionApi> courseQuestionApiProvider, Provider<ApiServiceHolder.BaseApi> baseApiProvider, Provider<ApiServiceHolder.LoginApi> loginApiProvider, Provider<ApiServiceHolder.RegisterApi> registerApiProvider, Provider<ApiServiceHolder.LoginStatusApi> loginStatusApiProvider, Provider<ApiServiceHolder.ThirdLoginApi> thirdLoginApiProvider, Provider<ApiServiceHolder.SpecialListApi> specialListApiProvider, Provider<ApiServiceHolder.CourseListApi> courseListApiProvider, Provider<ApiServiceHolder.AccountCheckApi> accountCheckApiProvider) {
        return new ServiceFactory(module, courseQuestionApiProvider, baseApiProvider, loginApiProvider, registerApiProvider, loginStatusApiProvider, thirdLoginApiProvider, specialListApiProvider, courseListApiProvider, accountCheckApiProvider);
    }
}
