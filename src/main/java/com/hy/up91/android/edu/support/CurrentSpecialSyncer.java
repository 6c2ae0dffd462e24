package com.hy.up91.android.edu.support;

import com.hy.up91.android.edu.service.remote.CourseSwitchService;
import com.nd.hy.android.commons.util.SafeAsyncTask2;

/**
 * Brings the signed-in user's stored courses in line with the current special, in the
 * background (the course switch service fetches the special's courses and replaces the stored
 * ones).
 */
public class CurrentSpecialSyncer {

    public static final CurrentSpecialSyncer instance = new CurrentSpecialSyncer();

    private CurrentSpecialSyncer() {
    }

    public void sync(final int specialId) {
        new SafeAsyncTask2<Void>() {
            @Override
            public Void call() throws Exception {
                CourseSwitchService.switchCourseSpecial(specialId);
                return null;
            }
        }.execute();
    }
}
