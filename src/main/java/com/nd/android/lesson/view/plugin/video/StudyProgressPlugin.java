/*
 * Tracks how far a video has been watched and reports study progress when the app is destroyed.
 * The constructor seeds the main id, saved point, resource type, duration and finish flag from the
 * lesson data attached to the resource. Without that data, it reads them from the JSON extra data
 * of the first repository of the matching download task. Position callbacks raise a high-water
 * mark, while the finish callback and setFinish mark completion. onAppDestroy combines these into
 * one call to StudyProgressHelper.
 */
package com.nd.android.lesson.view.plugin.video;

import android.os.Bundle;

import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.plugin.StudyProgressHelper;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;
import com.nd.hy.android.video.engine.model.VideoState;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyProgressPlugin extends VideoPlugin {
    /**
     * Highest nonzero position seen; -1 means no position arrived, and then nothing is reported.
     */
    long current = -1;
    long mainId;
    long currentPoint;
    int resourceType;
    long duration;
    /**
     * Finish flag from the download task's JSON, separate from isFinish, which comes from lesson
     * data and playback; either one marks the report as finished.
     */
    int isFinished;
    boolean isFinish;

    PlatformCourseInfo courseInfo;
    PlatformResource resource;

    public StudyProgressPlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
        Bundle bundle = getVideoPlayer().getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey(PlatformResource.class.getSimpleName())
                && bundle.containsKey(PlatformCourseInfo.class.getSimpleName())) {
            courseInfo = (PlatformCourseInfo) bundle.getSerializable(PlatformCourseInfo.class.getSimpleName());
            resource = (PlatformResource) bundle.getSerializable(PlatformResource.class.getSimpleName());
            LessonResource lessonResource = (LessonResource) resource.getExData().get(LessonResource.TAG,
                    LessonResource.class);
            if (lessonResource != null) {
                this.mainId = lessonResource.getMainId();
                this.currentPoint = lessonResource.getCurrentPoint();
                this.resourceType = lessonResource.getResourceType();
                this.isFinish = lessonResource.getIsFinished() == 1;
                this.duration = lessonResource.getDuration();
            } else {
                DownloadTask task = CourseDownloadHelper.findTask(resource.getType(), resource.getResourceId());
                if (task != null && !task.getRepositories().isEmpty()) {
                    try {
                        String json = task.getRepositories().get(0).getExtraData();
                        JSONObject ob = new JSONObject(json);
                        mainId = ob.getLong("MAIN_ID");
                        currentPoint = ob.getLong("CURRENT_POINT");
                        resourceType = ob.getInt("RESOURCE_TYPE");
                        isFinished = ob.getInt("IS_FINISHED");
                        duration = ob.getLong("DURATION");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onVideoPositionChanged() {
        super.onVideoPositionChanged();
        long pos = getTime();
        // Zero positions are skipped and only increases are kept, so seeking backwards does not
        // lower the reported progress.
        if (pos != 0) {
            if (pos > current) {
                current = pos;
            }
        }
    }

    @Override
    public void onVideoFinish(VideoState state) {
        super.onVideoFinish(state);
        if (state == VideoState.Finish) {
            isFinish = true;
        }
    }

    @Override
    public void onAppDestroy() {
        super.onAppDestroy();
        if (current == -1) {
            return;
        }
        // Without a main id or a course, no progress is sent.
        if (mainId != 0 && courseInfo != null) {
            // The position is compared with duration * 800: a duration of 300 gives 240000, so a
            // high-water mark of 250000 counts as finished.
            if (current >= duration * 800) {
                isFinish = true;
            }
            // The point sent is the larger of the saved point and current / 1000: with a saved
            // point of 400 and current at 250000, 400 is sent.
            StudyProgressHelper.INSTANCE.updateStudyProgress(
                    Long.valueOf(courseInfo.getCourseId()), resourceType, mainId,
                    resource.getTitle(), Math.max(currentPoint, current / 1000),
                    isFinish || isFinished == 1 ? 1 : 0, Long.valueOf(resource.getResourceId()));
        }
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }
}
