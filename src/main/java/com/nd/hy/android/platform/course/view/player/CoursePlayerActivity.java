/*
 * Activity that plays a downloaded course resource offline. beforeCreate reads the download task
 * id, scale type and fit-width flag from the intent extras, loads the task, and parses the first
 * repository's extra JSON for the resource type, which sets landscape for video and sensor
 * orientation otherwise. afterCreate registers this activity as PlayerLauncher's current player
 * through a weak reference, finds the CoursePlayer view and configures it in setupPlayer before
 * opening the resource. Back press and pause release the player, release() finishes the activity,
 * and onDestroy clears the launcher's reference.
 */
package com.nd.hy.android.platform.course.view.player;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.nd.hy.android.download.core.data.dao.TaskDao;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.platform.course.R;
import com.nd.hy.android.platform.course.view.base.BaseCourseActivity;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;
import com.nd.hy.android.platform.course.view.model.ResourceType;
import com.nd.hy.android.platform.course.view.player.provider.ResourceProvider;
import com.nd.hy.android.platform.course.view.player.widget.CoursePlayer;
import com.nd.hy.android.video.engine.model.ScaleType;
import com.nd.hy.android.video.format.SystemUiHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class CoursePlayerActivity extends BaseCourseActivity implements PlayerHost {
    private CoursePlayer player;
    private long taskId;
    private DownloadTask downloadTask;
    private ResourceType resourceType;
    protected boolean enabled = true;// 是否全屏
    private ScaleType scaleType;
    private boolean fitWidth;

    private void setupPlayer() {
        // This is the same first-repository JSON that beforeCreate reads, here read for the course
        // info under a different key.
        String extraData = downloadTask.getRepositories().get(0)
                .getExtraData();
        // release runs before any setter, so the reconfiguration below always starts from a
        // released player.
        player.release();
        player.setActivity(this);
        player.setResourceType(resourceType);

        // The cover is best effort: a missing key or bad JSON is printed and setup goes on without
        // a cover.
        try {
            JSONObject jsonObject = new JSONObject(extraData);
            String courseInfo = jsonObject.getString("repoExtraDataPlatformCourseInfo");
            PlatformCourseInfo platformCourseInfo = CourseDownloadHelper.getObjectMapper().readValue(courseInfo,
                    PlatformCourseInfo.class);
            player.setCover(platformCourseInfo.getImageUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Settings are applied before open(), prepare() and openResource(), so the player starts
        // with them; the resource comes from a provider wrapping the local download task.
        player.setOffline(true);
        player.setScaleType(scaleType);
        player.setReaderFitWidth(fitWidth);
        player.open();
        player.prepare();
        ResourceProvider resourceProvider = new ResourceProvider(downloadTask);
        player.openResource(resourceProvider);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // beforeCreate may already have called finish() for a missing task; returning here keeps
        // initViews from running without one.
        if (downloadTask == null) {
            return;
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dropping the support library's saved fragment state means no fragments are restored when
        // the activity is recreated.
        outState.putParcelable("android:support:fragments", null);
    }

    @Override
    protected void beforeCreate(Bundle savedInstanceState) {
        super.beforeCreate(savedInstanceState);
        // All three values come from the launching intent; a launch without extras throws
        // NullPointerException at this line.
        scaleType = (ScaleType) getIntent().getExtras().getSerializable("scaleType");
        taskId = getIntent().getExtras().getLong("downloadTaskId");
        fitWidth = getIntent().getExtras().getBoolean("fitWidth");
        downloadTask = TaskDao.findTask(taskId);
        if (downloadTask == null) {
            Log.e("CoursePlayerActivity", "download task not found");
            // finish() only schedules the close, so execution goes on into the try block, where a
            // null task makes the parse fail and land in the catch.
            finish();
        }
        try {
            String extraData = downloadTask.getRepositories().get(0)
                    .getExtraData();
            JSONObject jsonObject = new JSONObject(extraData);
            String courseInfo = jsonObject.getString("repoExtraDataPlatformResource");
            PlatformResource platformResource = CourseDownloadHelper.getObjectMapper().readValue(courseInfo,
                    PlatformResource.class);
            resourceType = platformResource.getType();
            // Video is locked to either landscape orientation, while every other type follows the
            // sensor freely.
            if (resourceType == ResourceType.VIDEO) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } catch (Exception e) {
            // Any parse failure, including a missing repository or key, is logged and closes the
            // activity.
            e.printStackTrace();
            Log.e("CoursePlayerActivity", "download task PlatformResource not found");
            finish();
        }
        SystemUiHelper.setLowProfileUi(this);
    }

    private void initViews() {
        // The weak reference lets PlayerLauncher reach this host without keeping the activity
        // alive; onDestroy clears it.
        PlayerLauncher.currentPlayer = new WeakReference<PlayerHost>(this);
        player = (CoursePlayer) findViewById(R.id.cp_course_player);
        setupPlayer();
    }

    @Override
    public void updateArguments(Bundle args) {

    }

    @Override
    public void setPlayerMode(boolean enabled, boolean immediate) {
        // Only disabling has an effect, which releases the player through pause(); enabling is
        // ignored.
        if (!enabled) {
            pause();
        }
    }

    @Override
    public boolean isFullScreen() {
        return this.enabled;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plt_course_player;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back press releases the player but does not itself finish
        // the activity.
        pause();
    }

    @Override
    public void pause() {
        if (player != null) {
            // Setting the field to null after release makes a repeated pause do nothing.
            player.release();
            player = null;
        }
    }

    @Override
    public void release() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlayerLauncher.currentPlayer = null;
    }

    @Override
    public Activity getActivity2() {
        return this;
    }

}
