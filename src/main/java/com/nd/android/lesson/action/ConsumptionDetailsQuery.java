/*
 * Loads consumption details for one user and course through ConsumptionApi. execute simply returns
 * loadDetails, so each call reaches the API with the ids set at construction.
 */
package com.nd.android.lesson.action;

import com.nd.android.lesson.model.ConsumptionDetails;
import com.nd.android.lesson.service.api.facade.ConsumptionApi;
import com.nd.hy.android.hermes.frame.action.Action;

import java.io.Serializable;

public class ConsumptionDetailsQuery implements Action {

    private int userId;

    private int courseId;

    @Override
    public Serializable execute() throws Exception {
        return loadDetails();
    }

    public ConsumptionDetailsQuery(int userId, int courseId) {
        super();
        this.userId = userId;
        this.courseId = courseId;
    }

    /**
     * Without arguments both ids stay 0 and are sent to the API unchanged.
     */
    public ConsumptionDetailsQuery() {
        super();
    }

    public ConsumptionDetails loadDetails() throws Exception {
        return ConsumptionApi.getConsumptionDetails(userId, courseId);
    }

}
