package com.hy.up91.android.edu.base;

/**
 * The server's answer envelope (Code, Data, Message) as the app's own API reads it; the same
 * envelope as the assist module's, with the data read that fails on an error answer.
 */
public class BaseEntry<T> extends com.nd.hy.android.hermes.assist.base.BaseEntry<T> {

    /**
     * The data, or an unchecked exception with the server's message when the answer is an error.
     */
    public T getDataOrError() {
        throwRuntimeExceptionIfError();
        return getData();
    }
}
