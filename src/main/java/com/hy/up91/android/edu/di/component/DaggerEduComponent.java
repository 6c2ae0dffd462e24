/*
 * Builds the dependency graph for EduComponent by hand. Each of the nine API providers is created
 * from a ServiceModule factory and wrapped by DoubleCheck, so each API is created at most once per
 * component. All nine then feed ServiceFactory to build one ApiServiceHolder. That holder is also
 * wrapped and is the only dependency handed to the four members injectors. Each inject method
 * forwards its target to the matching injector. Construction goes through Builder.build, which
 * supplies a default ServiceModule, and _initialize completes inside the constructor before any
 * inject call can happen.
 */
package com.hy.up91.android.edu.di.component;

import com.hy.up91.android.edu.di.ProvideAccountCheckApiFactory;
import com.hy.up91.android.edu.di.ProvideBaseApiFactory;
import com.hy.up91.android.edu.di.ProvideCourseListApiFactory;
import com.hy.up91.android.edu.di.ProvideCourseQuestionApiFactory;
import com.hy.up91.android.edu.di.ProvideLoginApiFactory;
import com.hy.up91.android.edu.di.ProvideLoginStatusApiFactory;
import com.hy.up91.android.edu.di.ProvideRegisterApiFactory;
import com.hy.up91.android.edu.di.ProvideSpecialListApiFactory;
import com.hy.up91.android.edu.di.ProvideThirdLoginApiFactory;
import com.hy.up91.android.edu.di.ServiceFactory;
import com.hy.up91.android.edu.di.ServiceModule;
import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.hy.up91.android.edu.service.ApiServiceHolder.AccountCheckApi;
import com.hy.up91.android.edu.service.ApiServiceHolder.BaseApi;
import com.hy.up91.android.edu.service.ApiServiceHolder.CourseListApi;
import com.hy.up91.android.edu.service.ApiServiceHolder.CourseQuestionApi;
import com.hy.up91.android.edu.service.ApiServiceHolder.LoginApi;
import com.hy.up91.android.edu.service.ApiServiceHolder.LoginStatusApi;
import com.hy.up91.android.edu.service.ApiServiceHolder.RegisterApi;
import com.hy.up91.android.edu.service.ApiServiceHolder.SpecialListApi;
import com.hy.up91.android.edu.service.ApiServiceHolder.ThirdLoginApi;
import com.hy.up91.android.edu.view.base.EduBaseActivity;
import com.hy.up91.android.edu.view.base.EduBaseActivityMembersInjector;
import com.hy.up91.android.edu.view.base.EduBaseFragment;
import com.hy.up91.android.edu.view.base.EduBaseFragmentDialog;
import com.hy.up91.android.edu.view.base.EduBaseFragmentDialogMembersInjector;
import com.hy.up91.android.edu.view.base.EduBaseFragmentMembersInjector;
import com.hy.up91.android.edu.view.base.TrackEduBaseFragment;
import com.hy.up91.android.edu.view.base.TrackEduBaseFragmentMembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class DaggerEduComponent implements EduComponent {
    /**
     * Set to true in the static block, so the builder null check in the constructor never throws.
     */
    private static final boolean assertionsDisabled;

    static {
        assertionsDisabled = true;
    }

    /**
     * One injector for each supported base type. _initialize fills them in and they are never
     * reassigned afterwards.
     */
    private MembersInjector<EduBaseActivity> eduBaseActivityInjector;
    private MembersInjector<EduBaseFragment> eduBaseFragmentInjector;
    private MembersInjector<TrackEduBaseFragment> trackEduBaseFragmentInjector;
    private MembersInjector<EduBaseFragmentDialog> eduBaseFragmentDialogInjector;

    /**
     * Each holds a DoubleCheck-wrapped provider. The first get creates the API, and later gets
     * return that same instance for this component.
     */
    private Provider<CourseQuestionApi> courseQuestionApi;
    private Provider<BaseApi> baseApi;
    private Provider<LoginApi> loginApi;
    private Provider<RegisterApi> registerApi;
    private Provider<LoginStatusApi> loginStatusApi;
    private Provider<ThirdLoginApi> thirdLoginApi;
    private Provider<SpecialListApi> specialListApi;
    private Provider<CourseListApi> courseListApi;
    private Provider<AccountCheckApi> accountCheckApi;
    /**
     * Depends on all nine API providers above, so it has to be assigned after them in _initialize.
     */
    private Provider<ApiServiceHolder> apiServiceHolder;

    /**
     * Private so that instances come only from Builder.build, which guarantees serviceModule is
     * non-null before _initialize reads it.
     */
    private DaggerEduComponent(Builder builder) {
        if (!assertionsDisabled && builder == null) {
            throw new AssertionError();
        } else {
            _initialize(builder);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters here. The nine API providers are created first because ServiceFactory.create
     * reads those fields, and creating the holder earlier would capture null providers. The
     * injectors come last for the same reason, since they read apiServiceHolder.
     */
    private void _initialize(final Builder builder) {
        this.courseQuestionApi = dagger.internal.DoubleCheck.provider(ProvideCourseQuestionApiFactory.create(builder.serviceModule));
        this.baseApi = dagger.internal.DoubleCheck.provider(ProvideBaseApiFactory.create(builder.serviceModule));
        this.loginApi = dagger.internal.DoubleCheck.provider(ProvideLoginApiFactory.create(builder.serviceModule));
        this.registerApi = dagger.internal.DoubleCheck.provider(ProvideRegisterApiFactory.create(builder.serviceModule));
        this.loginStatusApi = dagger.internal.DoubleCheck.provider(ProvideLoginStatusApiFactory.create(builder.serviceModule));
        this.thirdLoginApi = dagger.internal.DoubleCheck.provider(ProvideThirdLoginApiFactory.create(builder.serviceModule));
        this.specialListApi = dagger.internal.DoubleCheck.provider(ProvideSpecialListApiFactory.create(builder.serviceModule));
        this.courseListApi = dagger.internal.DoubleCheck.provider(ProvideCourseListApiFactory.create(builder.serviceModule));
        this.accountCheckApi = dagger.internal.DoubleCheck.provider(ProvideAccountCheckApiFactory.create(builder.serviceModule));
        // The holder provider is wrapped too, so every injected class shares one ApiServiceHolder
        // per component instead of getting a fresh one per injection.
        this.apiServiceHolder = dagger.internal.DoubleCheck.provider(ServiceFactory.create(builder.serviceModule, this.courseQuestionApi, this.baseApi,
                this.loginApi, this.registerApi, this.loginStatusApi, this.thirdLoginApi, this.specialListApi, courseListApi, accountCheckApi));
        // Each of the four injectors gets Dagger's do-nothing MembersInjectors.noOp() along with
        // the shared holder provider, so all four injected base types receive the same holder.
        this.eduBaseActivityInjector = EduBaseActivityMembersInjector.create(MembersInjectors.noOp(), this.apiServiceHolder);
        this.eduBaseFragmentInjector = EduBaseFragmentMembersInjector.create(MembersInjectors.noOp(), this.apiServiceHolder);
        this.trackEduBaseFragmentInjector = TrackEduBaseFragmentMembersInjector.create(MembersInjectors.noOp(), this.apiServiceHolder);
        this.eduBaseFragmentDialogInjector = EduBaseFragmentDialogMembersInjector.create(MembersInjectors.noOp(), this.apiServiceHolder);
    }

    /**
     * Delegates to the injector built in _initialize; any handling of a null target is left to
     * that injector.
     */
    @Override
    public void injectActivity(EduBaseActivity target) {
        eduBaseActivityInjector.injectMembers(target);
    }

    @Override
    public void injectFragment(EduBaseFragment target) {
        eduBaseFragmentInjector.injectMembers(target);
    }

    @Override
    public void injectTrackFragment(TrackEduBaseFragment target) {
        trackEduBaseFragmentInjector.injectMembers(target);
    }

    @Override
    public void injectFragmentDialog(EduBaseFragmentDialog target) {
        eduBaseFragmentDialogInjector.injectMembers(target);
    }

    /**
     * Builder offers no setter for serviceModule, so build always falls back to a new
     * ServiceModule.
     */
    public static final class Builder {
        private ServiceModule serviceModule;

        private Builder() {
        }

        /**
         * Returns the interface type. Each call creates a new component with its own set of
         * once-only providers, so holders are shared only within one component.
         */
        public EduComponent build() {
            if (serviceModule == null) {
                this.serviceModule = new ServiceModule();
            }

            return new DaggerEduComponent(this);
        }
    }
}
