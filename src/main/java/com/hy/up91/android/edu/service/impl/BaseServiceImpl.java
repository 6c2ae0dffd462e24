/*
 * Shared base for the service implementations. Its constructor takes four API clients from the
 * singleton AppClient objects of the edu, exercise and lesson modules and stores them in
 * package-private fields. Subclasses in this package either call the getters or read the fields
 * directly, as RefreshServiceImpl does with exerciseApi and lessonApi.
 */
package com.hy.up91.android.edu.service.impl;

import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.api.EduApi;
import com.nd.android.lesson.service.api.ApiService;
import com.up91.android.exercise.service.api.ExerciseApi;

public class BaseServiceImpl {

    EduApi eduApi;
    ExerciseApi exerciseApi;
    ApiService lessonApi;
    ApiService lessonNetApi;

    public BaseServiceImpl() {
        eduApi = AppClient.INSTANCE.getRxApi();
        exerciseApi = com.up91.android.exercise.service.api.AppClient.INSTANCE.getApi();
        lessonApi = com.nd.android.lesson.service.api.AppClient.INSTANCE.getRxApi();
        lessonNetApi = com.nd.android.lesson.service.api.AppClient.INSTANCE.getRxNetApi();
    }


    public EduApi getEduApi() {
        return eduApi;
    }

    public ExerciseApi getExerciseApi() {
        return exerciseApi;
    }

    public ApiService getLessonApi() {
        return lessonApi;
    }
}
