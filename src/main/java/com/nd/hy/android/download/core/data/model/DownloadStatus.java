/*
 * Lists the states of download tasks and resources, maps each state to a short Chinese display
 * label, and groups the states with query methods. The four pause states share one label and are
 * all caught by isPause. isRunning treats waiting, preparing and downloading as active, and
 * TaskDao uses it to pick the rows it moves into a pause state.
 */
package com.nd.hy.android.download.core.data.model;

/**
 * 下载状态
 */
public enum DownloadStatus {
    STATUS_WAITING,
    STATUS_PREPARING,
    STATUS_DOWNLOADING,
    STATUS_PAUSE,
    STATUS_PAUSE_FOR_NETWORK_CHANGE,
    STATUS_PAUSE_FOR_NETWORK,
    STATUS_PAUSE_FOR_SHUTDOWN,
    STATUS_ERROR,
    STATUS_COMPLETED,
    STATUS_UNDEFINED;

    @Override
    public String toString() {
        // Display text, not the constant name; code that stores or compares states uses name(), as
        // TaskDao does.
        switch (this) {
            case STATUS_WAITING:
                return "等待";
            case STATUS_PREPARING:
                return "准备中";
            case STATUS_DOWNLOADING:
                return "下载中";
            case STATUS_PAUSE:
                return "暂停";
            case STATUS_PAUSE_FOR_NETWORK_CHANGE:
                return "暂停";
            case STATUS_PAUSE_FOR_NETWORK:
                return "暂停";
            case STATUS_PAUSE_FOR_SHUTDOWN:
                return "暂停";
            case STATUS_ERROR:
                return "失败";
            case STATUS_COMPLETED:
                return "完成";
            case STATUS_UNDEFINED:
                return "未知";
        }
        // Reached only if a constant has no case above.
        return super.toString();
    }

    // 判断是否准备中
    public boolean isPreparing() {
        return this == STATUS_PREPARING;
    }

    // 判断是否下载中
    public boolean isDownloading() {
        return this == STATUS_DOWNLOADING;
    }

    // 判断是否等待中
    public boolean isWaiting() {
        return this == STATUS_WAITING;
    }

    // 判断是否暂停
    public boolean isPause() {
        return this == STATUS_PAUSE ||
                this == STATUS_PAUSE_FOR_NETWORK_CHANGE ||
                this == STATUS_PAUSE_FOR_NETWORK ||
                this == STATUS_PAUSE_FOR_SHUTDOWN;
    }

    // 判断是否成功完成
    public boolean isCompleted() {
        return this == STATUS_COMPLETED;
    }

    // 判断是否发生错误
    public boolean isError() {
        return this == STATUS_ERROR;
    }

    // 判断是否正在运行
    public boolean isRunning() {
        // Paused, error, completed and undefined states are not running.
        return isPreparing() || isDownloading() || isWaiting();
    }
}
