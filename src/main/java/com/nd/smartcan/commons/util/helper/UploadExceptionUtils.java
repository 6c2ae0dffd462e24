package com.nd.smartcan.commons.util.helper;

import com.nd.smartcan.commons.util.logger.Logger;

import java.util.Map;

/**
 * Bundle Upload Exception Utils
 */
public final class UploadExceptionUtils {

    /**
     * LOGCAT TAG
     */
    private static final String TAG = "UploadExceptionUtils";

    /**
     * Exception Reporter
     */
    private static IExceptionReporter exceptionReporter;

    /**
     * 构造
     */
    private UploadExceptionUtils() {
    }

    /**
     * 设置Exception上报模块
     * @param iExceptionReporter IExceptionReporter
     */
    public static void setIExceptionReporter(IExceptionReporter iExceptionReporter) {

        UploadExceptionUtils.exceptionReporter = iExceptionReporter;

    }

    /**
     * 上报Exception
     *
     * @param fragmentTag  上报时所在的fragment
     * @param action       上报时所在的方法
     * @param comment      异常说明
     * @param exception    try catch 捕获的异常
     * @param raw_result   exception没有捕获的异常，或者请求的结果
     * @param options      请求时的参数
     * @return true:上报异常成功；false:没成功
     */
    public static boolean uploadException(String fragmentTag, String action, String comment,
                                          Exception exception, String raw_result, String options,
                                          Map<String, Object> postParams) {
        // With no reporter set, the report is dropped, a warning is logged, and false is returned.
        if (exceptionReporter == null) {
            Logger.w(TAG, "IExceptionReporter is null");
            return false;
        }
        // The result comes from the reporter, so true means only that the reporter accepted the
        // report.
        return exceptionReporter.reportException(fragmentTag, action, comment, exception, raw_result,
                options, postParams);
    }



}
