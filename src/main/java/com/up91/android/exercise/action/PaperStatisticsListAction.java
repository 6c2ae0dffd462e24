/*
 * Fetches statistics for several papers through PaperManager.getPaperStatistics, picking the
 * overload from the stored type.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PaperManager;
import com.up91.android.exercise.service.model.paper.PaperStatistics;

import java.io.Serializable;
import java.util.ArrayList;

public class PaperStatisticsListAction implements Action {
    private ArrayList<Integer> paperIds;
    private int type;

    @Override
    public Serializable execute() throws Exception {
        return fetchPaperStatistics();
    }

    public PaperStatisticsListAction() {}

    public PaperStatisticsListAction(ArrayList<Integer> paperIds, int type) {
        this.paperIds = paperIds;
        this.type = type;
    }

    public ArrayList<PaperStatistics> fetchPaperStatistics() throws Exception {
        // Type 0 uses the overload that takes only the ids. Any other value is passed on, so type
        // 2 calls getPaperStatistics(paperIds, 2).
        if (type != 0) {
            return PaperManager.getPaperStatistics(paperIds, type);
        }
        return PaperManager.getPaperStatistics(paperIds);
    }
}
