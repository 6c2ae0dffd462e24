/*
 * Fetches the list of Simulate entries through SimulateService.getSimulates without parameters and
 * returns that ArrayList as the action's result. The action keeps no state.
 */
package com.hy.up91.android.edu.action;

import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.service.model.module.Simulate;
import com.hy.up91.android.edu.service.remote.SimulateService;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;
import java.util.ArrayList;

public class SimulateListAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return getSimulateList();
    }

    /**
     * Narrows the thrown type to BizException. Because ArrayList is Serializable, execute can
     * return the list directly.
     */
    public ArrayList<Simulate> getSimulateList() throws BizException {
        return SimulateService.getSimulates();
    }
}
