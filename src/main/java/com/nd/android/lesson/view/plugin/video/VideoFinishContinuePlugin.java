/*
 * Drives the study-complete and study-next buttons for a video. The constructor reads the course
 * and resource from the player arguments. It learns whether the resource was already finished from
 * the attached lesson data or from the first download repository's JSON. onBindView picks which
 * button shows. Clicking complete marks the StudyProgressPlugin registered as
 * "@+id/video_study_progress" as finished, so that its report on app destroy carries the flag. It
 * then swaps to the next button when a next resource can be opened online.
 */
package com.nd.android.lesson.view.plugin.video;

import android.os.Bundle;
import android.view.View;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.plugin.NextResourceHelper;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.plugin.frame.core.PluginContext;
import com.nd.hy.android.plugin.frame.core.model.PluginEntry;
import com.nd.hy.android.video.VideoPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoFinishContinuePlugin extends VideoPlugin implements View.OnClickListener {
    View mBtnStudyComplete;
    View mBtnStudyNext;
    PlatformCourseInfo courseInfo;
    PlatformResource resource;
    LessonResource lessonResource;
    /**
     * Compared with 1 and 0 in onBindView; stays 0 when neither the lesson data nor the task JSON
     * supplies it.
     */
    int isFinished;
    boolean isOffline;

    public VideoFinishContinuePlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);
        Bundle bundle = getVideoPlayer().getArguments();
        if (bundle == null) {
            return;
        }
        if (bundle.containsKey(PlatformResource.class.getSimpleName())
                && bundle.containsKey(PlatformCourseInfo.class.getSimpleName())) {
            courseInfo = (PlatformCourseInfo) bundle.getSerializable(PlatformCourseInfo.class.getSimpleName());
            resource = (PlatformResource) bundle.getSerializable(PlatformResource.class.getSimpleName());
            lessonResource = (LessonResource) resource.getExData().get(LessonResource.TAG, LessonResource.class);
            if (lessonResource != null) {
                isFinished = lessonResource.getIsFinished();
            } else {
                // Like StudyProgressPlugin, the task and its repository list are checked for
                // null or empty here.
                DownloadTask task = CourseDownloadHelper.findTask(resource.getType(), resource.getResourceId());
                if (task != null && task.getRepositories() != null && !task.getRepositories().isEmpty()) {
                    try {
                        String json = task.getRepositories().get(0).getExtraData();
                        JSONObject ob = new JSONObject(json);
                        isFinished = ob.getInt("IS_FINISHED");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Offline mode depends only on whether the download task id key is present, not on its
        // value.
        isOffline = getVideoPlayer().getArguments().containsKey("repoExtraDataDownloadTaskId");
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        this.mBtnStudyComplete = view.findViewById(R.id.btn_study_complete);
        this.mBtnStudyNext = view.findViewById(R.id.btn_study_next);
        // With no resource, both buttons keep their layout state and only the listeners are
        // attached.
        if (resource != null) {
            // An already finished resource that has a successor, while online, goes straight to
            // the next button; otherwise the complete button stays and is enabled only when
            // isFinished is 0.
            if (isFinished == 1 && !NextResourceHelper.isLastResource(resource) && !isOffline) {
                mBtnStudyComplete.setVisibility(View.GONE);
                mBtnStudyNext.setVisibility(View.VISIBLE);
            } else {
                mBtnStudyComplete.setEnabled(isFinished == 0);
            }
        }
        mBtnStudyComplete.setOnClickListener(this);
        mBtnStudyNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnStudyComplete) {
            StudyProgressPlugin studyProgressPlugin = (StudyProgressPlugin) getPluginContext().getPluginManager()
                    .getPlugin("@+id/video_study_progress");
            if (studyProgressPlugin != null) {
                // Setting the flag, rather than reporting at once, means the finish is sent with
                // the progress report on app destroy; if that plugin is absent, the click only
                // changes the buttons.
                studyProgressPlugin.setFinish(true);
            }
            // Follows the same rule as onBindView: offline or on the last resource there is
            // nowhere to go, so the complete button is only disabled.
            if (isOffline || NextResourceHelper.isLastResource(resource)) {
                mBtnStudyComplete.setEnabled(false);
            } else {
                mBtnStudyComplete.setVisibility(View.GONE);
                mBtnStudyNext.setVisibility(View.VISIBLE);
            }
        } else if (v == mBtnStudyNext) {
            // When no next lesson is found, the click does nothing.
            LessonResource nextLessonResource = NextResourceHelper.getNextLessonResource(resource);
            if (nextLessonResource != null) {
                NextResourceHelper.openResource(getContext(), getVideoPlayer().getFragmentManager(), courseInfo, resource,
                        nextLessonResource.convertToPlatform(0), nextLessonResource, isOffline);
            }
        }
    }
}
