/*
 * Syncs race data from the server into local ActiveAndroid tables, scoped to the signed-in user id
 * and a course id. Upcoming races replace the stored set after ended ones are dropped and local
 * alarm flags are copied over. Finished races are stored page by page under a dataType tag that
 * keeps the all-finished list apart from the user's own, and the honor record is replaced as a
 * single row. Each method raises BizException on an error entry before touching the database.
 */
package com.hy.up91.android.edu.service.remote;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.service.api.AppClient;
import com.hy.up91.android.edu.service.model.RaceHonor;
import com.hy.up91.android.edu.service.model.race.FinishRaceList;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.AssistSession;
import com.nd.hy.android.hermes.assist.base.ModelReplacer;
import com.nd.hy.android.hermes.assist.util.TimeUtil;
import com.nd.hy.android.hermes.frame.db.query.Condition;
import com.up91.android.exercise.service.model.race.FinishRace;
import com.up91.android.exercise.service.model.race.Race;

import java.util.Iterator;
import java.util.List;

public class RaceService {

    public static void syncRaces(final int courseId, final String beginTime, final String endTime, final boolean refresh) throws BizException {
        BaseEntry<List<Race>> entry = AppClient.INSTANCE.getApi().getRangeRaces(
                courseId, beginTime, endTime, refresh);
        entry.throwExceptionIfError();
        // A null payload is treated as an empty list, which leads to the delete branch below.
        List<Race> races = entry.getData() != null ? entry.getData() : new java.util.ArrayList<Race>();

        // 删除过期的比赛
        Iterator<Race> iterator = races.iterator();
        while (iterator.hasNext()) {
            Race race = iterator.next();
            // A positive interval means the race ended before the server time; e.g. server time
            // 1000 ms and end time 900 ms give 100, so the race is dropped. A race ending exactly
            // at server time is kept.
            long interval = AssistSession.getInstance().getServerTime() - TimeUtil.parseServerTime(race.getEndTime()).getTime();
            if (interval > 0) {
                iterator.remove();
            }
        }

        if (races != null && races.size() > 0) {
            Condition condition = new Condition("uid", AssistModule.INSTANCE.getUserState().getUserId() + "").and("courseId", courseId);
            // Existing rows are read before the replace so their alarm flags can be carried into
            // the fresh objects.
            List<Race> previousRaces = new Select().from(Race.class).where(condition.getCondition(),
                    condition.getConditionArgs()).execute();
            for (Race race : races) {
                race.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");
                race.setCourseId(courseId);
                // 避免闹钟属性被替换为默认值，这里进行过滤
                if (previousRaces != null && previousRaces.size() > 0) {
                    for (int i = 0; i < previousRaces.size(); i++) {
                        if (race.getRaceId() == previousRaces.get(i).getRaceId()) {
                            race.setSetAlarm(previousRaces.get(i).isSetAlarm());
                        }
                    }
                }
            }
            // The replace is scoped by the same uid and courseId condition used for the read.
            new ModelReplacer<>(Race.class, condition.getCondition(), condition.getConditionArgs()).replace(races);
        } else {
            // 没有比赛的时候清除本地的比赛
            new Delete().from(Race.class).where("uid = ? and courseId = ?", AssistModule.INSTANCE.getUserState().getUserId(),
                    AssistModule.INSTANCE.getUserState().getCourseId()).execute();
        }
    }

    public static Integer syncFinishRaces(final int courseId, String endTime, String beginTime,
                                          final int pageIndex, final int pageSize, boolean showSpecialRank, boolean isDesc) throws BizException {
        BaseEntry<FinishRaceList> entry = AppClient.INSTANCE.getApi().getFinishedRaceList(
                courseId, endTime, beginTime, pageIndex, pageSize, showSpecialRank, isDesc);
        entry.throwExceptionIfError();
        FinishRaceList data = entry.getData();
        if (data != null) {
            List<FinishRace> races = data.getRaces();
            if (races != null && races.size() > 0) {
                for (FinishRace race : races) {
                    race.setCourseId(courseId);
                    race.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");
                    // The "finish" tag separates these rows from the "my_finish" rows that
                    // syncMyFinishRaces writes to the same FinishRace table.
                    race.setDataType("finish");
                }

                Condition condition = new Condition("uid", AssistModule.INSTANCE.getUserState().getUserId() + "")
                        .and("dataType", "finish").
                                and("courseId", courseId);
                ModelReplacer replacer = new ModelReplacer<>(FinishRace.class, condition.getCondition(), condition.getConditionArgs());
                // Page 0 replaces the stored "finish" rows for this user and course; later pages
                // go to replaceLimited with pageSize as the count and pageIndex * pageSize as the
                // offset, e.g. page 2 of size 20 starts at 40.
                if (pageIndex == 0) {
                    replacer.replace(races);
                } else {
                    replacer.replaceLimited(races, pageSize, pageIndex * pageSize);
                }
            }
        }

        // Returns the server's total count, or 0 when the payload is null; an empty race list
        // still returns the total.
        return data != null ? data.getTotalCount() : 0;
    }

    public static Integer syncMyFinishRaces(final int courseId, final int pageIndex, final int pageSize, boolean showSpecialRank, boolean isDesc) throws BizException {
        BaseEntry<FinishRaceList> entry = AppClient.INSTANCE.getApi().getFinishedRaces(courseId, pageIndex, pageSize, isDesc, showSpecialRank);
        entry.throwExceptionIfError();
        FinishRaceList data = entry.getData();
        // Unlike syncFinishRaces, an empty but non-null list still reaches the replacer.
        if (data != null && data.getRaces() != null) {
            List<FinishRace> races = data.getRaces();
            for (FinishRace race : races) {
                race.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");
                race.setCourseId(courseId);
                race.setDataType("my_finish");
            }

            Condition condition = new Condition("uid", AssistModule.INSTANCE.getUserState().getUserId() + "").and("dataType", "my_finish").
                    and("courseId", courseId);
            ModelReplacer replacer = new ModelReplacer<>(FinishRace.class, condition.getCondition(), condition.getConditionArgs());
            // Same paging rule as syncFinishRaces, applied to the "my_finish" rows.
            if (pageIndex == 0) {
                replacer.replace(races);
            } else {
                replacer.replaceLimited(races, pageSize, pageIndex * pageSize);
            }
        }

        return data != null ? data.getTotalCount() : 0;
    }

    public static void syncRaceHonor(final int courseId) throws BizException {
        BaseEntry<RaceHonor> entry = AppClient.INSTANCE.getApi().getRaceHonor(courseId);
        entry.throwExceptionIfError();
        if (entry.getData() != null) {
            RaceHonor honor = entry.getData();
            honor.setUid(AssistModule.INSTANCE.getUserState().getUserId() + "");
            honor.setCourseId(courseId);
            // The condition is written out as a string, with uid and courseId both passed as
            // strings.
            new ModelReplacer<>(RaceHonor.class, "uid = ? and courseId = ?",
                    new String[]{AssistModule.INSTANCE.getUserState().getUserId() + "", courseId + ""}).replace(honor);
        }
    }
}
