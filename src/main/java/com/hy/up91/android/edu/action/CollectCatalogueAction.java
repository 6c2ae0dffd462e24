/*
 * Fetches the collected-catalogue list for one course and catalogue through
 * CollectCatalogueService and returns it as the action's result. execute delegates to
 * getCollectCatalogues, which passes both stored ids unchanged.
 */
package com.hy.up91.android.edu.action;

import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.service.remote.CollectCatalogueService;
import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.model.CollectCataloge;

import java.io.Serializable;
import java.util.ArrayList;

public class CollectCatalogueAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return getCollectCatalogues();
    }

    /**
     * Declares only BizException, which is narrower than execute's Exception. The ArrayList return
     * type is Serializable, so execute can return it directly.
     */
    public ArrayList<CollectCataloge> getCollectCatalogues() throws BizException {
        return CollectCatalogueService.getCollectCatalogues(courseId, catalogueId);
    }

    /**
     * Both ids default to 0 when the no-argument constructor is used.
     */
    private int courseId;
    private int catalogueId;

    public CollectCatalogueAction() {

    }

    public CollectCatalogueAction(int courseId, int catalogueId) {
        this.courseId = courseId;
        this.catalogueId = catalogueId;
    }
}
