/*
 * Wraps one advertisement lookup as an Action. The constructor stores the paper, user, type, done
 * flag and index, and execute passes them in that same order to NetworkTools.fetchAdvertisements,
 * returning its Advertisement.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.assist.model.Advertisement;
import com.nd.hy.android.hermes.frame.action.Action;
import com.up91.android.exercise.service.helper.NetworkTools;

import java.io.Serializable;

public class AdvertisementAction implements Action {
    private int paperId;
    private int userId;
    private int type;
    private boolean isDone;
    private int index;

    @Override
    public Serializable execute() throws Exception {
        return fetchAdvertisement();
    }

    /**
     * With this constructor every field keeps its default of 0 or false, and execute sends those
     * defaults.
     */
    public AdvertisementAction() {}

    public AdvertisementAction(int paperId, int userId, int type, boolean isDone, int index) {
        this.paperId = paperId;
        this.userId = userId;
        this.type = type;
        this.isDone = isDone;
        this.index = index;
    }

    public Advertisement fetchAdvertisement() throws Exception {
        return NetworkTools.fetchAdvertisements(paperId, userId, type, isDone, index);
    }
}
