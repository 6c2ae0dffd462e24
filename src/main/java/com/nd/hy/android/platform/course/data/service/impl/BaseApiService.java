package com.nd.hy.android.platform.course.data.service.impl;

import com.nd.hy.android.platform.course.data.injection.component.CourseDataInjector;
import com.nd.hy.android.platform.course.data.protocol.CourseApi;

import javax.inject.Inject;

import retrofit.RestAdapter;

public class BaseApiService {

    @Inject
    CourseApi mApi;

    @Inject
    RestAdapter.Log mLog;

    /**
     * Injection happens in the constructor, so CourseDataInjector.InjectorHolder must hold a component first,
     * or construction fails.
     */
    public BaseApiService() {
        CourseDataInjector.InjectorHolder.getInjector().inject(this);
    }


    public CourseApi getApi() {
        return mApi;
    }

    public void log(String msg) {
        mLog.log(msg);
    }
}
