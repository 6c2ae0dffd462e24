/*
 * Declares the inject operation for BaseApiService and keeps one process-wide injector in a static
 * holder; getInjector returns null until setInjector is called.
 */
package com.nd.hy.android.platform.course.data.injection.component;

import com.nd.hy.android.platform.course.data.service.impl.BaseApiService;

public interface CourseDataInjector {

    public abstract void inject(BaseApiService service);

    class InjectorHolder{
        private static CourseDataInjector injector;
        public static void setInjector(CourseDataInjector newInjector){
            injector = newInjector;
        }
        public static CourseDataInjector getInjector(){
            return  injector;
        }
    }
}
