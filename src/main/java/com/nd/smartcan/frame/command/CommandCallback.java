package com.nd.smartcan.frame.command;

/** Result of a posted command, on the main thread. */
public interface CommandCallback<T> {
    void onSuccess(T data);

    void onFail(Exception e);
}
