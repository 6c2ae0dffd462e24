/*
 * Builds the Dagger component around an ApiModule made from the given ApiConfig and installs it in
 * InjectorHolder. It must run before anything calls getInjector, which returns null until then;
 * calling it again replaces the injector.
 */
package com.nd.hy.android.platform.course.data;

import com.nd.hy.android.platform.course.data.injection.component.CourseDataInjector;
import com.nd.hy.android.platform.course.data.injection.component.DaggerCourseDataComponent;
import com.nd.hy.android.platform.course.data.injection.ApiModule;
import com.nd.hy.android.platform.course.data.protocol.ApiConfig;

public class CourseDataInitializer {

    public static void initialize(ApiConfig config){
        CourseDataInjector.InjectorHolder.setInjector(
                DaggerCourseDataComponent.builder()
                        .module(new ApiModule(config))
                        .build());
    }
}
