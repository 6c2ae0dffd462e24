/*
 * Decides whether a lesson resource can be opened and, if so, starts the matching player activity.
 * Recorded Gensee resources go to RecordVideoActivity, along with a local path when a completed
 * download exists. Every other resource type goes to LiveVideoActivity, but only inside its
 * viewing window. Both paths share one bundle of course and resource data. openResource returns
 * true on every path, including when it only shows a toast.
 */
package com.nd.android.lesson.support;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.nd.android.lesson.R;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.model.ResourceType;
import com.nd.android.lesson.view.activity.LiveVideoActivity;
import com.nd.android.lesson.view.activity.RecordVideoActivity;
import com.nd.hy.android.download.core.data.model.DownloadResource;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.util.DateUtil;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.android.lesson.view.study.CourseStudyActivity;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;

public class LessonNavigator {

    public static boolean openResource(FragmentActivity activity, CourseInfo courseInfo, LessonResource res) {
        // A null resource is ignored without showing a toast.
        if (res == null)
            return true;

        Bundle bundle = new Bundle();
        Intent intent;
        if (res.getResourceType() == ResourceType.GENSEE_RECORD.getResLevel()) {
            // 点播资源有开始时间，时间之前不可播
            long startTime = DateUtil.formatLong(res.getBeginTime()) - AssistSession.getInstance().getServerTime();
            if (startTime >= 0) {
                ToastUtils.showToastRes(R.string.record_vedio_preparing);
                return true;
            }
            // The resource id is turned into a string to look up the task. Only a completed task
            // supplies its first resource's local path; otherwise the player receives no
            // LOCAL_PATH_VOD_ID.
            DownloadTask task = CourseDownloadHelper.findTask(res.convertType(), res.getResourceId() + "");
            if (task != null && task.isCompleted()) {
                bundle.putString("LOCAL_PATH_VOD_ID", task.getResources().get(0).getLocalPath());
            }
            intent = new Intent(activity, RecordVideoActivity.class);
        } else {
            if (!isLiveAvailable(res))
                return true;
            intent = new Intent(activity, LiveVideoActivity.class);
        }

        bundle.putSerializable("PLATFORM_COURSE", courseInfo.convertCourseInfo());
        bundle.putSerializable("PLATFORM_RESOURCE", res.convertToPlatform(0));
        bundle.putBoolean("IS_HOT_RES", courseInfo.isHot());
        bundle.putBoolean("QUESTION_ENABLE", courseInfo.isQuesiotnEnable());
        // FROM_MAIN_PAGE is set only when the caller is not a CourseStudyActivity; otherwise the
        // key is absent from the bundle.
        if (!(activity instanceof CourseStudyActivity)) {
            bundle.putBoolean("FROM_MAIN_PAGE", true);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
        return true;
    }

    public static boolean isLiveAvailable(LessonResource res) {
        // a live lesson can be entered from 10 minutes before its start until 1 hour after its end
        long liveStartTime = DateUtil.formatLong(res.getBeginTime());
        liveStartTime -= 10 * 60 * 1000;
        long liveEndTime = DateUtil.formatLong(res.getEndTime());
        liveEndTime += 60 * 60 * 1000;
        // Example: a lesson from 14:00 to 15:00 can be entered from 13:50 through 16:00 server
        // time, with both edges allowed; at 13:49 the not-started tip appears, and at 16:01 the
        // finished tip appears.
        long now = AssistSession.getInstance().getServerTime();

        String tip = null;
        if (now < liveStartTime) {
            tip = AppContextHolder.getContext().getString(R.string.live_not_start);
        } else if (now > liveEndTime) {
            tip = AppContextHolder.getContext().getString(R.string.live_finished_please_wait);
        }

        // A tip is set only when now falls outside the window, so a non-empty tip means the live
        // lesson cannot be entered yet or anymore.
        if (!TextUtils.isEmpty(tip)) {
            ToastUtils.showToast(tip);
            return false;
        }

        return true;
    }
}
