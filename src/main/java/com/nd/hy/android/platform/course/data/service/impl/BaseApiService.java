package com.nd.hy.android.platform.course.data.service.impl;

import com.nd.hy.android.platform.course.data.inject.component.CoreComponent;
import com.nd.hy.android.platform.course.data.protocol.CourseApi;

import javax.inject.Inject;

import retrofit.RestAdapter;

public class BaseApiService {

    @Inject
    CourseApi mApi;

    @Inject
    RestAdapter.Log mLog;

    /**
     * Injection happens in the constructor, so CoreComponent.Instance must hold a component first,
     * or construction fails.
     */
    public BaseApiService() {
        CoreComponent.Instance.get().inject(this);
    }


    public CourseApi getApi() {
        return mApi;
    }

    public void log(String msg) {
        mLog.log(msg);
    }
}
