/*
 * Sends one record id to RaceService.syncRaceHonor and returns no data, so success is signalled
 * only by the absence of an exception.
 */
package com.hy.up91.android.edu.action;

import com.hy.up91.android.edu.service.remote.RaceService;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.None;

import java.io.Serializable;

public class RemoveRecordAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return removeRecord();
    }

    public None removeRecord() throws Exception {
        RaceService.syncRaceHonor(recordId);
        // Returns null typed as None, so execute always yields null.
        return null;
    }

    /**
     * 0 with the no-argument constructor.
     */
    private int recordId;

    public RemoveRecordAction() {

    }

    public RemoveRecordAction(int recordId) {
        this.recordId = recordId;
    }
}
