package com.nd.sdp.networkmonitor.bus;

import java.util.EventObject;

/**
 * One stream result: bytes moved, plus an exception when it failed.
 */
public final class StreamCompleteEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final long bytes;

    private final Throwable exception;

    /**
     * @param source    流来源
     * @param bytes     发送或读取字节数
     * @param exception 发送或读取错误时抛出的用于包含具体错误信息的异常
     */
    public StreamCompleteEvent(Object source, long bytes, Throwable exception) {
        super(source);
        this.bytes = bytes;
        this.exception = exception;
    }

    /**
     * Builds an event for a stream that ended normally, so isError() is false.
     */
    public StreamCompleteEvent(Object source, long bytes) {
        this(source, bytes, null);
    }


    /**
     * 获取发送或读取字节数
     *
     * @return 发送或读取字节数
     */
    public long getBytes() {
        return bytes;
    }

    /**
     * 获取发送或读取错误时抛出的用于包含具体错误信息的异常。
     * 如果流处理过程正常结束，该方法返回null
     *
     * @return 发送或读取错误时的异常
     */
    public Throwable getException() {
        return exception;
    }

    /**
     * 判断数据流是否在传输或读取时发生错误
     *
     * @return {@code true} 如果流处理过程中发生了错误，否则返回{@code false}
     */
    public boolean isError() {
        return exception != null;
    }
}
