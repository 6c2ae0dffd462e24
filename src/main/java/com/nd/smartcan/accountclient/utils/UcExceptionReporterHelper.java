/*
 * Wraps a Throwable in a BusinessException tagged with module "uc-sdk", a level, an error code, a
 * message, the original stack and a trace id, then submits it through ExceptionReporter. The typed
 * overloads take the error code from the exception's error info and report at WARN. Both the code
 * and the message fall back to the exception's simple class name when they are empty.
 */
package com.nd.smartcan.accountclient.utils;

import android.text.TextUtils;

import com.nd.android.exception.BusinessException;
import com.nd.android.exception.ExcLevel;
import com.nd.android.exception.ExceptionReporter;
import com.nd.smartcan.accountclient.core.AccountException;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;

public class UcExceptionReporterHelper {

    private static final String TAG = "UcExceptionReporterHelper";
    /**
     * 异常上报在后台添加的模块名
     */
    private static final String UC_SDK_LOGGER_NAME = "uc-sdk";

    private UcExceptionReporterHelper() {
    }


    public static boolean reportException(String traceId, DaoException ex) {
        // Missing extra info gives "", which the private reportException replaces with the class
        // name.
        String errCode = ex.getExtraErrorInfo() == null ? "" : ex.getExtraErrorInfo().getCode();
        return reportWarnException(traceId, errCode, ex);
    }

    public static boolean reportException(String traceId, ResourceException ex) {
        String errCode = ex.getExtraErrorInfo() == null ? "" : ex.getExtraErrorInfo().getCode();
        return reportWarnException(traceId, errCode, ex);
    }

    public static boolean reportException(String traceId, AccountException ex) {
        String errCode = ex.getErrorInfo() == null ? "" : ex.getErrorInfo().getCode();
        return reportWarnException(traceId, errCode, ex);
    }

    /**
     * 上报异常数据
     *
     * @param traceId 调用链id
     * @param level   日志等级
     * @param errCode 异常代码 (警告：错误)
     * @param ex      异常
     * @return
     */
    private static boolean reportException(String traceId, ExcLevel level, String errCode, Throwable ex) {
        // For example, a DaoException with no error code is reported with code "DaoException".
        errCode = TextUtils.isEmpty(errCode) ? ex.getClass().getSimpleName() : errCode;
        String message = ex.getMessage();
        // A null or empty message likewise becomes the class's simple name, so the report always
        // carries some text.
        message = TextUtils.isEmpty(message) ? ex.getClass().getSimpleName() : message;
        BusinessException exception = new BusinessException(UC_SDK_LOGGER_NAME, errCode, message);
        exception.setLevel(level);
        exception.setErrorStack(ex);
        exception.setTraceId(traceId);
        // The reporter's boolean is logged and returned to the caller unchanged.
        boolean result = ExceptionReporter.report(exception);
        Logger.i(TAG, "提交异常，result=" + result);
        return result;
    }

    public static boolean reportWarnException(String traceId, String errCode, Throwable ex) {
        return reportException(traceId, ExcLevel.WARN, errCode, ex);
    }

    /**
     * Same path as reportWarnException but at ERROR level; no typed overload uses it.
     */
    public static boolean reportErrorException(String traceId, String errCode, Throwable ex) {
        return reportException(traceId, ExcLevel.ERROR, errCode, ex);
    }
}
