/*
 * Shows a mark-complete button for the reader's current document and, once the document counts as
 * complete, a study-next button in its place, unless the player is offline or this is the last
 * resource. The constructor reads the course, the resource and its finished flag from the player
 * extras. When no LessonResource is attached, it falls back to the download task's repository
 * JSON, and it treats the presence of the download-task-id argument as offline mode. Clicking
 * complete tells the StudyProgressPlugin to report the document as finished; clicking next finds
 * the following LessonResource through NextResourceHelper and hands it to openResource.
 */
package com.nd.android.lesson.view.plugin.reader;

import android.os.Bundle;
import android.view.View;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.plugin.NextResourceHelper;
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

/**
 * 选择学完继续或点击下一个文档
 */
public class ReaderFinishContinuePlugin extends ReaderPlugin implements View.OnClickListener {

    View mBtnStudyComplete;
    View mBtnStudyNext;


    PlatformResource resource;
    LessonResource lessonResource;
    PlatformCourseInfo courseInfo;
    /**
     * 1 means finished and 0 unfinished, as compared in onBindView; it stays 0 when no source
     * supplies it.
     */
    int isFinished;
    boolean isOffline;
    /**
     * Set when the complete button is clicked and never cleared in this class.
     */
    boolean isClickComplete;

    public ReaderFinishContinuePlugin(PluginContext context, PluginEntry entry) {
        super(context, entry);

        // The resource and the course info must both be in the player extras; otherwise resource,
        // lessonResource and courseInfo stay null, and onBindView leaves the buttons as laid out.
        Bundle bundle = getReaderPlayer().getExtras();
        if (bundle.containsKey(PlatformResource.class.getSimpleName()) && bundle.containsKey(PlatformCourseInfo.class
                .getSimpleName())) {

            courseInfo = (PlatformCourseInfo) bundle.getSerializable(PlatformCourseInfo.class
                    .getSimpleName());
            resource = (PlatformResource) bundle.getSerializable(PlatformResource.class.getSimpleName());
            lessonResource = (LessonResource) resource.getExData()
                    .get(LessonResource.TAG, LessonResource.class);
            if (lessonResource != null)
                isFinished = lessonResource.getIsFinished();
            else {
                // Offline path: IS_FINISHED is read from the first repository's extra JSON. A null
                // task or an empty repository list leaves it unread.
                DownloadTask task = CourseDownloadHelper.findTask(resource.getType(), resource.getResourceId());
                if (task != null && task.getRepositories() != null && !task.getRepositories().isEmpty()) {
                    try {
                        ResourceRepository platformRepository = task.getRepositories().get(0);
                        String extraData = platformRepository.getExtraData();
                        // getInt throws JSONException when the key is missing, and the catch
                        // leaves isFinished at 0.
                        isFinished = new JSONObject(extraData).getInt("IS_FINISHED");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Offline mode comes only from this argument key, independently of the extras read above.
        isOffline = getArguments().containsKey("repoExtraDataDownloadTaskId");
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        mBtnStudyComplete = view.findViewById(R.id.btn_study_complete);
        mBtnStudyNext = view.findViewById(R.id.btn_study_next);
        if (resource != null) {
            // The next button replaces complete only when the resource is finished or complete was
            // clicked, a later resource exists and the player is online. Otherwise complete stays,
            // and it is enabled only before a click with isFinished equal to 0.
            if ((!isClickComplete && isFinished != 1) || NextResourceHelper.isLastResource(resource) || isOffline) {
                // 根据资源是否是最后一个资源or是否是离线的资源来设置是否显示下一个
                if (isClickComplete) {
                    mBtnStudyComplete.setEnabled(false);
                } else
                    mBtnStudyComplete.setEnabled(isFinished == 0 ? true : false);
            } else {
                mBtnStudyComplete.setVisibility(View.GONE);
                mBtnStudyNext.setVisibility(View.VISIBLE);
            }
        }
        mBtnStudyComplete.setOnClickListener(this);
        mBtnStudyNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnStudyComplete) {
            // this is what click complete
            isClickComplete = true;
            // The progress plugin is looked up by its entry id; when it is not loaded, the click
            // changes only the buttons.
            StudyProgressPlugin plugin = (StudyProgressPlugin) getPluginContext().getPluginManager()
                    .getPlugin("@+id/reader_study_progress");
            if (plugin != null) {
                plugin.setFinish(true);
            }
            // Mirrors onBindView: for the last resource or in offline mode complete is disabled,
            // otherwise next replaces it.
            if (isOffline || NextResourceHelper.isLastResource(resource)) {
                mBtnStudyComplete.setEnabled(false);
            } else {
                mBtnStudyComplete.setVisibility(View.GONE);
                mBtnStudyNext.setVisibility(View.VISIBLE);
            }
        } else if (v == mBtnStudyNext) {
            // getNextLessonResource returns null for a null resource, and both checks must pass
            // before openResource decides between playing, the network prompt, the menu and the
            // purchase reminder.
            LessonResource lessonResource = NextResourceHelper.getNextLessonResource(resource);
            if (lessonResource != null && resource != null) {
                NextResourceHelper.openResource(getContext(), getReaderPlayer().getFragmentManager(),
                        courseInfo, resource, lessonResource.convertToPlatform(0), lessonResource,
                        isOffline);
            }
        }
    }
}
