/*
 * Refreshes the locally stored live schedules for the logged-in user from the server. Fetched
 * schedules are marked with status 1 and the user id, take any alarm setting from a stored row
 * with the same live id, and then replace the user's rows. An empty or null result deletes those
 * rows instead.
 */
package com.nd.android.lesson.service.api.facade;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.nd.android.lesson.model.LiveCourseSchedules;
import com.nd.android.lesson.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.frame.sql.QueryCondition;

import java.util.List;

/**
 * 同步课程时间
 */
public class LiveScheduleApi {

    /**
     * liveCourseId chooses only the server query. Local rows are read, replaced and deleted by
     * user id alone, not by course.
     */
    public static void syncLiveSchedules(int liveCourseId) throws BizException {

        List<LiveCourseSchedules> liveCourseSchedules = null;
        try{
            // Any fetch error is logged and leaves the stored schedules untouched.
            liveCourseSchedules = AppClient.INSTANCE.getApi().getRecentLiveCourseSchedules(liveCourseId);
        }catch(Exception e){
            e.printStackTrace();
            return;
        }


        //有数据则插入
        if (liveCourseSchedules != null && liveCourseSchedules.size() > 0) {

            // Stored rows are keyed by the user id as text. This condition selects the rows whose
            // alarm flags are carried forward, and it is reused for the replacement.
            QueryCondition condition = new QueryCondition("uid", AssistModule.INSTANCE.getUserState().getUserId() + "");
            List<LiveCourseSchedules> courseSchedulesList = new Select().from(LiveCourseSchedules.class)
                    .where(condition.getWhereClause(), condition.getWhereArgs()).execute();
            // Every fetched item is compared with every stored row. If several stored rows share a
            // live id, the alarm setting of the last one in the list is the one kept.
            for (LiveCourseSchedules liveCourseScheduleItem : liveCourseSchedules) {
                // Status is forced to 1 on every fetched schedule before it is stored.
                liveCourseScheduleItem.setStatus(1);
                liveCourseScheduleItem.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");
                //检查已保存到本地的日程，获取闹钟设置状态后更新缓存数据
                if (courseSchedulesList != null && courseSchedulesList.size() > 0) {
                    for (int i = 0; i < courseSchedulesList.size(); i++) {
                        if (liveCourseScheduleItem.getLiveId() == courseSchedulesList.get(i).getLiveId()) {
                            liveCourseScheduleItem.setIsSetAlarm(courseSchedulesList.get(i).isSetAlarm());
                        }
                    }
                }
            }
            ModelReplacer replacer =
                    new ModelReplacer<>(LiveCourseSchedules.class,
                            condition.getWhereClause(),
                            condition.getWhereArgs());

            // The replacement uses the same uid condition as the lookup, so only this user's rows
            // are replaced.
            replacer.replace(liveCourseSchedules);
        }
        //无数据则删除
        else {
            // An empty fetch deletes all of the user's stored schedules, alarm settings
            // included.
            new Delete().from(LiveCourseSchedules.class).where("uid = ?", AssistModule.INSTANCE.getUserState().getUserId()).execute();
        }
    }
}
