/*
 * Maps Retrofit failures to course exceptions. A network failure becomes a SysException with a
 * localized network message. Another failure whose body parses as a BaseEntry becomes a
 * CourseBizException carrying the server's message. Anything else becomes a SysException with a
 * conversion message.
 */
package com.nd.hy.android.platform.course.data.http;

import com.nd.hy.android.hermes.frame.base.AppContextHolder;
import com.nd.hy.android.platform.course.data.R;
import com.nd.hy.android.platform.course.data.exception.CourseBizException;
import com.nd.hy.android.platform.course.data.exception.SysException;
import com.nd.hy.android.platform.course.data.protocol.entry.BaseEntry;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

/**
 * 统一异常处理
 */
public class CourseErrorHandler implements ErrorHandler {
    @Override
    public Throwable handleError(RetrofitError retrofitError) {
        switch (retrofitError.getKind()) {
            case NETWORK:
                return new SysException(
                        AppContextHolder.getString(R.string.plt_course_study_error_network));
            default:
                BaseEntry<?> baseEntry;
                // A missing body, or one that is not a BaseEntry, can make getBodyAs throw; that
                // case falls through to the conversion-error SysException below.
                try {
                    baseEntry = (BaseEntry<?>) retrofitError.getBodyAs(BaseEntry.class);
                } catch (RuntimeException e) {
                    baseEntry = null;
                }
                if (baseEntry != null) {
                    return new CourseBizException(baseEntry.getMessage());
                }
                break;
        }
        return new SysException(AppContextHolder.getString(R.string.plt_course_study_error_conversion));
    }

}
