/*
 * Fetches a set of random practice questions or previously wrong ones from the exercise module's
 * API.
 */
package com.hy.up91.android.edu.service.remote;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.RefreshQuestion;

public class RefreshQuestionService {
    /**
     * 获取随机练习题和做错的题
     * type 0：获取随机的题 1：获取做错的题
     */
    public static RefreshQuestion getRefreshQuestion(int type, int courseId, int count) throws BizException {
        // The type == 0 flag is true only for random questions; the session course id goes first
        // and the courseId parameter third.
        BaseEntry<RefreshQuestion> entry = AppClient.INSTANCE.getApi().getRefreshQuestionSpread(
                AssistModule.INSTANCE.getUserState().getCourseId(), type, courseId, count, type == 0);
        entry.throwExceptionIfError();

        // Returns the payload, or null when the server sends none.
        if (entry.getData() != null) {
            return entry.getData();
        } else {
            return null;
        }
    }
}
