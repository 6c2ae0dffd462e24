/*
 * Calls the API held by AppClient.INSTANCE directly, invoking diggNote with the course id, type,
 * token and a literal true, and returns the data from the response.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.RequestIntResult;

import java.io.Serializable;

public class RemoteIntAction implements Action {
    private int courseId;
    private String token;
    private int type;

    @Override
    public Serializable execute() throws Exception {
        return fetchRemoteInt();
    }

    /**
     * With this constructor the token stays null and the ints stay 0.
     */
    public RemoteIntAction() {}

    public RemoteIntAction(int courseId, String token, int type) {
        this.courseId = courseId;
        this.token = token;
        this.type = type;
    }

    public RequestIntResult fetchRemoteInt() throws Exception {
        // No helper class sits between this action and the API client. getData unwraps the payload
        // from the response object.
        return AppClient.INSTANCE.getApi()
                .diggNote(courseId, type, token, true)
                .getData();
    }
}
