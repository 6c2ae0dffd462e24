/*
 * Loads the ranking screen for a simulated exam. It zips two API observables, the race rank list
 * and the race statistics, into one RankData. The work runs on the io scheduler and the result is
 * delivered on the Android main thread. On success it either shows the no-rank layout or fills the
 * inherited rank list and "my rank" statistics. On error, including business errors thrown inside
 * the zip function, it shows a toast and state 2. RankData holds both results and converts each
 * Rank into a PaperRank.
 */
package com.up91.android.exercise.mock.evaluation;

import android.net.Uri;
import android.view.View;

import com.nd.hy.android.commons.data.Restore;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.model.SimulateExam;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.api.ExerciseApi;
import com.up91.android.exercise.service.model.paper.PaperRank;
import com.up91.android.exercise.service.model.paper.PaperStatistics;
import com.up91.android.exercise.service.model.race.RaceStatistics;
import com.up91.android.exercise.service.model.race.Rank;
import com.up91.android.exercise.view.fragment.PaperRankFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * 场次测评：排名
 */
public class MockExamRankFragment extends PaperRankFragment {
    /**
     * Same restored key as the evaluation screen; its course id and id parameterize both requests,
     * and its id becomes the paper id of the converted statistics.
     */
    @Restore("SIMULATE_EXAM") private SimulateExam mSimulateExam;

    @Override
    protected void loadRankData() {
        loadingIndicator.show();
        ExerciseApi api = AppClient.INSTANCE.getApi();
        // The rank request passes a fixed third argument of 20 along with the exam's course id and
        // id.
        Observable<BaseEntry<List<Rank>>> o2 = api.observeRaceRank(mSimulateExam.getCourseId(),
                mSimulateExam.getId(),20);
        Observable<BaseEntry<RaceStatistics>> o1 = api.observeRaceStatistics(mSimulateExam.getCourseId(),
                mSimulateExam.getId());
        // zip emits only after both sources have emitted. An exception thrown in this function
        // goes to the error handler below, so an error entry from either request skips the success
        // branch.
        Observable.zip(o1, o2, (statistics, ranks) -> {
                    statistics.throwRuntimeExceptionIfError();
                    ranks.throwRuntimeExceptionIfError();

                    //构造同一个实体
                    RankData retval = new RankData();
                    retval.setStatistics(statistics.getData());
                    retval.setRanks(ranks.getData());
                    return retval;
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rankData -> {
                    loadingIndicator.dismiss();

                    if (rankData == null) {
                        return;
                    }
                    List<PaperRank> ranks = rankData.getRanks();
                    // setRanks always stores a list, turning a null or empty server list into an
                    // empty one, so a ranking with no entries reaches the no-rank layout here.
                    if (ranks == null || ranks.size() <= 0) {
                        noRankLayout.setVisibility(View.VISIBLE);
                    } else {
                        showState(0);
                        // The host of the first ranked user's large avatar URL is passed into the
                        // conversion. A missing first avatar passes a null host, since Uri.parse
                        // throws on a null string.
                        String largeAvatar = ranks.get(0).getLargeAvatar();
                        PaperStatistics q = PaperStatistics.transPaperStatisticsFromRaceStatistics(
                                rankData.getStatistics(), largeAvatar == null ? null : Uri.parse(largeAvatar).getHost());
                        q.setPaperId(mSimulateExam.getId());
                        if (q != null) {
                            // The converted statistics are stored in the inherited statistics
                            // field before showMyRank is called.
                            statistics = q;
                            showMyRank();
                        } else {
                            myRankLayout.setVisibility(View.GONE);
                        }
                        // Clearing first replaces the inherited list's contents on each load
                        // instead of appending to the previous result.
                        rankList.clear();
                        rankList.addAll(ranks);
                        showRankList();
                    }
                }, e -> {
                    // Any failure in either request or in the zip function ends here: the
                    // indicator is dismissed, the exception message is toasted, and state 2 is
                    // shown.
                    loadingIndicator.dismiss();
                    showToast(e.getMessage());
                    showState(2);
                });
    }

    /**
     * Holder that lets zip emit both results as one value; it is created once per zip emission and
     * read once in the subscriber.
     */
    private class RankData {
        private RaceStatistics statistics;
        private List<PaperRank> ranks;

        public RaceStatistics getStatistics() {
            return statistics;
        }

        public void setStatistics(RaceStatistics statistics) {
            this.statistics = statistics;
        }

        public List<PaperRank> getRanks() {
            return ranks;
        }

        /**
         * Copies six fields from each Rank into a new PaperRank, keeping server order. For
         * example, three ranks give a three-element list, and null input gives an empty list.
         */
        public void setRanks(List<Rank> ranks) {
            List<PaperRank> retval = new ArrayList<>();
            if (ranks != null && !ranks.isEmpty()) {
                for (Rank r : ranks) {
                    PaperRank pr = new PaperRank();
                    pr.setCostSeconds(r.getCostSeconds());
                    pr.setNickName(r.getNickName());
                    pr.setScore(r.getScore());
                    pr.setLargeAvatar(r.getLargeAvatar());
                    pr.setMiddleAvatar(r.getMiddleAvatar());
                    pr.setSmallAvatar(r.getSmallAvatar());
                    retval.add(pr);
                }
            }
            this.ranks = retval;
        }
    }
}
