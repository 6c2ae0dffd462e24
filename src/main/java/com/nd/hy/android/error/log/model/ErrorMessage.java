/*
 * Serializable error part of an upload report, whose fields Jackson writes under short one- or
 * two-letter keys; errorType is left out of the JSON. The nested builder wraps one instance and
 * sets code, message and cause on it in place.
 */
package com.nd.hy.android.error.log.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ErrorMessage implements Serializable {

    @JsonProperty("t")
    public int code;

    @JsonProperty("m")
    public String message;

    @JsonProperty("c")
    public String cause;

    @JsonProperty("u")
    public String userId;

    @JsonProperty("un")
    public String username;

    @JsonIgnore
    public ErrorType errorType;

    public static ErrorMessageBuilder builder() {
        return new ErrorMessageBuilder();
    }

    public final static class ErrorMessageBuilder {
        ErrorMessage target;

        private ErrorMessageBuilder() {
            target = new ErrorMessage();
        }

        public ErrorMessageBuilder setCode(int code) {
            target.code = code;
            return this;
        }

        public ErrorMessageBuilder setMessage(String message) {
            target.message = message;
            return this;
        }

        public ErrorMessageBuilder setCause(String causeed) {
            target.cause = causeed;
            return this;
        }

        /**
         * Returns the same wrapped object every time, so further setter calls on the builder still
         * change a message that was already built.
         */
        public ErrorMessage build() {
            return target;
        }
    }
}
