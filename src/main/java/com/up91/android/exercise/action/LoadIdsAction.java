/*
 * Action whose execute returns the id list that PracticeService.loadCollectSerial gives for the
 * type passed to the constructor; any exception from that call passes straight out of execute.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.PracticeService;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadIdsAction implements Action {
    private int type;

    public LoadIdsAction(int type) {
        this.type = type;
    }

    public LoadIdsAction() {
    }

    @Override
    public Serializable execute() throws Exception {
        return loadIds();
    }

    public ArrayList<Integer> loadIds() throws Exception {
        return PracticeService.loadCollectSerial(type);
    }
}
