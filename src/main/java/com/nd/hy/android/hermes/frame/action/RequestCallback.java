/*
 * Callback contract that reports either a typed result or a MessageProvider error. ErrorTypeEnum
 * supplies three stock error kinds whose message and attached Bundle can be changed.
 */
package com.nd.hy.android.hermes.frame.action;

import android.os.Bundle;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 请求回调接口
 * 
 * @param <Result> 返回的结果类型
 */
public interface RequestCallback<Result> extends Serializable {

    /**
     * 请求成功
     * 
     * @param result 返回的结果对象
     */
    void onSuccess(Result result);

    /**
     * 请求失败
     * 
     * @param error 错误对象
     */
    void onFail(MessageProvider error);

    /**
     * 返回错误信息的对象
     */
    interface MessageProvider {

        /**
         * 获取展示给用户看的错误信息
         * 
         * @return 错误信息
         */
        String getMessage();
    }

    /**
     * 请求错误类型枚举
     */
    enum ErrorTypeEnum implements MessageProvider {
        CONNECTION("网络连接失败，请重试"), DATA_ERROR("服务端响应数据无法解析，请重试"), CUSTOM("获取数据失败，请重试");

        /**
         * Each constant is a single shared instance. This Bundle, and any message set, is seen by
         * every user of that constant for the life of the process.
         */
        private Bundle data = new Bundle();

        ErrorTypeEnum(String msg) {
            this.msg = msg;
        }

        @NonNull
        public Bundle getData() {
            return data;
        }

        private String msg;

        @Override
        public String getMessage() {
            return msg;
        }

        /**
         * Replaces the default text for all later getMessage calls on this constant, wherever it
         * is used.
         */
        public void setMessage(String msg) {
            this.msg = msg;
        }
    }
}
