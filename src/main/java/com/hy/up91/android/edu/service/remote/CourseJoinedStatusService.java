/*
 * Asks the API for the joined status of a single course, wrapping the id in a one-element list
 * because joinCourses takes a list.
 */
package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.base.config.AppConfig;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.model.CourseJoinedStatus;

import java.util.ArrayList;

public class CourseJoinedStatusService {
    public static ArrayList<CourseJoinedStatus> getCourseJoinedStatus(int courseId) throws BizException {
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(courseId);
        // The app name from AppConfig is sent alongside the id list.
        BaseEntry<ArrayList<CourseJoinedStatus>> entry = AppClient.INSTANCE.getApi().joinCourses(ids, AppConfig.appName);
        // An error entry raises BizException here, so callers never receive a failed payload.
        entry.throwExceptionIfError();
        return entry.getData();
    }

}
