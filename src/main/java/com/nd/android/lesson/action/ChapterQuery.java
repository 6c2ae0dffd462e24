/*
 * Fetches one chapter from CourseApi using the chapter id fixed at construction, and execute hands
 * that Chapter back as the action's Serializable result.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.service.api.facade.CourseApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class ChapterQuery implements Action {

    private long chapterId;

    @Override
    public Serializable execute() throws Exception {
        return loadChapter();
    }

    /**
     * With no arguments, chapterId stays 0 and is sent to the API as is.
     */
    public ChapterQuery() {
        super();
    }

    public ChapterQuery(long chapterId) {
        super();
        this.chapterId = chapterId;
    }

    public Chapter loadChapter() throws Exception {
        return CourseApi.getChapter(chapterId);
    }
}
