/*
 * Checked exception that carries a numeric code, such as an HTTP status, alongside the message.
 */
package com.torsavio.smartbaseutils.net;

public class MarsNetException extends Exception{

    private int mCode = 0;

    public MarsNetException(int code,String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
