/*
 * Fetches the user's collected-question catalogue statistics for one course from the remote API,
 * turning an error response into a BizException.
 */
package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.service.api.AppClient;
import com.nd.hy.android.hermes.assist.AssistModule;
import com.up91.android.exercise.service.model.CollectCataloge;

import java.util.ArrayList;

public class CollectCatalogueService {
    public static ArrayList<CollectCataloge> getCollectCatalogues(final int courseId, int type) throws BizException {
        // The session state's course id is sent first and the courseId parameter second; type is
        // passed through unchanged.
        final BaseEntry<ArrayList<CollectCataloge>> entry = AppClient.INSTANCE.getApi().getCatalogStats(AssistModule.INSTANCE.getUserState().getCourseId(), courseId, type);
        // Must run before getData so that an error entry raises BizException instead of returning
        // its payload.
        entry.throwExceptionIfError();
        return entry.getData();
    }
}
