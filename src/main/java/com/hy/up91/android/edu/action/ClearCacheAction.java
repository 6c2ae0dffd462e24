/*
 * Runs a background action that waits 800 milliseconds, then asks CourseSwitchService to switch
 * the special course for the stored user id, and returns no payload.
 */
package com.hy.up91.android.edu.action;

import android.os.SystemClock;

import com.hy.up91.android.edu.service.remote.CourseSwitchService;
import com.nd.hy.android.hermes.frame.action.Action;
import com.nd.hy.android.hermes.frame.action.None;

import java.io.Serializable;

public class ClearCacheAction implements Action {

    @Override
    public Serializable execute() throws Exception {
        return clearCache();
    }

    public None clearCache() throws Exception {
        // SystemClock.sleep blocks the calling thread for the full 800 ms before the service call
        // starts.
        SystemClock.sleep(800);
        CourseSwitchService.switchCourseSpecial(userId);
        // The result is null typed as None, so callers learn only whether the call finished or
        // threw.
        return null;
    }

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int userId;

    public ClearCacheAction() {

    }

    public ClearCacheAction(int userId) {
        this.userId = userId;
    }
}
