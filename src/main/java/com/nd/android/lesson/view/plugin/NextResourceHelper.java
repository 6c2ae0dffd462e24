/*
 * Locates where the current resource sits in the course catalog and decides how to open the one
 * that follows it. Two lookups use the bridge "GetCatalog" call, which yields a flat list of nodes
 * whose LessonResource entries are matched by resource id; getNextPlatformResource walks the
 * chapters stored in LessonStorage instead. openResource branches on purchase state, a completed
 * download and the network, then posts "EVENT_ON_OPEN_RESOURCE" (possibly after
 * canPlayOnCurrentNetwork's mobile-data prompt) or falls back to the resource menu or a purchase
 * reminder. The reminder's buy path calls startCourseBuy, which builds a CoursePayInfo and
 * launches CourseBuyActivity; every method is static and the class holds no fields.
 */
package com.nd.android.lesson.view.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.nd.android.lesson.R;
import com.nd.android.lesson.cache.LessonStorage;
import com.nd.android.lesson.model.Chapter;
import com.nd.android.lesson.model.CourseInfo;
import com.nd.android.lesson.model.CoursePayInfo;
import com.nd.android.lesson.model.Cover;
import com.nd.android.lesson.model.LessonResource;
import com.nd.android.lesson.view.activity.CourseBuyActivity;
import com.nd.android.lesson.view.fragment.ResourceMenuDialogFragment;
import com.nd.hy.android.commons.bridge.BridgeHelper;
import com.nd.hy.android.commons.bus.EventBus2;
import com.nd.hy.android.commons.ui.dialog.DialogHelper;
import com.nd.hy.android.download.core.data.model.DownloadTask;
import com.nd.hy.android.hermes.assist.cache.PersonalInfoCache;
import com.nd.hy.android.hermes.assist.AssistFlags;
import com.nd.hy.android.hermes.assist.model.SettingInfo;
import com.nd.hy.android.hermes.assist.util.CommonUtils;
import com.nd.hy.android.hermes.assist.view.d.ToastUtils;
import com.nd.hy.android.hermes.assist.view.fragment.CommonDialogFragment;
import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.view.download.CourseDownloadHelper;
import com.nd.hy.android.platform.course.view.model.PlatformCatalog;
import com.nd.hy.android.platform.course.view.model.PlatformCourseInfo;
import com.nd.hy.android.platform.course.view.model.PlatformResource;

import java.util.List;

/**
 * Static helpers that reader plugins call to find, open or buy the next resource in a course.
 */
public class NextResourceHelper {

    /**
     * 是否是最后一项
     */
    public static boolean isLastResource(PlatformResource curResource) {
        // A null resource yields false rather than throwing.
        if (curResource == null) {
            return false;
        }
        // The bridge returns the catalog flattened into a raw List that mixes LessonResource nodes
        // with other node types, which is why each entry is type-checked below.
        List platformNodes = (List) BridgeHelper.invoke("com.nd.android.lesson.view.plugin" +
                ".GetCatalog");
        if (platformNodes == null || platformNodes.isEmpty()) {
            Log.e("NextResourceHelper", "method isLastResource -> PlatformCatalog get null");
            return false;
        }
        // Scans from the end and compares only the last LessonResource found; for example, nodes
        // [chapter, res 5, res 9] give true only when curResource's id string is "9". The loop
        // stops before index 0, so a list with no LessonResource after index 0 falls through to
        // false.
        for (int i = platformNodes.size() - 1; i > 0; i--) {
            if (platformNodes.get(i) instanceof LessonResource) {
                // curResource's id is a String, so Long.valueOf parses it before the numeric
                // comparison; a non-numeric id throws NumberFormatException.
                return ((LessonResource) platformNodes.get(i)).getResourceId()
                        == Long.valueOf(curResource.getResourceId());
            }
        }
        Log.e("NextResourceHelper", "method isLastResource -> PlatformCatalog get null");
        return false;
    }

    /**
     * 获取下一个LessonResource资源
     *
     * @param curResource 当前资源
     */
    public static LessonResource getNextLessonResource(PlatformResource curResource) {
        // Null input returns null, which callers handle as "no next resource".
        if (curResource == null) {
            return null;
        }
        List platformNodes = (List) BridgeHelper.invoke("com.nd.android.lesson.view.plugin" +
                ".GetCatalog");
        if (platformNodes == null || platformNodes.isEmpty()) {
            Log.e("NextResourceHelper", "method getNextPlatformResource -> PlatformCatalog get null");
            return null;
        }

        // isFind flips once the current id is seen, and the next LessonResource after it is
        // returned; other node types such as chapter headers are skipped, so the result may lie in
        // a later chapter. Example: [res 3, chapter, res 7] with current id "3" returns res 7.
        boolean isFind = false;
        for (Object node : platformNodes) {
            if (node instanceof LessonResource) {
                if (isFind) {
                    return (LessonResource) node;
                } else if (((LessonResource) node).getResourceId() == Long.valueOf(curResource.getResourceId())) {
                    isFind = true;
                }
            }
        }
        // Reached when the current id is absent or belongs to the final LessonResource; the log
        // text is the same as for a missing catalog.
        Log.e("NextResourceHelper", "method getNextPlatformResource -> PlatformCatalog get null");
        return null;
    }

