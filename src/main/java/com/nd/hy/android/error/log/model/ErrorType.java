/*
 * Enumerates the resource and video playback failures that can be reported, and maps each one to a
 * localized description and a numeric code. Both methods switch on their argument rather than on
 * the receiver, so callers such as MessageFactory pass the same constant twice. A null argument
 * makes the switch throw NullPointerException.
 */
package com.nd.hy.android.error.log.model;

import android.content.Context;

import com.nd.hy.android.error.log.R;

public enum ErrorType {
    /**
     * 错误Url格式
     */
    RESOURCE_MALFORMED_URL,
    /**
     * 响应码错误
     */
    RESOURCE_RESPONSE_CODE_ERROR,
    /**
     * ContentType校验失败
     */
    RESOURCE_CONTENT_TYPE_CHECK_FAIL,

    /**
     * 无法识别目标主机
     */
    RESOURCE_UNKNOWN_HOST,

    /**
     * 连接超时
     */
    RESOURCE_CONNECT_TIMEOUT,

    /**
     * 读取超时
     */
    RESOURCE_READ_TIMEOUT,

    /**
     * 读取数据错误
     */
    RESOURCE_READ_DATA_FAIL,

    /**
     * 文件不存在
     */
    RESOURCE_NOT_FOUND,

    /**
     * 播放失败
     */
    RESOURCE_PLAY_FAIL,

    /**
     * 播放不流畅
     */
    VIDEO_PLAY_NOT_SMOOTH,

    /**
     * 视频播放只有画面无声音
     */
    VIDEO_PLAY_ONLY_IMAGE,

    /**
     * 视频播放只有声音无画面
     */
    VIDEO_PLAY_ONLY_VOICE;

    public String getDescription(Context context, ErrorType errorType) {
        // Without a context no string resource can be loaded, so an empty description is returned.
        if (context==null){
            return "";
        }
        switch (errorType) {
            case RESOURCE_MALFORMED_URL:
                return context.getString(R.string.plt_elg_error_desc_resource_malformed_url);
            case RESOURCE_RESPONSE_CODE_ERROR:
                return context.getString(R.string.plt_elg_error_desc_resource_response_code_error);
            case RESOURCE_UNKNOWN_HOST:
                return context.getString(R.string.plt_elg_error_desc_resource_content_unknown_host);
            case RESOURCE_CONTENT_TYPE_CHECK_FAIL:
                return context.getString(R.string.plt_elg_error_desc_resource_content_type_check_fail);
            case RESOURCE_CONNECT_TIMEOUT:
                return context.getString(R.string.plt_elg_error_desc_resource_connect_timeout);
            case RESOURCE_READ_TIMEOUT:
                return context.getString(R.string.plt_elg_error_desc_resource_read_timeout);
            case RESOURCE_READ_DATA_FAIL:
                return context.getString(R.string.plt_elg_error_desc_resource_read_data_fail);
            case RESOURCE_NOT_FOUND:
                return context.getString(R.string.plt_elg_error_desc_file_no_found);
            case RESOURCE_PLAY_FAIL:
                return context.getString(R.string.plt_elg_error_desc_play_fail);
            // The three VIDEO_PLAY constants have no case of their own and share this generic
            // description.
            default:
                return context.getString(R.string.plt_elg_error_desc_other);
        }
    }

    public int getCode(ErrorType errorType){
        switch (errorType){
            case RESOURCE_NOT_FOUND:
                return 1001;
            case RESOURCE_PLAY_FAIL:
                return 1002;
            // Only RESOURCE_NOT_FOUND and RESOURCE_PLAY_FAIL have distinct codes, 1001 and 1002.
            // Every other constant, for example RESOURCE_READ_TIMEOUT, reports 1005.
            default:
                return 1005;
        }
    }

}
