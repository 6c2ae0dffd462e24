/*
 * Generic envelope for a server reply, with JSON keys "Code", "Data" and "Message" mapped onto
 * fields. A code of 0 means success, and the two throw methods turn a failed reply into an
 * exception. Java serialization of an entry also needs the payload of type T to be serializable.
 */
package com.nd.hy.android.hermes.assist.base;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.hy.android.commons.bus.EventBus2;

import java.io.Serializable;

public class BaseEntry<T> implements Serializable {
    @JsonProperty("Code")
    private int code;
    @JsonProperty("Data")
    private T data;
    @JsonProperty("Message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void throwExceptionIfError() throws BizException {
        // Throws only when the code is nonzero and a message is present; a nonzero code with a
        // null message passes silently. An invalid-token message is posted on EventBus2 before the
        // throw.
        if (code != 0 && message != null) {
            if (message.contains("UC/AUTH_INVALID_TOKEN")) {
                EventBus2.post("UC/AUTH_INVALID_TOKEN");
            }
            throw new BizException(message);
        }
    }

    /**
     * Same check as above, but throws an unchecked RuntimeException so callers need no throws
     * clause.
     */
    public void throwRuntimeExceptionIfError() {
        if (code != 0 && message != null) {
            if (message.contains("UC/AUTH_INVALID_TOKEN")) {
                EventBus2.post("UC/AUTH_INVALID_TOKEN");
            }
            throw new RuntimeException(message);
        }
    }
}
