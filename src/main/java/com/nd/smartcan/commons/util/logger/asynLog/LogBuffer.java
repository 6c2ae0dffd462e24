/*
 * Collects log lines into one string for the looper thread. Each append passes the text through
 * LogUtil.getAfterFormatTime, adds it and counts one entry. size reports that entry count, while
 * biggerThan compares the total character length, so a caller can flush by text size.
 */
package com.nd.smartcan.commons.util.logger.asynLog;

import com.nd.smartcan.commons.util.looperThread.outInterface.IBuffer;

/**
 * 日志缓存类
 */
public class LogBuffer implements IBuffer<String> {

    private StringBuilder builder = new StringBuilder();
    /**
     * Number of appended entries, not characters; only clear resets it to zero.
     */
    private int index = 0;

    @Override
    public IBuffer<String> newEmptyInstance() {
        return new LogBuffer();
    }

    @Override
    public boolean append(String value) {
        // 将日志里面的产生日志的时间戳转化为指定格式
        String log = LogUtil.getAfterFormatTime(value);
        this.builder.append(log);
        // Counted on every append, and append always reports success.
        index ++;
        return true;
    }

    @Override
    public int size() {
        return index;
    }

    @Override
    public boolean biggerThan(int length) {
        // Compares characters held: three 10-character lines give 30, so biggerThan(25) is true.
        return builder.length() > length;
    }

    @Override
    public boolean clear() {
        this.builder.delete(0, builder.length());
        this.index = 0;
        return true;
    }

    @Override
    public boolean isEmpty() {
        if (builder.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Object getOriginalStorage() {
        return builder;
    }

    @Override
    public String toString() {
        return builder.toString();
    }

    /**
     * LogBuffer 不支持，始终返回null
     */
    @Deprecated
    @Override
    public String getValue(int i) {
        return null;
    }
}
