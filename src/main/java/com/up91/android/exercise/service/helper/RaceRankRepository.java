/*
 * Fetches a race's rank list for the current course and makes the current user's standing visible
 * in it. If the list is non-empty, the first entry whose user id matches is flagged formal. When
 * no entry matches, the user's own rank is fetched separately and appended at the end.
 */
package com.up91.android.exercise.service.helper;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.race.Rank;

import java.util.ArrayList;
import java.util.List;

/**
 * 竞赛排名列表
 */
public class RaceRankRepository {

    /**
     * 获取竞赛排名列表.
     *
     * @param raceId raceId
     * @param top    top
     * @return 排名列表
     * @throws BizException
     */
    public static ArrayList<Rank> fetchRankList(int raceId, int top) throws BizException {
        long userId = AssistModule.INSTANCE.getUserState().getUserId();
        BaseEntry<List<Rank>> entry = AppClient.INSTANCE.getApi()
                .getRaceRank(AssistModule.INSTANCE.getUserState().getCourseId(), raceId, top);
        entry.throwExceptionIfError();
        List<Rank> ranks = entry.getData();
        //如果自己不在排名列表中, 将自己加入排名列表
        if (ranks != null && ranks.size() > 0) {
            boolean marked = markSelfRank(ranks, userId);
            if (!marked) {
                //取自己的排名结果
                BaseEntry<Rank> myRankEntry = AppClient.INSTANCE.getApi()
                        .getMyRank(AssistModule.INSTANCE.getUserState().getCourseId(), raceId);
                // The user's rank is added only when the reply carries one. A null or empty list
                // skips this whole step, so the user is never added to an empty ranking.
                if (myRankEntry.getData() != null) {
                    ranks.add(myRankEntry.getData());
                }
            }
        }
        // Null data returns null. Otherwise the cast relies on the decoded list being an
        // ArrayList, which Jackson produces by default for a List target.
        return (ArrayList<Rank>) ranks;
    }

    private static boolean markSelfRank(final List<Rank> ranks,
                                        final long userId) {
        for (Rank rank : ranks) {
            // Both ids are compared as text, so their numeric types do not matter; for example, a
            // user id of 1024 matches a rank id of 1024 whether either is int or long.
            if (String.valueOf(rank.getUserId()).equals(String.valueOf(userId))) {
                rank.setFormal(true);
                // Stops at the first match, so only one entry is flagged even if the user appears
                // twice.
                return true;
            }
        }
        return false;
    }
}
