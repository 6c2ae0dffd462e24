/*
 * Fetches the statistics of one serial for the course held in the current user state, raising
 * BizException when the service reports an error and otherwise returning the decoded data, which
 * may be null.
 */
package com.up91.android.exercise.service.helper;

import com.nd.hy.android.hermes.assist.AssistModule;
import com.nd.hy.android.hermes.assist.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.up91.android.exercise.service.api.AppClient;
import com.up91.android.exercise.service.model.smart.SmartStatistics;

/**
 * 刷题统计信息.
 *
 */
public class SmartStatisticsRepository {

    /**
     * 新版本的刷题统计.
     *
     * @param serialKey 试卷key
     * @throws BizException
     */
    public static SmartStatistics fetchSmartStatistics(String serialKey)
            throws BizException {
        // The course comes from the user state rather than a parameter, so switching course before
        // this call changes which course is queried.
        int courseId = AssistModule.INSTANCE.getUserState().getCourseId();
        BaseEntry<SmartStatistics> entry = AppClient.INSTANCE.getApi()
                .getSmartStatistics(courseId, serialKey);
        entry.throwExceptionIfError();
        return entry.getData();
    }
}
