/*
 * Tracks how far the reader has paged through a document and reports it once, when the reader app
 * is destroyed. The constructor fills the ids, the saved point and the finished state from the
 * attached LessonResource, or from the first download repository's extra JSON when none is
 * attached. onAfterPageChanged records the latest page and flags completion on the last page, and
 * setFinish lets ReaderFinishContinuePlugin flag it too. Nothing is reported if no page change was
 * ever seen.
 */
package com.nd.android.lesson.view.plugin.reader;

import android.os.Bundle;

import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.plugin.StudyProgressHelper;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.download.core.data.model.ResourceRepository;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.reader.plugins.ReaderPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyProgressPlugin extends ReaderPlugin {

    PlatformCourseInfo courseInfo;
    PlatformResource resource;
    int resourceType;
    long mainId;
    long currentPoint;
    /**
     * -1 means no page change has arrived yet, and onAppDestroy then skips reporting.
     */
    long currentPage = -1;
    /**
     * isFinished holds the raw 0/1 value from the JSON path, while isFinish is set from the
     * LessonResource path, the last page or setFinish; the report counts either one.
     */
    int isFinished;
    boolean isFinish;

    public StudyProgressPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
        // Unlike the other reader plugins, this one reads the resource and course info from its
        // arguments, not from the player extras.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey(PlatformResource.class.getSimpleName()) && bundle.containsKey(PlatformCourseInfo.class
                .getSimpleName())) {
            courseInfo = (PlatformCourseInfo) bundle.getSerializable(PlatformCourseInfo.class.getSimpleName());
            resource = (PlatformResource) bundle.getSerializable(PlatformResource.class.getSimpleName());
            DownloadTask task = CourseDownloadHelper.findTask(resource.getType(), resource.getResourceId());
            LessonResource lessonResource = (LessonResource) resource.getExData()
                    .get(LessonResource.TAG, LessonResource.class);
            if (lessonResource != null) {
                mainId = lessonResource.getMainId();
                currentPoint = lessonResource.getCurrentPoint();
                resourceType = lessonResource.getResourceType();
                isFinish = lessonResource.getIsFinished() == 1 ? true : false;
            } else {
                // Only the first repository is read. A JSON error keeps the fields parsed before
                // the failing key; for example, a missing RESOURCE_TYPE keeps mainId and
                // currentPoint but leaves resourceType and isFinished at 0.
                if (task != null && !task.getRepositories().isEmpty()) {
                    ResourceRepository platformRepository = task.getRepositories().get(0);
                    String extraData = platformRepository.getExtraData();
                    try {
                        JSONObject jsonObject = new JSONObject(extraData);
                        mainId = jsonObject.getLong("MAIN_ID");
                        currentPoint = jsonObject.getLong("CURRENT_POINT");
                        resourceType = jsonObject.getInt("RESOURCE_TYPE");
                        isFinished = jsonObject.getInt("IS_FINISHED");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onAfterPageChanged(int pageNumber) {
        super.onAfterPageChanged(pageNumber);
        currentPage = pageNumber;
        // Reaching the page equal to the page count marks the document finished, and paging back
        // does not clear the mark.
        if (currentPage == getPageCount()) {
            isFinish = true;
        }
    }

    @Override
    public void onAppDestroy() {
        super.onAppDestroy();
        if (currentPage == -1) {
            return;
        }
        // A mainId of 0 means no identity was loaded, so nothing is sent.
        if (mainId != 0 && courseInfo != null) {
            // Reports the larger of the saved point and the current page, so the reported point
            // never drops below the saved one; for example, saved 12 and now on page 5 reports 12.
            // The course and resource ids are parsed from strings.
            StudyProgressHelper.INSTANCE.updateStudyProgress(Long.valueOf(courseInfo.getCourseId()), resourceType,
                    mainId, resource.getTitle(), Math.max(currentPoint, currentPage), isFinish || (isFinished == 1) ? 1
                            : 0, Long.valueOf(resource.getResourceId()));
        }
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }
}
