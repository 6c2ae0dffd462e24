/*
 * Holds one business error as a serializable data record, not a Throwable. Logger, error code and
 * message are checked at construction, while level, stack text, trace id and extras are filled in
 * through setters. The stack is kept as printed text and the level is exposed as its lowercase
 * ExcLevel string.
 */
package com.nd.android.exception;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class BusinessException implements Serializable {
    private static final long serialVersionUID = -6142530919446548614L;
    /**
     * Defaults to WARN when setLevel is never called, so getLevel returns "warn".
     */
    private ExcLevel mLevel = ExcLevel.WARN;
    private String mLogger;
    private String mErrorCode;
    private String mMessage;
    private String mErrorStack;
    private String mTraceId;
    private Map<String, Object> mExtras;

    public BusinessException( @NonNull String logger, @NonNull String errorCode, @NonNull String message){
        // TextUtils.isEmpty rejects both null and "", so an errorCode of "" throws
        // IllegalArgumentException here.
        if(TextUtils.isEmpty(logger) || TextUtils.isEmpty(errorCode) || TextUtils.isEmpty(message)){
            throw new IllegalArgumentException("logger,errorCode,message不能为空");
        }
        this.mLogger = logger;
        this.mErrorCode = errorCode;
        this.mMessage = message;

    }
    public String getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(String errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorStack() {
        return mErrorStack;
    }

    public void setErrorStack(Throwable throwable) {
        this.mErrorStack = getStackTrace(throwable);
    }

    public Map<String, Object> getExtras() {
        return mExtras;
    }

    public void setExtras(Map<String, Object> extras) {

        // With no extras held yet (null or empty), the caller's map object itself is adopted, not
        // copied, so later setExtras calls write into that map; otherwise its entries are merged
        // in and overwrite equal keys.
        if(this.mExtras ==null || this.mExtras.size() == 0){
            this.mExtras = extras;
        }else {
            this.mExtras.putAll(extras);
        }

    }

    public void setExtras(String key, String value) {
        // An empty held map is replaced by a fresh HashMap rather than added to.
        if(mExtras ==null || mExtras.size() == 0){
            Map<String,Object> map = new HashMap<>();
            map.put(key,value);
            this.mExtras = map;
        }else {
            this.mExtras.put(key,value);
        }

    }

    public String getLevel() {
        return mLevel.toString();
    }

    public void setLevel(ExcLevel level) {
        this.mLevel = level;
    }

    public String getLogger() {
        return mLogger;
    }

    public void setLogger(String logger) {
        this.mLogger = logger;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getTraceId() {
        return mTraceId;
    }

    public void setTraceId(String traceId) {
        this.mTraceId = traceId;
    }

    /**
     * Renders the full printStackTrace output, cause chains included, into one string; the writer
     * is closed even if printing throws.
     */
    private String getStackTrace(Throwable aThrowable) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        try {
            aThrowable.printStackTrace(printWriter);
            return result.toString();
        } finally {
            printWriter.close();
        }
    }

}
