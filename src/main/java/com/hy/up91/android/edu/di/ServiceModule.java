/*
 * Declares how each ApiServiceHolder API interface is obtained. Each single-API method returns a
 * new instance of one implementation class, and provideService bundles nine APIs into one holder.
 * Every method is marked @Singleton, so a component honoring that scope reuses one instance per
 * binding. provideService takes all nine APIs as parameters, so the injector must resolve them
 * before it can build the holder.
 */
package com.hy.up91.android.edu.di;

import com.hy.up91.android.edu.service.ApiServiceHolder;
import com.hy.up91.android.edu.service.impl.AccountCheckImpl;
import com.hy.up91.android.edu.service.impl.CourseServiceImpl;
import com.hy.up91.android.edu.service.impl.DefaultServiceImpl;
import com.hy.up91.android.edu.service.impl.RefreshServiceImpl;
import com.hy.up91.android.edu.service.impl.RegisterServiceImpl;
import com.hy.up91.android.edu.service.impl.SecondAuthServiceImpl;
import com.hy.up91.android.edu.service.impl.SpecialServiceImpl;
import com.hy.up91.android.edu.service.impl.ThirdLoginServiceImpl;
import com.hy.up91.android.edu.service.impl.UcBindServiceImpl;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class ServiceModule {
    /**
     * Receives the APIs as parameters instead of constructing them, so under singleton scope the
     * holder shares the same instances that any other injection point for those interfaces
     * receives.
     */
    @Provides
    @Singleton public ApiServiceHolder provideService(ApiServiceHolder.CourseQuestionApi courseQuestionApi,
                                                      ApiServiceHolder.BaseApi baseApi,
                                                      ApiServiceHolder.LoginApi loginApi,
                                                      ApiServiceHolder.RegisterApi registerApi,
                                                      ApiServiceHolder.LoginStatusApi loginStatusApi,
                                                      ApiServiceHolder.ThirdLoginApi thirdLoginApi,
                                                      ApiServiceHolder.SpecialListApi specialListApi,
                                                      ApiServiceHolder.CourseListApi courseListApi,
                                                      ApiServiceHolder.AccountCheckApi accountCheckApi) {
        // The nine APIs are passed to the holder in the same order they arrive as parameters.
        return new ApiServiceHolder(courseQuestionApi, baseApi, loginApi, registerApi, loginStatusApi, thirdLoginApi, specialListApi, courseListApi, accountCheckApi);
    }

    @Provides @Singleton public ApiServiceHolder.CourseQuestionApi provideCourseQuestionApi() {
        return new RefreshServiceImpl();
    }

    @Provides @Singleton public ApiServiceHolder.BaseApi provideBaseApi() {
        return new DefaultServiceImpl();
    }

    @Provides @Singleton public ApiServiceHolder.LoginApi provideLoginApi() {
        return new RegisterServiceImpl();
    }

    @Provides @Singleton public ApiServiceHolder.RegisterApi provideRegisterApi() {
        return new UcBindServiceImpl();
    }

    @Provides @Singleton public ApiServiceHolder.LoginStatusApi provideLoginStatusApi() {
        return new SecondAuthServiceImpl();
    }

    @Provides @Singleton public ApiServiceHolder.ThirdLoginApi provideThirdLoginApi() {
        return new ThirdLoginServiceImpl();
    }

    @Provides @Singleton public ApiServiceHolder.AccountCheckApi provideAccountCheckApi() {
        return new AccountCheckImpl();
    }

    @Provides @Singleton public ApiServiceHolder.SpecialListApi provideSpecialListApi() {
        return new SpecialServiceImpl();
    }

    @Provides @Singleton public ApiServiceHolder.CourseListApi provideCourseListApi() {
        return new CourseServiceImpl();
    }
}
