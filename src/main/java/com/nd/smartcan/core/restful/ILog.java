package com.nd.smartcan.core.restful;

/** Where LogHandler sends its messages when set. */
public interface ILog {
    void e(String tag, String msg);

    void w(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);
}
