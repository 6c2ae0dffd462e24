package com.hy.up91.android.edu.service.remote;

import com.hy.up91.android.edu.base.BaseEntry;
import com.nd.hy.android.hermes.assist.base.BizException;
import com.hy.up91.android.edu.service.cache.UserStudyRecord;
import com.hy.up91.android.edu.service.model.HistoryRecord;

public class HistoryRecordService extends ApiProvider {
    public static HistoryRecord getHistoryRecord(int ejamId, int type) throws BizException {
        // The course id comes from UserStudyRecord, not from the session state used by other
        // services.
        BaseEntry<HistoryRecord> entry = getApi().getQuestionHistory(UserStudyRecord.getCourseId(), ejamId, type);
        entry.throwExceptionIfError();
        return entry.getData();
    }
}
