/*
 * Hands a SaveCollectResult to PaperManager.saveCollect and returns the framework's None value
 * that it gives back.
 */
package com.up91.android.exercise.action;

import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.None;
import com.up91.android.exercise.service.helper.PaperManager;
import com.up91.android.exercise.service.model.SaveCollectResult;

import java.io.Serializable;

public class SaveCollectAction implements Action {

    private SaveCollectResult saveResult;

    @Override
    public Serializable execute() throws Exception {
        return saveCollect();
    }

    public SaveCollectAction(SaveCollectResult saveResult) {
        this.saveResult = saveResult;
    }

    /**
     * With this constructor saveResult stays null and is passed to saveCollect as null.
     */
    public SaveCollectAction() {}

    public None saveCollect() throws Exception {
        return PaperManager.saveCollect(saveResult);
    }
}
