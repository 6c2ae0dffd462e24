/*
 * Base for exceptions that become uploadable error logs. Callers chain the three setter-like
 * methods to attach the cause, the response headers and the response body. getErrorMessage then
 * packs these with the video's title, id and URL into an UploadErrorMessage. Subclasses choose
 * only the ErrorType.
 */
package com.nd.hy.android.video.exception;

import android.content.Context;

import com.hy.android.frame.common.util.exception.ChatSession;
import com.hy.android.frame.lib.util.log.Logger2;
import com.hy.android.frame.common.util.http.HttpTextExtractor;
import com.nd.hy.android.error.log.helper.MessageFactory;
import com.nd.hy.android.error.log.model.ErrorType;
import com.nd.hy.android.error.log.model.ResourceType;
import com.nd.hy.android.error.log.model.UploadErrorMessage;
import com.nd.hy.android.video.core.model.Video;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 上传错误异常的基类
 */

public abstract class ErrorLogException extends Exception {

    protected Exception mCauseException;
    /**
     * Header and body start empty, so a report built without reading the response sends empty
     * strings rather than nulls.
     */
    protected String responseHeader = "";
    protected String responseBody = "";

    /**
     * 获取错误日志信息，失败时返回 null
     */
    public UploadErrorMessage getErrorMessage(Context context, Video video) {

        try {
            return UploadErrorMessage.builder()
                    .setErrorMessage(MessageFactory.createErrorMessage(context, getErrorType(),
                            ChatSession.formatException(mCauseException, 1000)))
                    .setResourceMessage(MessageFactory.createResourceMessage(ResourceType.VIDEO, video.getTitle(), video.getVideoId(),
                            video.getVideoUrl()))
                    .setRequestMessage(MessageFactory.createRequestMessage(video.getVideoUrl(), "", responseHeader, responseBody))
                    .build();
        } catch (Exception e) {
            // Any failure while building, including a null video, is logged and turned into a null
            // result instead of propagating.
            Logger2.log(e);
            return null;
        }
    }


    /**
     * 获取响应头
     */
    public ErrorLogException getResponseHeaderValue(HttpURLConnection conn) {
        // Despite the get prefix, this method and the next two store a value and return this, so
        // they can be chained on a new subclass instance.
        responseHeader = HttpTextExtractor.readHeaders(conn);
        return this;
    }

    /**
     * 获取响应数据
     */
    public ErrorLogException getResponseBodyValue(InputStream is) {
        responseBody = HttpTextExtractor.readText(is);
        return this;
    }

    /**
     * 设置捕获到的异常
     */
    public ErrorLogException getException(Exception causeException) {
        this.mCauseException = causeException;
        return this;
    }

    /**
     * 获取上传异常的类型
     */
    protected abstract ErrorType getErrorType();
}
