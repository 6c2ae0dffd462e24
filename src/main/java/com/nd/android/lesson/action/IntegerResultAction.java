/*
 * Reads the current balance from BalanceApi, with no parameters, and returns it as the action's
 * Integer result.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.service.api.facade.BalanceApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class IntegerResultAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return loadCount();
    }

    /**
     * Each call queries the API again; nothing is cached.
     */
    public Integer loadCount() throws Exception {
        return BalanceApi.getBalance();
    }
}
