/*
 * Supplies record settings for one course. The user id and token are read from AssistModule's live
 * user state on each call. The task filter joins the user id and course id, e.g. user 42 and
 * course 7 give "42_7". The document type is always IMAGE.
 */
package com.nd.android.lesson.view.adapter;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.platform.course.view.common.IUserRecordPolicy;
import com.nd.hy.android.reader.core.model.Document;

public class Up91UserRecordPolicy implements IUserRecordPolicy {

    /**
     * Fixed at construction and used only to build the task filter.
     */
    long mCourseId;

    public Up91UserRecordPolicy(long courseId) {
        mCourseId = courseId;
    }

    @Override
    public String getUserId() {
        return String.valueOf(AssistModule.INSTANCE.getUserState().getUserId());
    }

    @Override
    public String getUserAccessToken() {
        return AssistModule.INSTANCE.getUserState().getToken();
    }

    @Override
    public String getTaskFilter() {
        return AssistModule.INSTANCE.getUserState().getUserId() +"_"+ mCourseId;
    }

    @Override
    public Document.Type getDocType() {
        return Document.Type.IMAGE;
    }
}
