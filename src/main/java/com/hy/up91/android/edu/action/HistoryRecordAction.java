/*
 * Fetches one page of history records for a course through HistoryRecordService. execute forwards
 * to getHistoryRecord and returns its HistoryRecord, which must therefore be Serializable.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.model.HistoryRecord;
import com.hy.up91.android.edu.service.remote.HistoryRecordService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class HistoryRecordAction implements Action {
    @Override
    public Serializable execute() throws Exception {
        return getHistoryRecord();
    }

    public HistoryRecord getHistoryRecord() throws Exception {
        return HistoryRecordService.getHistoryRecord(courseId, pageIndex);
    }

    /**
     * Both default to 0 when the action is built with the no-argument constructor, and both are
     * sent to the service as stored.
     */
    private int courseId;
    private int pageIndex;

    public HistoryRecordAction() {

    }

    public HistoryRecordAction(int courseId, int pageIndex) {
        this.courseId = courseId;
        this.pageIndex = pageIndex;
    }
}