    /**
     * 获取下一个资源
     *
     * @param curResource 当前的资源
     */
    public static PlatformResource getNextPlatformResource(PlatformResource curResource, long currentCatalogId) {
        // Reads the chapter tree from LessonStorage by catalog id and walks each sub-chapter's
        // resource list in order, converting the match's successor with convertToPlatform(0).
        Chapter chapter = LessonStorage.queryChapter(currentCatalogId);
        if (chapter != null) {
            boolean isFind = false;
            // isFind persists across the outer loop, so the successor may sit in the next
            // sub-chapter; sub-chapters with a null resource list are skipped.
            for (Chapter chapter1 : chapter.getChapters()) {
                if (chapter1.getLessonResources() != null) {
                    for (LessonResource lessonResource : chapter1.getLessonResources()) {
                        if (isFind) {
                            // 找到当前的返回下一个
                            return lessonResource.convertToPlatform(0);
                        }
                        // 找到当前
                        if (curResource.getResourceId().equals(String.valueOf(lessonResource.getResourceId())))
                            isFind = true;
                    }
                }
            }
        }
        Log.e("NextResourceHelper", "method getNextPlatformResource -> PlatformCatalog get null");
        return null;
    }

    /**
     * 打开组件
     *
     * @param manager      fragment 管理器
     * @param curResource  当前资源
     * @param nextResource 下一个资源
     * @param isOffline    是否离线
     */
    public static void openResource(final Context context,
                                    final FragmentManager manager,
                                    final PlatformCourseInfo courseInfo,
                                    final PlatformResource curResource,
                                    final PlatformResource nextResource,
                                    final LessonResource lessonResource,
                                    final boolean isOffline) {
        // Bought resources go on to playback; unbought ones get a reminder dialog instead.
        if (lessonResource.isHasBuy()) {
            // The download lookup uses nextResource's type and id, so a finished download of the
            // next item allows playback even without a network.
            DownloadTask downloadTask = CourseDownloadHelper.findTask(nextResource.getType(), nextResource
                    .getResourceId());
            // Playback proceeds when online or when the next item is fully downloaded; otherwise a
            // toast appears and the resource menu opens.
            if (CommonUtils.isNetworkConnected(context) || (downloadTask != null && downloadTask.isCompleted())) {
                // A completed download takes priority even when online, so the local copy opens
                // without the mobile-data check.
                if (downloadTask != null && downloadTask.isCompleted()) {
                    // 完成离线播放
                    EventBus2.post("EVENT_ON_OPEN_RESOURCE", lessonResource);
                } else {
                    // 联网播放
                    if (canPlayOnCurrentNetwork(manager, nextResource)) {
                        // This post follows an immediate pass of the network check; when the check
                        // shows its prompt instead, the post happens later from that prompt's
                        // continue button, which sets this flag to true.
                        AssistFlags.isLogEnabled = false;
                        EventBus2.post("EVENT_ON_OPEN_RESOURCE", lessonResource);
                    }
                }
            } else {
                ToastUtils.showToastRes(R.string.no_net_and_no_res);
                // Shows the resource menu for curResource in place of playback.
                DialogHelper.show(manager, new DialogHelper.DialogBuilder<DialogFragment>() {
                    @Override
                    public DialogFragment build() {
                        return ResourceMenuDialogFragment.newInstance(null, curResource, courseInfo, isOffline);
                    }
                }, "ResourceMenuDialogFragment");
            }
        } else {
            // Reminder dialog shown when the next resource has not been bought.
            final CommonDialogFragment fragment = CommonDialogFragment.newInstance(
                    AppContextHolder.getString(R.string.reminder), AppContextHolder.getString(R.string
                            .next_resource_is_not_buy),
                    AppContextHolder.getString(R.string.cancel), AppContextHolder.getString(R.string.open_now));
            fragment.setCallback(new CommonDialogFragment.ButtonCallback() {
                @Override
                public void onLeftBtnCallBack() {
                    // Dismisses the reminder first, then reopens the resource menu for the current
                    // resource.
                    fragment.dismiss();
                    // 回到菜单Fragment
                    DialogHelper.show(manager, new DialogHelper.DialogBuilder<DialogFragment>() {
                        @Override
                        public DialogFragment build() {
                            return ResourceMenuDialogFragment.newInstance(null, curResource, courseInfo, isOffline);
                        }
                    }, "ResourceMenuDialogFragment");
                }

                @Override
                public void onRightBtnCallBack() {
                    // The purchase targets the catalog the unbought resource belongs to, passed on
                    // as currentBuyId.
                    long catalogId = lessonResource.getCatalogId();
                    startCourseBuy(context, catalogId);
                    fragment.dismiss();
                }
            });
            fragment.show(manager, "CommonDialogFragment");
        }
    }

