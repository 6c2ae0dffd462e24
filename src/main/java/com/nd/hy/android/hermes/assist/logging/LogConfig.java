package com.nd.hy.android.hermes.assist.logging;

import android.content.Context;

/**
 * 日志配置
 *
 */
public interface LogConfig {

    /**
     * 初始化配置
     *
     * @param context
     *            Context
     */
    void init(Context context);

    /**
     * 配置默认TAG
     *
     * @param tag
     *            String
     */
    void setTag(String tag);

    /**
     * 日志级别，用于控制打印信息
     *
     * @return int
     */
    int getLevel();

    /**
     * 默认TAG
     *
     * @return String
     */
    String getTag();

    /**
     * 默认的日志存储路径
     *
     * @return String
     */
    String getDirectory();

    /**
     * 日志是否暂存
     *
     * @return boolean
     */
    boolean isLogEnabled();

    /**
     * 是否具有上传功能
     *
     * @return true，有上传功能，否则，false
     */
    boolean isUploadEnabled();

    /**
     * 设置日志是否暂存
     *
     * @param enabled true，开启暂存，否则，false
     */
    void setEnabled(boolean enabled);

    /**
     * 获取日志文件名称
     *
     * @return 日志文件名
     */
    String getFileName();

    /**
     * 获取日志文件的最大限制大小
     *
     * @return 日志文件的最大限制大小
     */
    long getMaxFileSize();

    /**
     * 获取上传路径地址
     *
     * @return 上传路径地址
     */
    String getUploadUrl();

    /**
     * Writes out any buffered log data. The no-op config does nothing here.
     */
    void flush();

    /**
     * Clears the configuration state. The no-op config does nothing here.
     */
    void reset();

    // The signed-in user's state, read through AssistModule.getUserState() across the app; the
    // app's start hands in its own implementation.

    long getUserId();

    int getCourseId();

    String getToken();

    String getUserName();

    String getAppId();

    int getScreenWidth();

    String getWechatAccount();

    boolean isLogin();

    void refresh();

    void goLogin();

    void goLoginOrRegister(boolean register);

    void onTokenInvalid(android.app.Activity activity);
}
