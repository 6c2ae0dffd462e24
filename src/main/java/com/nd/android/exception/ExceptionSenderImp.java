/*
 * Implements ExceptionSender, exposed through the @Service annotation and kept from shrinking by
 * @Keep, by converting its arguments to this package's types. The shorter overloads turn the int
 * error code into a string and supply an empty extras map, ending in
 * ExceptionReporter.reportException. reportExceptionImmediate instead goes straight to
 * ExceptionUploader.uploadImmediate with the level as text.
 */
package com.nd.android.exception;

import android.content.Context;
import android.support.annotation.Keep;

import com.nd.pluto.apm.extend.strategy.ExceptionSender;
import com.nd.sdp.android.serviceloader.annotation.Service;

import java.util.HashMap;
import java.util.Map;

@Keep
@Service(value = ExceptionSender.class)
public class ExceptionSenderImp implements ExceptionSender {

    @Override
    public void reportException(String logger, int errorCode, String message, Throwable throwable, int level, String traceId){
        reportException(logger,String.valueOf(errorCode),message,throwable,level,traceId);
    }
    @Override
    public void reportException(String logger, String errorCode, String message, Throwable throwable, int level, String traceId){
        Map<String,Object> map = new HashMap<>();
        reportException( logger, errorCode, message, throwable, level, traceId, map);
    }
    @Override
    public void reportException(String logger, String errorCode, String message, Throwable throwable, int level, String traceId, Map<String,Object> map){
        // Level codes map 0 to WARN, 1 to ERROR and 2 to FATAL; any other value, such as 5 or -1,
        // stays WARN.
        ExcLevel excLevel = ExcLevel.WARN;
        if(level ==0){
            excLevel =ExcLevel.WARN;
        }else if(level ==1){
            excLevel =ExcLevel.ERROR;
        }else if(level == 2){
            excLevel =ExcLevel.FATAL;
        }
        ExceptionReporter.reportException(logger, errorCode, message, throwable, excLevel, traceId, map);
    }
    @Override
    public void reportExceptionImmediate(Context context, int level, String errorLogger, String errorCode, String errorTitle, String traceId, String errorStack, Map<String,Object> map){
        ExcLevel excLevel = ExcLevel.WARN;
        if(level ==0){
            excLevel =ExcLevel.WARN;
        }else if(level ==1){
            excLevel =ExcLevel.ERROR;
        }else if(level == 2){
            excLevel =ExcLevel.FATAL;
        }
        // This path bypasses ExceptionReporter.report, so its enabled flag and recordException are
        // not consulted.
        ExceptionUploader.uploadImmediate( context, excLevel.toString(),  errorLogger,  errorCode,  errorTitle,  traceId,  errorStack, map);
    }
}
