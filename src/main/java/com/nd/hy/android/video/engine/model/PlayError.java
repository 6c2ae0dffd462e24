/*
 * Mutable error record carrying a PlayErrorType, two text fields and an optional cause, built
 * fluently through PlayErrorBuilder.
 */
package com.nd.hy.android.video.engine.model;

public class PlayError {
    /**
     * Defaults keep the type at UNKNOWN and both strings non-null, so an error built with no calls
     * is still readable.
     */
    private PlayErrorType type = PlayErrorType.UNKNOWN;  // 错误类型
    private String detail = ""; // 错误描述
    private String message = "";    // 错误消息
    private Throwable cause;

    public PlayErrorType getType() {
        return type;
    }

    public void setType(PlayErrorType type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    public static PlayErrorBuilder builder() {
        return new PlayErrorBuilder();
    }

    public static final class PlayErrorBuilder {
        /**
         * Each builder wraps one PlayError made in its constructor, and every with-method writes
         * straight into it.
         */
        private PlayError error;

        private PlayErrorBuilder() {
            error = new PlayError();
        }

        public PlayErrorBuilder withType(PlayErrorType type) {
            error.setType(type);
            return this;
        }

        public PlayErrorBuilder withMessage(String message) {
            error.setDetail(message);
            return this;
        }

        public PlayErrorBuilder withCause(Throwable cause)
        {
            error.setCause(cause);
            return this;
        }

        /**
         * Returns the same wrapped instance on every call, so with-methods called after build
         * change errors already handed out.
         */
        public PlayError build() {
            return error;
        }
    }
}
