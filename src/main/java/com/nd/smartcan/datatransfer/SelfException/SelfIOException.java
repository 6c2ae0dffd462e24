/*
 * An IOException that can also carry the server's response code and an extra message, both set
 * after construction.
 */
package com.nd.smartcan.datatransfer.SelfException;

import java.io.IOException;

/** A transfer I/O failure with the server's response code and message. */
public class SelfIOException extends IOException {
    /**
     * Stays 0 when never set.
     */
    private int responseCode;
    /**
     * Stays null unless set.
     */
    private String extendMessage;

    public SelfIOException(String message) {
        super(message);
    }

    public SelfIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getExtendMessage() {
        return extendMessage;
    }

    public void setExtendMessage(String extendMessage) {
        this.extendMessage = extendMessage;
    }
}
