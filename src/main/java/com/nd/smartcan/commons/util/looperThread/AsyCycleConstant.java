/*
 * Constants shared by the asynchronous log-writing loop: default batch and file-size limits that
 * the builder substitutes for non-positive values, the two message codes the thread posts and the
 * handler dispatches on, and names for directories, the worker thread and log levels.
 */
package com.nd.smartcan.commons.util.looperThread;

public final class AsyCycleConstant {

	//------------其他 -------------//
	/* 一个文件包含的日志条数*/
	public static int DEFAULT_STORAGE_NUMBER = 5;

	/* 一个文件存储最大字节数，500k */
	public static int DEFAULT_STORAGE_SIZE = 500 * 1024;

	/* 一次性存储日志的最大条数 */
	public static int DEFAULT_CACHE_SIZE = 50;

	/* 默认保存日志文件名称*/
	public static String NAME_DEFAULT_LOG_FILE = "smartcan.log";

	/* Handler中处理有日志写入的消息标识 */
	public static int MESSAGE_HAVE_LOG = 1111;

	/* Handler中处理刷新缓存的消息标识 */
	public static int MESSAGE_REFRESH_BUFFER = 1112;

    /* 日志的存贮根目录 */
    public static final String NAME_SMARTCAN_DIR = "smartcan";

    /* 日志异步操作线程名称 */
    public static String NAME_LOG_PRINT_THREAD = "log_printer_thread";

    /* log 目录名称*/
    public static final String NAME_LOG_DIR = "logs";

    //--------日志级别------------------------------
    public static final String LOG_TRACE = "TRACE";
    /**
     * Plain level labels; no code here maps or compares them.
     */
    public static final String LOG_DEBUG = "DEBUG";
    public static final String LOG_INFO = "INFO";
    public static final String LOG_WARN = "WARN";
    public static final String LOG_ERROR = "ERROR";
    public static final String LOG_FATAL = "FATAL";
    public static final String LOG_OFF = "OFF";
    public static final String LOG_ALL = "ALL";
    public static final String LOG_ASSERT= "ASSERT";
    public static final String LOG_VERBOSE= "VERBOSE";

	/**
	 * The private constructor means the class holds only static values and is never instantiated.
	 */
	private AsyCycleConstant() {}
}