    /**
     * Returns true so the caller posts the open event itself. On mobile data with video-on-mobile
     * disallowed in the remind settings, it shows a prompt and returns false; the prompt's
     * continue button posts the event later. Off mobile data, or with the setting allowed, it
     * returns true and shows no dialog.
     */
    public static boolean canPlayOnCurrentNetwork(final FragmentManager manager, final PlatformResource resource) {
        SettingInfo remindSetting = PersonalInfoCache.getRemindSetting();
        if (CommonUtils.isMobile(AppContextHolder.getAppContext()) && !remindSetting.isAllowSeeVideo()) {
            DialogHelper.show(manager, new DialogHelper.DialogBuilder<DialogFragment>() {
                @Override
                public DialogFragment build() {
                    CommonDialogFragment fragment = CommonDialogFragment.newInstance(AppContextHolder.getString(R.string.net_tip),
                            AppContextHolder.getString(R.string.see_video_net_notify_content),
                            AppContextHolder.getString(R.string.cancel),
                            AppContextHolder.getString(R.string.continue_play));
                    fragment.setCallback(new CommonDialogFragment.ButtonCallback() {
                        @Override
                        public void onRightBtnCallBack() {
                            AssistFlags.isLogEnabled = true;
                            // The payload is the LessonResource stored in the resource's extra
                            // data under LessonResource.TAG.
                            EventBus2.post("EVENT_ON_OPEN_RESOURCE", resource.getExData().get(LessonResource
                                    .TAG));
                        }

                        // Cancel posts nothing, so playback does not start.
                        @Override
                        public void onLeftBtnCallBack() {

                        }
                    });
                    return fragment;
                }
            }, "DOWNLOAD_DIALOG");
            return false;
        }
        return true;
    }

    /**
     * Needs both the course info and the catalog from the bridge, each carrying its lesson model
     * in extra data; if any of the four is null, it returns without opening anything.
     */
    public static void startCourseBuy(Context context, long currentBuyId) {
        PlatformCourseInfo platformInfo = (PlatformCourseInfo) BridgeHelper.invoke("com.nd.android.lesson.view" +
                ".plugin.GetCourseInfo");
        PlatformCatalog catalog = (PlatformCatalog) BridgeHelper.invoke("com.nd.android.lesson.view.plugin.GetCatalog");
        if (platformInfo != null && catalog != null) {
            CourseInfo courseInfo = (CourseInfo) platformInfo.getExData().get(CourseInfo.TAG);
            Chapter chapter = (Chapter) catalog.getExData().get(Chapter.TAG);
            if (courseInfo == null || chapter == null) return;

            // Copies course and fee-chapter data into a serializable CoursePayInfo, which
            // CourseBuyActivity receives under the key COURSE_PAY_INFO.
            CoursePayInfo coursePayInfo = new CoursePayInfo();
            coursePayInfo.setPriceStrategy(courseInfo.getPriceStrategy());
            coursePayInfo.setType(courseInfo.getType());
            coursePayInfo.setBuyChapterIds(courseInfo.getBuyChapterIds());
            coursePayInfo.setCourseId(courseInfo.getCourseId());
            coursePayInfo.setChapters(chapter.getFeeCollectChapterList());
            coursePayInfo.setCourseTitle(courseInfo.getTitle());
            coursePayInfo.setProductType(courseInfo.getProductType());
            // Uses the first cover when the course has one.
            if (courseInfo.getCovers() != null && !courseInfo.getCovers().isEmpty()) {
                coursePayInfo.setCourseUrl(courseInfo.getCovers().get(0).getUrl());
            }
            // hasPackage keeps its default when the course has no price strategy.
            if (courseInfo.getPriceStrategy() != null) {
                coursePayInfo.setHasPackage(courseInfo.getPriceStrategy().isHasPackage());
            }
            coursePayInfo.setCurrentBuyId(currentBuyId);
            // 进入购买课程
            Intent intent = new Intent(AppContextHolder.getAppContext(), CourseBuyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("COURSE_PAY_INFO", coursePayInfo);
            intent.putExtras(bundle);
            // The intent is built with the app context, but it is started from the caller's
            // context.
            context.startActivity(intent);
        }
    }

}
